package com.g280.hreturn.nightmare.scenarios;

import com.g280.hreturn.HerobrineManager;
import com.g280.hreturn.nightmare.NightmareScenario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.phys.Vec3;

/**
 * Nightmare: The Pendulum Pit
 *
 * A corridor spans 20 blocks over a spiked pit. Anvils fall from the ceiling
 * like a pendulum. The bridge partially crumbles. Herobrine watches from
 * above the middle of the corridor.
 * Duration: ~25 seconds (500 ticks)
 */
public class PendulumPitNightmare implements NightmareScenario {

    /**
     * Rows run dz -2..20 (23 deep) and columns dx -8..8 (17 wide). The pit floor sits at dy -15
     * and the ceiling at dy 6.
     */
    private static final int LENGTH = 20;
    private static final int WIDTH = 8;
    private static final int DEPTH = 15; // Pit depth below bridge

    private final List<BlockPos> builtBlocks = new ArrayList<>();
    private final List<BlockPos> bridgeBlocks = new ArrayList<>();
    /**
     * Bridge blocks with |dx| >= this value crumble. The bridge covers dx -1..1, so the first
     * pass removes the dx ±1 edges and the width then reaches 0.
     */
    private int bridgeWidth = 1; // Current bridge half-width (center stays)

    @Override
    public String getId() { return "pendulum_pit"; }

    @Override
    public String getDisplayName() { return "The Pendulum Pit"; }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        builtBlocks.clear();
        bridgeBlocks.clear();
        bridgeWidth = 1;

