/*
 * Builds a closed 15-by-15 stone-brick room with a ceiling, corner columns, gravestone slabs, soul
 * torches and a three-block ice pillar at its centre, then runs a timed sequence from tick while
 * the player is inside. build records every placed position in builtBlocks and resets
 * freezeRadius, so it has to run before tick for the freeze to start from zero. tick raises
 * freezeRadius, freezing the floor ring by ring and turning the walls to packed ice. It also
 * records the snow it places and, at tick 200, replaces the pillar with a staring Herobrine. The
 * growing freezeRadius then scales the freeze damage, slowness and darkness, and cleanup turns
 * every recorded position to air and empties the list.
 */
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.phys.Vec3;

/**
 * "The Frozen Catacomb"
 *
 * A stone room that progressively freezes itself. Ice spreads from the edges inward.
 * Once enough of the room has frozen, the player takes freeze damage and is slowed.
 * Herobrine appears in the centre of the room after 10 seconds.
 */
public class FrozenCatacombNightmare implements NightmareScenario {
    private static final int SIZE = 7; // half-width; the room spans 15 blocks
    private static final int HEIGHT = 6;

    /**
     * A position can appear here more than once, because the columns, pillar and torches re-record
     * cells already added by the room loop; cleanup just sets such a cell to air again.
     */
    private final List<BlockPos> builtBlocks = new ArrayList<>();
    private int freezeRadius = 0; // rings frozen so far, grows inward

    @Override public String getId() { return "frozen_catacomb"; }
    @Override public String getDisplayName() { return "The Frozen Catacomb"; }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        builtBlocks.clear();
        freezeRadius = 0;

