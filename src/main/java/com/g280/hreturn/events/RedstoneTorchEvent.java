/*
 * Places a few redstone torches on air blocks 6 to 16 blocks sideways and up to 8 blocks above or
 * below the player. A torch stands on a solid floor when there is one; otherwise it is fixed to
 * the first solid horizontal neighbour. Attempts stop after 40 tries or once the intensity-based
 * quota is met.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;

/**
 * Places redstone torches in unusual places near the player.
 */
public class RedstoneTorchEvent implements ParanormalEvent {

    @Override
    public String getId() {
        return "redstone_torch";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return player.blockPosition().getY() < 60 ? 8 : 3;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        return intensity >= 2;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        BlockPos center = player.blockPosition();
        int placed = 0;
        // Integer division: intensity 2 allows 1 torch, 3 to 5 allow 2, and 6 to 8 allow 3.
        int maxPlace = 1 + (intensity / 3); // one more torch per 3 intensity

        for (int attempt = 0; attempt < 40 && placed < maxPlace; attempt++) {
            int dx = rng.nextInt(-16, 17);
            int dy = rng.nextInt(-8, 9);
            int dz = rng.nextInt(-16, 17);
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Only the horizontal distance is filtered, and dy is left out of it.
            if (dist < 6 || dist > 16) continue;

            BlockPos pos = center.offset(dx, dy, dz);

            // Place on air block with solid ground or wall
            if (!world.getBlockState(pos).isAir()) continue;
            BlockPos below = pos.below();
            // The floor takes priority, so a spot with solid ground below never gets a wall torch.
            if (world.getBlockState(below).blocksMotion()) {
                // Floor torch on top of solid block
                world.setBlock(pos, Blocks.REDSTONE_TORCH.defaultBlockState(), 3);
                placed++;
            } else {
                // Wall torch on solid side
                for (var dir : Direction.Plane.HORIZONTAL) {
                    BlockPos wallPos = pos.relative(dir);
                    if (world.getBlockState(wallPos).blocksMotion()) {
                        // The torch faces away from the solid neighbour it hangs on. The break
                        // keeps each attempt to at most one torch.
                        world.setBlock(pos,
                                Blocks.REDSTONE_WALL_TORCH.defaultBlockState()
                                        .setValue(WallTorchBlock.FACING, dir.getOpposite()),
                                3);
                        placed++;
                        break;
                    }
                }
            }
        }

        // The log is skipped when every attempt failed.
        if (placed > 0) {
            Hreturn.LOGGER.debug("Placed {} redstone torches near {}", placed, center);
        }
    }
}
