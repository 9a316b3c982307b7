/*
 * Builds a small stepped gravel mound on the surface 20 to 40 blocks from a player who stands
 * under open sky. It has a 3x3 base, a plus-shaped middle and a single top block. execute tries up
 * to 15 random offsets and builds at the first one whose surface block is solid, then returns.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Constructs a 3-layer pyramid of gravel at a random location 20-40 blocks away.
 */
public class GravelPyramidEvent implements ParanormalEvent {

    @Override
    public String getId() {
        return "gravel_pyramid";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return 4;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (intensity < 4) return false;
        // Player should be in an open area
        BlockPos pos = player.blockPosition();
        // Checking five blocks up as well lets a player with a low roof overhead still qualify.
        return world.canSeeSky(pos) || world.canSeeSky(pos.above(5));
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Try to find a solid spot at distance
        for (int attempt = 0; attempt < 15; attempt++) {
            int dx = rng.nextInt(-40, 41);
            int dz = rng.nextInt(-40, 41);
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Square sampling with a ring filter: dx=24, dz=32 gives distance 40 and passes, while
            // dx=10, dz=10 gives about 14.1 and is discarded.
            if (dist < 20 || dist > 40) continue;

            int centerX = player.blockPosition().getX() + dx;
            int centerZ = player.blockPosition().getZ() + dz;
            // The heightmap is read for the centre column only, so only the block below the centre
            // is checked for solidity.
            int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ);

            BlockPos ground = new BlockPos(centerX, y - 1, centerZ);

            // Check surface is solid
            if (!world.getBlockState(ground).blocksMotion()) continue;

            // Build 3x3 base layer
            for (int bx = -1; bx <= 1; bx++) {
                for (int bz = -1; bz <= 1; bz++) {
                    // All eight neighbour columns are filled at the centre's y whatever their own
                    // surface height, replacing what is there without any check. The same holds
                    // for the upper layers.
                    world.setBlock(new BlockPos(centerX + bx, y, centerZ + bz), Blocks.GRAVEL.defaultBlockState(), 3);
                }
            }

            // Build cross-shaped second layer
            world.setBlock(new BlockPos(centerX, y + 1, centerZ), Blocks.GRAVEL.defaultBlockState(), 3);
            world.setBlock(new BlockPos(centerX + 1, y + 1, centerZ), Blocks.GRAVEL.defaultBlockState(), 3);
            world.setBlock(new BlockPos(centerX - 1, y + 1, centerZ), Blocks.GRAVEL.defaultBlockState(), 3);
            world.setBlock(new BlockPos(centerX, y + 1, centerZ + 1), Blocks.GRAVEL.defaultBlockState(), 3);
            world.setBlock(new BlockPos(centerX, y + 1, centerZ - 1), Blocks.GRAVEL.defaultBlockState(), 3);

            // Build single-block top
            world.setBlock(new BlockPos(centerX, y + 2, centerZ), Blocks.GRAVEL.defaultBlockState(), 3);

            Hreturn.LOGGER.debug("Built gravel pyramid at {}, {}, {}", centerX, y, centerZ);
            return;
        }
    }
}
