/*
 * Clears a random share of the leaf blocks around the player once intensity is at least 2.
 * canExecute only samples a sparse grid above the player to decide that leaves exist. execute
 * scans every block of a larger box, collects the leaf positions and removes a random subset of
 * them.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;

/**
 * Removes leaf blocks near the player. Only works near trees.
 */
public class StripLeavesEvent implements ParanormalEvent {

    @Override
    public String getId() { return "strip_leaves"; }

    @Override
    public int getWeight(ServerPlayer player, int intensity) { return 8; }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (intensity < 2) return false;

        // Need leaves nearby
        BlockPos pos = player.blockPosition();
        // Steps of 5 horizontally and 3 vertically from 3 to 15 above give 9×9×5 = 405 probes, so
        // a canopy lying between probes is missed.
        for (int dx = -20; dx <= 20; dx += 5) {
            for (int dz = -20; dz <= 20; dz += 5) {
                for (int dy = 3; dy <= 15; dy += 3) {
                    if (world.getBlockState(pos.offset(dx, dy, dz)).is(BlockTags.LEAVES)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        BlockPos center = player.blockPosition();
        List<BlockPos> leaves = new ArrayList<>();
        // Intensity 3 gives radius 21, a 43×43×21 box of 38,829 blocks from the player's level up
        // to 20 above.
        int radius = 15 + intensity * 2;

        // Collect leaf blocks
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = 0; dy <= 20; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (world.getBlockState(pos).is(BlockTags.LEAVES)) {
                        leaves.add(pos);
                    }
                }
            }
        }

        if (leaves.isEmpty()) return;

        // Remove a share that grows with intensity
        int removePercent = 30 + intensity * 4;
        // 50 leaves at intensity 5 is 50%, so 25; with only 3 leaves the floor of 5 is clamped to
        // 3 by the next line.
        int toRemove = Math.max(5, (leaves.size() * removePercent) / 100);
        toRemove = Math.min(toRemove, leaves.size());

        for (int i = 0; i < toRemove && !leaves.isEmpty(); i++) {
            // Removing the chosen index from the list stops any position from being picked twice.
            BlockPos leafPos = leaves.remove(rng.nextInt(leaves.size()));
            world.removeBlock(leafPos, false);
        }

        Hreturn.LOGGER.debug("Stripped {} leaves near {}", toRemove, center);
    }
}
