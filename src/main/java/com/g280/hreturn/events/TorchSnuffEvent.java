/*
 * Removes a random share of torches and wall torches around the player, and is weighted higher
 * below Y 60. canExecute probes a sparse grid for any torch. execute then scans a full box,
 * collects every torch position and removes a random subset without repeats.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Removes nearby torches, creating dark spots.
 * More likely underground.
 */
public class TorchSnuffEvent implements ParanormalEvent {

    @Override
    public String getId() { return "torch_snuff"; }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return player.blockPosition().getY() < 60 ? 12 : 5;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (intensity < 2) return false;
        BlockPos center = player.blockPosition();
        // Steps of 3 across ±12 and 2 from 4 below to 8 above give 9×9×7 = 567 probes, so a lone
        // torch off the grid leaves this false.
        for (int dx = -12; dx <= 12; dx += 3) {
            for (int dz = -12; dz <= 12; dz += 3) {
                for (int dy = -4; dy <= 8; dy += 2) {
                    BlockState state = world.getBlockState(center.offset(dx, dy, dz));
                    if (isTorch(state)) return true;
                }
            }
        }
        return false;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        BlockPos center = player.blockPosition();
        List<BlockPos> torches = new ArrayList<>();
        int radius = 10 + intensity;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -6; dy <= 10; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (isTorch(world.getBlockState(pos))) {
                        torches.add(pos);
                    }
                }
            }
        }

        if (torches.isEmpty()) return;

        int removePercent = 20 + intensity * 4;
        // Integer division floors the share, and the minimum keeps at least one; 7 torches at
        // intensity 2 gives 28%, 196/100 = 1.
        int toRemove = Math.max(1, (torches.size() * removePercent) / 100);
        toRemove = Math.min(toRemove, torches.size());

        for (int i = 0; i < toRemove && !torches.isEmpty(); i++) {
            BlockPos torchPos = torches.remove(rng.nextInt(torches.size()));
            world.removeBlock(torchPos, false);
        }

        Hreturn.LOGGER.debug("Snuffed {} torches near {}", toRemove, center);
    }

    /**
     * Only these two blocks count, so other kinds of torch are neither detected nor removed.
     */
    private static boolean isTorch(BlockState state) {
        return state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH);
    }
}