        // Build the corridor structure
        for (int dz = -2; dz <= LENGTH; dz++) {
            for (int dx = -WIDTH; dx <= WIDTH; dx++) {
                // Pit floor (deep below)
                BlockPos bottom = center.offset(dx, -DEPTH, dz);
                world.setBlock(bottom, Blocks.DEEPSLATE.defaultBlockState(), 3);
                builtBlocks.add(bottom);

                // Spikes at bottom (every other block)
                if (Math.abs(dx) % 2 == 0 && dz % 2 == 0) {
                    BlockPos spike = bottom.above();
                    world.setBlock(spike, Blocks.POINTED_DRIPSTONE.defaultBlockState(), 3);
                    builtBlocks.add(spike);
                }

                // Walls on sides
                if (dx == -WIDTH || dx == WIDTH) {
                    // This runs after the floor and spike, so the side columns become stone brick
                    // from the bottom up, replacing the spikes at dx ±8. The ceiling set next then
                    // caps them with deepslate brick. Positions listed twice are harmless for
                    // cleanup.
                    for (int dy = -DEPTH; dy <= 6; dy++) {
                        BlockPos wall = center.offset(dx, dy, dz);
                        world.setBlock(wall, Blocks.STONE_BRICKS.defaultBlockState(), 3);
                        builtBlocks.add(wall);
                    }
                }

                // Ceiling
                BlockPos ceil = center.offset(dx, 6, dz);
                world.setBlock(ceil, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                builtBlocks.add(ceil);
            }

            // Bridge floor (center 3 blocks wide)
            for (int bx = -1; bx <= 1; bx++) {
                // The bridge is one row of slabs at dy 0. Positions also go into bridgeBlocks so
                // crumbling can find them.
                BlockPos bridge = center.offset(bx, 0, dz);
                world.setBlock(bridge, Blocks.STONE_BRICK_SLAB.defaultBlockState(), 3);
                builtBlocks.add(bridge);
                bridgeBlocks.add(bridge);
            }
        }

        // Starting wall (entrance)
        for (int dx = -WIDTH; dx <= WIDTH; dx++) {
            for (int dy = -DEPTH; dy <= 6; dy++) {
                BlockPos entry = center.offset(dx, dy, -2);
                world.setBlock(entry, Blocks.STONE_BRICKS.defaultBlockState(), 3);
                builtBlocks.add(entry);
            }
        }

        // End wall (exit)
        for (int dx = -WIDTH; dx <= WIDTH; dx++) {
            for (int dy = -DEPTH; dy <= 6; dy++) {
                BlockPos exit = center.offset(dx, dy, LENGTH);
                world.setBlock(exit, Blocks.STONE_BRICKS.defaultBlockState(), 3);
                builtBlocks.add(exit);
            }
        }

        // Red torches on walls for dramatic lighting
        for (int dz = 0; dz < LENGTH; dz += 5) {
            // Torches sit at dz 0, 5, 10 and 15 on dx ±7, each facing away from the wall it hangs
            // on.
            BlockPos torchLeft = center.offset(-WIDTH + 1, 3, dz);
            world.setBlock(torchLeft, Blocks.REDSTONE_WALL_TORCH.defaultBlockState()
                .setValue(WallTorchBlock.FACING, Direction.EAST), 3);
            builtBlocks.add(torchLeft);

            BlockPos torchRight = center.offset(WIDTH - 1, 3, dz);
            world.setBlock(torchRight, Blocks.REDSTONE_WALL_TORCH.defaultBlockState()
                .setValue(WallTorchBlock.FACING, Direction.WEST), 3);
            builtBlocks.add(torchRight);
        }

        // Lava accent at bottom (partially)
        for (int dz = 1; dz < LENGTH - 1; dz += 3) {
            // Lava goes at dz 1, 4, ... 16 on dx ±7, one above the pit floor. Odd dx means no
            // spike is replaced.
            BlockPos lavaLeft = center.offset(-WIDTH + 1, -DEPTH + 1, dz);
            BlockPos lavaRight = center.offset(WIDTH - 1, -DEPTH + 1, dz);
            world.setBlock(lavaLeft, Blocks.LAVA.defaultBlockState(), 3);
            world.setBlock(lavaRight, Blocks.LAVA.defaultBlockState(), 3);
            builtBlocks.add(lavaLeft);
            builtBlocks.add(lavaRight);
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Herobrine appears above the middle of the corridor
        Vec3 heroPos = new Vec3(center.getX() + 0.5, center.getY() + 5, center.getZ() + LENGTH / 2.0 + 0.5);
        // Herobrine floats at y+5, one block under the ceiling, at z+10.5, the middle of the 20
        // rows.
        HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
        HerobrineManager.setLifetime(getMaxDuration() + 50);
        HerobrineManager.setVanishDistance(3);

        world.playSound(null, center.getX(), center.getY(), center.getZ(),
            SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.6F, 0.3F);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Drop anvils from ceiling (pendulum effect — alternating sides)
        if (ticksElapsed % 25 == 0 && ticksElapsed > 20) {
            // Drops fall at ticks 25, 50, 75, and so on. The %50 test alternates sides: 25 on the
            // right (x +6), 50 on the left (x -6), and so on.
            boolean fromLeft = (ticksElapsed % 50 == 0);
            // The cast truncates toward zero. The row follows the player within ±3 (the upper
            // bound is exclusive) and is clamped to 0..19; e.g. a player at local z 21.4 gives 21
            // + 3 = 24, which clamps to 19.
            int targetZ = (int)(player.getZ() - center.getZ()) + rng.nextInt(-3, 4);
            targetZ = Math.max(0, Math.min(LENGTH - 1, targetZ));
            int startX = fromLeft ? -WIDTH + 2 : WIDTH - 2;

            // Place a damaged anvil below the ceiling; it is removed again a few ticks later
            BlockPos anvilPos = center.offset(startX, 4, targetZ);
            world.setBlock(anvilPos, Blocks.DAMAGED_ANVIL.defaultBlockState(), 3);
            // One entry is added per drop, duplicates included. Cleanup turns any anvil still in
            // place to air.
            builtBlocks.add(anvilPos);

            // Impact sound
            world.playSound(null, anvilPos.getX(), anvilPos.getY(), anvilPos.getZ(),
                SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.8F, 0.5F + rng.nextFloat() * 0.3F);

            // Damage player if nearby
            double playerX = player.getX() - center.getX();
            double playerZ = player.getZ() - center.getZ();
            // Only x and z are tested, measured from the block's corner coordinate, so a hit
            // counts at any height, even down in the pit. 6.0 damage is three hearts.
            if (Math.abs(playerX - startX) < 2 && Math.abs(playerZ - targetZ) < 2) {
                player.hurt(world.damageSources().anvil(null), 6.0F);
            }

            // Particles
            world.sendParticles(ParticleTypes.CRIT, center.getX() + startX, center.getY() + 1,
                center.getZ() + targetZ, 12, 0.5, 0.5, 0.5, 0.2);
        }

        // Remove old anvils (keep floor clean)
        if (ticksElapsed % 25 == 12) {
            // Runs 12 ticks after each drop (37, 62, ...). An anvil has only air below it, so it
            // falls into the pit; this scans dy -14 to 4 over dx -7..7 and dz 0..19, which covers
            // every cell an anvil can be placed in or land on.
            for (int dz = 0; dz < LENGTH; dz++) {
                for (int dx = -(WIDTH - 1); dx < WIDTH; dx++) {
                    for (int dy = -DEPTH + 1; dy <= 4; dy++) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        if (world.getBlockState(pos).is(Blocks.DAMAGED_ANVIL)) {
                            world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                        }
                    }
                }
            }
        }

        // Crumble bridge edges progressively
        if (ticksElapsed % 100 == 50 && ticksElapsed > 40 && bridgeWidth > 0) {
            // Remove one block from each edge
            List<BlockPos> toRemove = new ArrayList<>();
            // Only the pass at 50 runs: the dx ±1 slabs go and the width reaches 0, so later
            // passes stop and only the centre line remains.
            for (BlockPos bp : bridgeBlocks) {
                int localX = bp.getX() - center.getX();
                if (Math.abs(localX) >= bridgeWidth) {
                    world.setBlock(bp, Blocks.AIR.defaultBlockState(), 3);
                    world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, bp.getX() + 0.5,
                        bp.getY() + 0.5, bp.getZ() + 0.5, 5, 0.2, 0.1, 0.2, 0.02);
                    toRemove.add(bp);
                }
            }
            // Removal happens after the loop because removing inside the for-each would throw
            // ConcurrentModificationException.
            bridgeBlocks.removeAll(toRemove);
            bridgeWidth--;

            // LENGTH / 2 is integer 10 here.
            world.playSound(null, center.getX(), center.getY(), center.getZ() + LENGTH / 2,
                SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 0.7F, 0.5F);
        }

        // Ambient tension sounds
        if (ticksElapsed % 35 == 0) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.5F, 0.7F);
        }

        // Wind/void ambient particles
        if (ticksElapsed % 10 == 0) {
            // Centred 7.5 below the bridge, halfway down the pit and mid-corridor, with a spread
            // of 4 by 4.5 by 6.
            world.sendParticles(ParticleTypes.SMOKE, center.getX(), center.getY() - DEPTH / 2.0,
                center.getZ() + LENGTH / 2.0, 10, WIDTH / 2.0, 4.5, 6.0, 0.01);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 500; // ~25 seconds
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Cleared without neighbour updates, so nothing resting on a cleared block breaks and
        // drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        builtBlocks.clear();
        // Bridge positions are also in builtBlocks and were turned to air above. This only drops
        // the references so a rebuild starts empty.
        bridgeBlocks.clear();
    }
}