        // Covers dx and dz from -7 to 7 and dy from 0 to 6, which is 15 * 15 * 7 = 1575 cells,
        // each recorded. Any later placement inside this box is therefore already in builtBlocks.
        for (int dx = -SIZE; dx <= SIZE; dx++) {
            for (int dz = -SIZE; dz <= SIZE; dz++) {
                for (int dy = 0; dy <= HEIGHT; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    boolean isEdge = Math.abs(dx) == SIZE || Math.abs(dz) == SIZE;
                    boolean isFloor = dy == 0;
                    boolean isCeiling = dy == HEIGHT;

                    if (isFloor) {
                        world.setBlock(pos, Blocks.STONE_BRICKS.defaultBlockState(), 3);
                    } else if (isCeiling) {
                        // Ceiling cells with both offsets at most 5 are plain brick, while the
                        // outer two rings (offset 6 or 7) are cracked.
                        if (Math.abs(dx) <= SIZE - 2 && Math.abs(dz) <= SIZE - 2) {
                            world.setBlock(pos, Blocks.STONE_BRICKS.defaultBlockState(), 3);
                        } else {
                            world.setBlock(pos, Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), 3);
                        }
                    } else if (isEdge) {
                        if (dy <= 2) world.setBlock(pos, Blocks.STONE_BRICKS.defaultBlockState(), 3);
                        else world.setBlock(pos, Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), 3);
                    } else {
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                    builtBlocks.add(pos);
                }
            }
        }

        // Stone columns
        int[][] pillarPositions = {{-SIZE+2,-SIZE+2},{SIZE-2,-SIZE+2},{-SIZE+2,SIZE-2},{SIZE-2,SIZE-2}};
        // Columns stand at (±5, ±5) from dy 1 to 5, ending just below the ceiling at 6.
        for (int[] pp : pillarPositions) {
            for (int dy = 1; dy < HEIGHT; dy++) {
                BlockPos pillar = center.offset(pp[0], dy, pp[1]);
                world.setBlock(pillar, Blocks.STONE_BRICK_WALL.defaultBlockState(), 3);
                builtBlocks.add(pillar);
            }
        }

        // Soul wall torches around the room
        placeWallTorch(world, center.offset(-3, 3, -6), Direction.SOUTH);
        placeWallTorch(world, center.offset( 3, 3, -6), Direction.SOUTH);
        placeWallTorch(world, center.offset(-3, 3,  6), Direction.NORTH);
        placeWallTorch(world, center.offset( 3, 3,  6), Direction.NORTH);
        placeWallTorch(world, center.offset( 6, 3,   0), Direction.WEST);
        placeWallTorch(world, center.offset(-6, 3,   0), Direction.EAST);

        // Decorative gravestones
        BlockPos[] graves = {
            center.offset(-4, 1, -4),
            center.offset( 4, 1, -4),
            center.offset(-4, 1,  4),
            center.offset( 4, 1,  4),
        };
        // Slabs sit at (±4, ±4), one step inward from each column. Because they are not air, the
        // snow step in tick never places snow on them.
        for (BlockPos g : graves) {
            world.setBlock(g, Blocks.STONE_BRICK_SLAB.defaultBlockState(), 3);
            builtBlocks.add(g);
        }

        // Ice pillar in the centre, cleared when Herobrine appears
        world.setBlock(center.offset(0, 1, 0), Blocks.ICE.defaultBlockState(), 3);
        world.setBlock(center.offset(0, 2, 0), Blocks.ICE.defaultBlockState(), 3);
        world.setBlock(center.offset(0, 3, 0), Blocks.ICE.defaultBlockState(), 3);
        // Recording the pillar lets cleanup remove it even if tick never reaches 200.
        builtBlocks.add(center.offset(0, 1, 0));
        builtBlocks.add(center.offset(0, 2, 0));
        builtBlocks.add(center.offset(0, 3, 0));

        // Blue ice strips along the north and south floor edges
        for (int dx = -6; dx <= 6; dx++) {
            // These floor cells are already recorded by the room loop, so they are not added
            // again. As blue ice they are also skipped by the floor freeze, which only converts
            // stone bricks.
            BlockPos edge1 = center.offset(dx, 0, -6);
            BlockPos edge2 = center.offset(dx, 0,  6);
            world.setBlock(edge1, Blocks.BLUE_ICE.defaultBlockState(), 3);
            world.setBlock(edge2, Blocks.BLUE_ICE.defaultBlockState(), 3);
        }
    }

    /**
     * Each torch sits at ±6, one block inside a wall at ±7, and faces away from it. For example, a
     * torch at z = -6 facing south rests against the north wall at z = -7.
     */
    private void placeWallTorch(ServerLevel world, BlockPos pos, Direction facing) {
        world.setBlock(pos, Blocks.SOUL_WALL_TORCH.defaultBlockState()
                .setValue(WallTorchBlock.FACING, facing), 3);
        builtBlocks.add(pos);
    }

    /**
     * The player lands on the floor at (3.5, 1, 0.5), three blocks east of the pillar column;
     * Herobrine is spawned later in tick, not here.
     */
    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Place player off-centre, beside the ice pillar
        player.teleportTo(center.getX() + 3.5, center.getY() + 1, center.getZ() + 0.5);

        world.playSound(null, center.getX(), center.getY(), center.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 0.5F, 0.3F);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Freeze step every 3 seconds (60 ticks)
        if (ticksElapsed % 60 == 0 && ticksElapsed > 20) {
            // Steps fire at ticks 60, 120, ..., 420, so freezeRadius climbs from 1 to 7. At 7 the
            // boundary is 0 and the whole interior floor qualifies.
            freezeRadius++;
            int boundary = SIZE - freezeRadius;

            // Freeze floor in the current ring
            for (int dx = -SIZE + 1; dx < SIZE; dx++) {
                for (int dz = -SIZE + 1; dz < SIZE; dz++) {
                    // Selects cells at least boundary from the centre on either axis. For example,
                    // freezeRadius 2 gives boundary 5, which selects the interior rings at offset
                    // 5 and 6. The loop stops at ±6, so the floor under the walls stays brick.
                    if (Math.abs(dx) >= boundary || Math.abs(dz) >= boundary) {
                        BlockPos floorPos = center.offset(dx, 0, dz);
                        // Only stone bricks convert, so cells already frozen and the blue ice
                        // strips are left alone, and revisiting earlier rings changes nothing.
                        if (world.getBlockState(floorPos).is(Blocks.STONE_BRICKS)) {
                            world.setBlock(floorPos, Blocks.BLUE_ICE.defaultBlockState(), 3);
                        }
                    }
                }
            }

            // Freeze walls
            for (int dy = 1; dy < HEIGHT; dy++) {
                // Unlike the floor, every wall cell from dy 1 to 5 on all four sides converts on
                // the first step. Later steps find packed ice and skip it.
                for (int dx = -SIZE; dx <= SIZE; dx++) {
                    for (int dz = -SIZE; dz <= SIZE; dz++) {
                        if (Math.abs(dx) == SIZE || Math.abs(dz) == SIZE) {
                            BlockPos wallPos = center.offset(dx, dy, dz);
                            if (!world.getBlockState(wallPos).is(Blocks.PACKED_ICE) &&
                                !world.getBlockState(wallPos).is(Blocks.SOUL_WALL_TORCH)) {
                                world.setBlock(wallPos, Blocks.PACKED_ICE.defaultBlockState(), 3);
                            }
                        }
                    }
                }
            }

            world.playSound(null, center.getX(), center.getY(), center.getZ(),
                    SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.7F, 0.2F);
            world.sendParticles(ParticleTypes.SNOWFLAKE,
                    center.getX(), center.getY() + 2, center.getZ(),
                    40, SIZE * 0.6, 2, SIZE * 0.6, 0.05);
        }

        // Ambient cold particles
        if (ticksElapsed % 10 == 0) {
            world.sendParticles(ParticleTypes.SNOWFLAKE,
                    center.getX(), center.getY() + 1, center.getZ(),
                    6, SIZE * 0.4, 1, SIZE * 0.4, 0.01);
            world.sendParticles(ParticleTypes.END_ROD,
                    center.getX(), center.getY() + 3, center.getZ(),
                    3, SIZE * 0.3, 0.5, SIZE * 0.3, 0.01);
        }

        // Herobrine appears at 200 ticks (10 seconds in)
        if (ticksElapsed == 200) {
            // Clear the centre ice pillar
            world.setBlock(center.offset(0, 1, 0), Blocks.AIR.defaultBlockState(), 3);
            world.setBlock(center.offset(0, 2, 0), Blocks.AIR.defaultBlockState(), 3);
            world.setBlock(center.offset(0, 3, 0), Blocks.AIR.defaultBlockState(), 3);

            // Spawn Herobrine staring from where the pillar stood
            Vec3 heroPos = new Vec3(center.getX() + 0.5, center.getY() + 1, center.getZ() + 0.5);
            // This block runs only on a tick whose counter is exactly 200. The lifetime works out
            // to 480 - 200 + 50 = 330 ticks, which lasts 50 ticks past the scenario's end at 480.
            HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
            HerobrineManager.setLifetime(getMaxDuration() - ticksElapsed + 50);
            HerobrineManager.setVanishDistance(2); // despawn when they get close to him

            world.playSound(null, center.getX(), center.getY(), center.getZ(),
                    SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.0F, 0.5F);
            world.sendParticles(ParticleTypes.CRIT,
                    center.getX() + 0.5, center.getY() + 1.5, center.getZ() + 0.5,
                    40, 0.5, 0.5, 0.5, 0.3);
        }

        // Random snow layers to keep tension
        if (ticksElapsed % 80 == 40 && ticksElapsed > 100) {
            for (int i = 0; i < 4; i++) {
                // nextInt(-5, 6) yields -5 to 5, so snow never lands on the offset-6 ring beside
                // the walls. Placements happen at ticks 120, 200, 280, 360 and 440. At 200 the
                // pillar was cleared just above, so snow can land in Herobrine's cell.
                int dx = rng.nextInt(-SIZE + 2, SIZE - 1);
                int dz = rng.nextInt(-SIZE + 2, SIZE - 1);
                BlockPos snowPos = center.offset(dx, 1, dz);
                if (world.getBlockState(snowPos).isAir()) {
                    world.setBlock(snowPos, Blocks.SNOW.defaultBlockState(), 3);
                    builtBlocks.add(snowPos);
                }
            }
        }

        // Freeze damage once at least two rings have frozen
        if (freezeRadius >= 2 && ticksElapsed % 40 == 0) {
            // Damage starts at tick 120, when freezeRadius reaches 2: 1.5 + 2 * 0.5 = 2.5, rising
            // to 5.0 at radius 7. Slowness uses amplifier freezeRadius - 1, so level II at radius
            // 2. It lasts 30 ticks but is reapplied every 40, which leaves 10-tick gaps.
            player.hurt(world.damageSources().freeze(), 1.5F + freezeRadius * 0.5F);
            // Freeze also causes slowness
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, freezeRadius - 1, false, false));
        }

        // Darkness if freeze zone is large
        if (ticksElapsed % 90 == 45 && freezeRadius >= 3) {
            // freezeRadius reaches 3 at tick 180, so darkness fires at 225, 315 and 405, for 15
            // ticks each.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 15, 0, false, false));
        }

        // Warden heartbeat — room is oppressive
        if (ticksElapsed % 60 == 30) {
            // Falls at 30, 90, 150 and so on, halfway between the freeze steps.
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.4F, 0.5F);
        }

        // Cold whisper every ~5 seconds
        if (ticksElapsed % 100 == 0) {
            world.playSound(null, center.getX(), center.getY(), center.getZ(),
                    SoundEvents.WARDEN_AMBIENT, SoundSource.HOSTILE, 0.3F, 0.2F);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        // Completion at 480 comes after the last freeze step at 420 and the last snow at 440.
        return ticksElapsed >= getMaxDuration();
    }

    @Override public int getMaxDuration() { return 480; } // 24 seconds

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Clears every recorded position, frozen floor and walls included, whatever block they
        // have become.
        // Cleared without neighbour updates, so nothing resting on a cleared block breaks and
        // drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        builtBlocks.clear();
    }
}
