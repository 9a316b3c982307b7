/*
 * Builds a 21×21 grass clearing with random oak trees, walled by barriers, around a center
 * position, then each tick sets fires on a square ring that moves inward and adds smoke, flame,
 * lava and sound effects. Late in the run it ignites the player when fire is near. build must run
 * before start and tick. builtBlocks records each position build sets, but cleanup clears a fixed
 * box instead of walking that list.
 */
package com.g280.hreturn.nightmare.scenarios;

import com.g280.hreturn.nightmare.NightmareScenario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;

/**
 * Burning Forest nightmare: a small clearing with trees that burst into fire.
 * The player is trapped inside and must survive as the forest burns.
 */
public class BurningForestNightmare implements NightmareScenario {

    /**
     * The floor spans offsets -10..10 on both axes, and the barrier walls stand at ±11, one block
     * outside it.
     */
    private static final int RADIUS = 10;
    /**
     * Cleared at the start of build and again in cleanup. Barrier corner columns are added twice
     * because both wall loops set them.
     */
    private final List<BlockPos> builtBlocks = new ArrayList<>();

    @Override
    public String getId() {
        return "burning_forest";
    }

    @Override
    public String getDisplayName() {
        return "The Burning Forest";
    }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        // Clearing first keeps a repeated build from piling up positions from an earlier run.
        builtBlocks.clear();

