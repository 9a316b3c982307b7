/*
 * Carves a straight tunnel two blocks wide and two tall through natural stone, dirt or gravel a
 * few blocks below the player, when tunnels are enabled in config and intensity is at least 3.
 * canExecute needs enough carveable blocks in a sparse grid. execute looks for a start whose whole
 * cross-section is carveable and carves slice by slice in a random horizontal direction. If more
 * than 8 blocks were carved, it lights the start with a redstone torch.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;
import com.g280.hreturn.HreturnConfig;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Carves a 2x2 tunnel into the ground below and around the player.
 * Places a redstone torch at the entrance for visual effect.
 */
public class TunnelEvent implements ParanormalEvent {

    @Override
    public String getId() { return "tunnel"; }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return player.blockPosition().getY() < 60 ? 10 : 3;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (!HreturnConfig.get().tunnelsEnabled) return false;
        if (intensity < 3) return false;
        BlockPos center = player.blockPosition();
        int carveableCount = 0;
        // Steps of 4 give offsets -10, -6, -2, 2, 6 and 10 on each horizontal axis and dy -6, -4,
        // -2 and 0, which is 144 probes; at least 6 must be carveable.
        for (int dx = -10; dx <= 10; dx += 4) {
            for (int dz = -10; dz <= 10; dz += 4) {
                for (int dy = -6; dy <= 0; dy += 2) {
                    if (isCarveableBlock(world.getBlockState(center.offset(dx, dy, dz)))) {
                        carveableCount++;
                    }
                }
            }
        }
        return carveableCount >= 6;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        Direction[] horizontals = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};

        BlockPos start = null;
        Direction tunnelDir = null;

        for (int attempt = 0; attempt < 25; attempt++) {
            int dx = rng.nextInt(-16, 17);
            int dz = rng.nextInt(-16, 17);
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < 6.0 || dist > 16.0) continue;

            // The upper bound is exclusive, so the start lies 2 to 8 blocks below the player's
            // feet.
            int dy = rng.nextInt(-8, -1);
            BlockPos candidate = player.blockPosition().offset(dx, dy, dz);

            Direction dir = horizontals[rng.nextInt(4)];
            // The second column is the clockwise neighbour, so a NORTH tunnel widens to the EAST.
            Direction side = dir.getClockWise();

            boolean allCarveable = isCarveableBlock(world.getBlockState(candidate))
                && isCarveableBlock(world.getBlockState(candidate.relative(side)))
                && isCarveableBlock(world.getBlockState(candidate.above()))
                && isCarveableBlock(world.getBlockState(candidate.above().relative(side)));

            if (allCarveable) {
                start = candidate;
                tunnelDir = dir;
                break;
            }
        }

        if (start == null) return;

        // Length is 10 to 20 slices, so at most 80 blocks are carved.
        int length = 10 + rng.nextInt(11);
        Direction side = tunnelDir.getClockWise();
        int carved = 0;

        for (int i = 0; i < length; i++) {
            BlockPos base = start.relative(tunnelDir, i);
            // 2 wide, 2 tall cross-section
            BlockPos[] section = {
                base,
                base.relative(side),
                base.above(),
                base.above().relative(side)
            };

            boolean anyCarved = false;
            for (BlockPos pos : section) {
                if (isCarveableBlock(world.getBlockState(pos))) {
                    world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    anyCarved = true;
                    carved++;
                }
            }
            // Only blocks that pass isCarveableBlock become air; the first four slices never end
            // the tunnel, but after them a slice with nothing to carve does.
            if (!anyCarved && i > 3) break; // Hit an existing cave or surface
        }

        // Place a torch on the tunnel floor at the entrance if we carved a decent tunnel
        if (carved > 8) {
            BlockPos torchPos = start;
            // start was carveable when chosen and its slice is carved first, so it is normally
            // air; the torch still needs a motion-blocking block beneath it.
            if (world.getBlockState(torchPos).isAir()
                && world.getBlockState(torchPos.below()).blocksMotion()) {
                world.setBlock(torchPos, Blocks.REDSTONE_TORCH.defaultBlockState(), 3);
            }
        }

        if (carved > 0) {
            Hreturn.LOGGER.debug("Carved 2x2 tunnel ({} blocks, dir {}) near {}", carved, tunnelDir, start);
        }
    }

    /**
     * Only these nine natural blocks are carved; air, water, ores and every other block stay in
     * place and count as not carveable.
     */
    private static boolean isCarveableBlock(BlockState state) {
        return state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE) || state.is(Blocks.GRANITE)
            || state.is(Blocks.DIORITE) || state.is(Blocks.ANDESITE) || state.is(Blocks.TUFF)
            || state.is(Blocks.DIRT) || state.is(Blocks.GRAVEL)
            || state.is(Blocks.COBBLED_DEEPSLATE);
    }
}