        // Build a small grass clearing
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                BlockPos floor = center.offset(dx, 0, dz);
                // Just a flat ground plane
                world.setBlock(floor, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                builtBlocks.add(floor);
            }
        }

        // Place a few small "trees" (log columns with leaf crowns)
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        for (int i = 0; i < 12; i++) {
            // The upper bound of nextInt is exclusive, so trunks land at -8..8. With a crown
            // reaching ±2, leaves stay within ±10, inside the walls.
            int tx = rng.nextInt(-RADIUS + 2, RADIUS - 1);
            int tz = rng.nextInt(-RADIUS + 2, RADIUS - 1);
            // Trunk height is 3, 4 or 5.
            int height = 3 + rng.nextInt(3);

            // Trunk
            for (int y = 1; y <= height; y++) {
                BlockPos trunk = center.offset(tx, y, tz);
                world.setBlock(trunk, Blocks.OAK_LOG.defaultBlockState(), 3);
                builtBlocks.add(trunk);
            }

            // Leaf crown
            for (int lx = -2; lx <= 2; lx++) {
                for (int lz = -2; lz <= 2; lz++) {
                    for (int ly = 0; ly <= 1; ly++) {
                        // The Manhattan limit trims the four corners of each 5×5 layer. For
                        // example, (2,1) sums to 3 and is kept, while (2,2) sums to 4 and is
                        // skipped, leaving 21 cells per layer.
                        if (Math.abs(lx) + Math.abs(lz) <= 3) {
                            // The crown's lower layer is at y = height, the same level as the top
                            // log, so the air check below leaves that log in place.
                            BlockPos leaf = center.offset(tx + lx, height + ly, tz + lz);
                            // Only air is replaced, so a crown never overwrites its own trunk or
                            // the logs and leaves of earlier trees.
                            if (world.getBlockState(leaf).isAir()) {
                                world.setBlock(leaf, Blocks.OAK_LEAVES.defaultBlockState(), 3);
                                builtBlocks.add(leaf);
                            }
                        }
                    }
                }
            }
        }

        // Barrier wall to trap the player
        for (int dx = -RADIUS - 1; dx <= RADIUS + 1; dx++) {
            // Each wall is 11 blocks high, dy 0..10. This loop builds the two walls at z = ±11
            // across x -11..11, corners included.
            for (int dy = 0; dy <= 10; dy++) {
                for (int dz : new int[]{-RADIUS - 1, RADIUS + 1}) {
                    BlockPos barrier = center.offset(dx, dy, dz);
                    world.setBlock(barrier, Blocks.BARRIER.defaultBlockState(), 3);
                    builtBlocks.add(barrier);
                }
            }
        }
        // This loop builds the walls at x = ±11, so the four corner columns are set a second time.
        for (int dz = -RADIUS - 1; dz <= RADIUS + 1; dz++) {
            for (int dy = 0; dy <= 10; dy++) {
                for (int dx : new int[]{-RADIUS - 1, RADIUS + 1}) {
                    BlockPos barrier = center.offset(dx, dy, dz);
                    world.setBlock(barrier, Blocks.BARRIER.defaultBlockState(), 3);
                    builtBlocks.add(barrier);
                }
            }
        }
    }

    /**
     * The effect lasts getMaxDuration() + 50 = 400 ticks, outliving the 350-tick run. The two
     * false flags mark it as non-ambient and hide its particles.
     */
    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Give fire resistance for the whole scenario
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, getMaxDuration() + 50, 0, false, false));

        // Dark cave ambience
        world.playSound(null, center.getX(), center.getY(), center.getZ(),
                SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.8f, 0.5f);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Gradually set fires: start at the edges and spread inward
        if (ticksElapsed >= 40 && ticksElapsed % 20 == 0) {
            // The fire front moves inward each cycle
            int fireRing = RADIUS - (ticksElapsed - 40) / 40;
            // The ring moves in one step every 40 ticks, so each ring gets two 20-tick cycles.
            // Ticks 40 and 60 give 10, tick 80 gives 9, and tick 340 gives 10 − 300/40 = 3. The
            // clamp keeps the ring, and the nextInt bounds, at 1 or more.
            fireRing = Math.max(1, fireRing);

            // place fire at random points on the fire ring
            for (int attempt = 0; attempt < 5; attempt++) {
                int fx, fz;
                // A coin flip picks the x-sides or the z-sides of the square ring, then a second
                // value picks a point along that side. The +1 makes the far corner reachable.
                if (rng.nextBoolean()) {
                    fx = rng.nextBoolean() ? fireRing : -fireRing;
                    fz = rng.nextInt(-fireRing, fireRing + 1);
                } else {
                    fz = rng.nextBoolean() ? fireRing : -fireRing;
                    fx = rng.nextInt(-fireRing, fireRing + 1);
                }

                // Find ground level at this position
                for (int dy = 8; dy >= 1; dy--) {
                    // The downward scan finds the highest air cell that has a solid block under
                    // it. That puts fire on top of a crown (leaves reach at most y 6) or else on
                    // the grass at dy 1. If the scan finds nothing, the attempt places no fire.
                    BlockPos candidate = center.offset(fx, dy, fz);
                    BlockPos below = center.offset(fx, dy - 1, fz);
                    if (world.getBlockState(candidate).isAir() && !world.getBlockState(below).isAir()) {
                        world.setBlock(candidate, Blocks.FIRE.defaultBlockState(), 3);
                        // Each attempt places at most one fire, so a cycle adds up to five.
                        break;
                    }
                }
            }
        }

        // Ambient forest fire sounds and particles
        if (ticksElapsed % 5 == 0) {
            // Smoke rising
            world.sendParticles(ParticleTypes.LARGE_SMOKE,
                    center.getX(), center.getY() + 4, center.getZ(),
                    15, 6.0, 2.0, 6.0, 0.01);
            // Occasional flames
            world.sendParticles(ParticleTypes.FLAME,
                    center.getX(), center.getY() + 3, center.getZ(),
                    8, 4.0, 1.5, 4.0, 0.02);
        }

        // Heat wave particles near player to create tension
        if (ticksElapsed % 10 == 0) {
            // Lava particles follow the player rather than the center, so they appear wherever the
            // player stands.
            world.sendParticles(ParticleTypes.LAVA,
                    player.getX(), player.getY() + 2.0, player.getZ(),
                    3, 2.0, 1.0, 2.0, 0.01);
        }

        // Occasional crackling fire sound around the player
        if (ticksElapsed % 25 == 0) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS, 1.0f, 0.8f);
        }

        // Late game: set the player on fire when near fires
        if (ticksElapsed > 200 && ticksElapsed % 40 == 0) {
            // Check if player is near fire
            BlockPos playerPos = player.blockPosition();
            // The check runs at ticks 240, 280 and 320 and scans a 3×3×3 box from the player's
            // feet upward. The break leaves only the dy loop, so igniteForTicks is called once for
            // each x/z column that holds fire.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dy = 0; dy <= 2; dy++) {
                        if (world.getBlockState(playerPos.offset(dx, dy, dz)).is(Blocks.FIRE)) {
                            player.igniteForTicks(40); // 2 seconds of burning
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        // The run is complete from tick 350 onward.
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 350; // ~17.5 seconds
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Remove all built blocks plus a generous margin
        for (int dx = -RADIUS - 1; dx <= RADIUS + 1; dx++) {
            // Cleanup sweeps x and z from -11 to 11 and y from 0 to 12. That box covers the
            // 11-high walls, every tree and the untracked fire blocks.
            for (int dz = -RADIUS - 1; dz <= RADIUS + 1; dz++) {
                for (int dy = 0; dy <= 12; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    // Air is skipped, so only occupied cells get a block update.
                    if (!world.getBlockState(pos).isAir()) {
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
        builtBlocks.clear();
    }
}
