/*
 * Builds a walled graveyard arena with a barrier roof, runs a timed series of grave eruptions,
 * Herobrine sightings and sounds around the player, and clears what it built afterwards. build
 * records each position it sets in builtBlocks, stores the sixteen grave spots in gravePositions
 * and resets the eruption counter. tick reads both lists and adds to builtBlocks, and cleanup sets
 * every recorded position to air. build must run before tick, because tick draws a random index
 * from gravePositions and nextInt(0) throws on an empty list. Each event in tick fires only on
 * ticks whose count leaves a set remainder for its period.
 */
package com.g280.hreturn.nightmare.scenarios;

import com.g280.hreturn.HerobrineManager;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Scenario: Graveyard — surrounded by tombstones while Herobrine taunts from the mist.
 */
public class GraveyardNightmare implements NightmareScenario {

    /**
     * Half-width of the square arena: offsets -10 to 10 give a 21 by 21 floor and a 21 by 21
     * ceiling, 441 blocks each.
     */
    private static final int SIZE = 10;

    /**
     * Holds every position build or tick has set, so cleanup can clear them. Some positions appear
     * twice, such as each grave spot, which the floor loop and the grave loop both record; that
     * only means air is set there twice.
     */
    private final List<BlockPos> builtBlocks = new ArrayList<>();
    /**
     * Grave spots in placement order. Eruptions walk this list from the front, so the first
     * gravesExploded entries are the ones holding soul fire.
     */
    private final List<BlockPos> gravePositions = new ArrayList<>();
    /**
     * Number of graves erupted so far, which is also the index of the next grave to erupt. It
     * never exceeds gravePositions.size(), because tick checks that before incrementing.
     */
    private int gravesExploded = 0;

    @Override
    public String getId() {
        return "graveyard";
    }

    @Override
    public String getDisplayName() {
        return "The Graveyard";
    }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        // Resetting here lets one instance build again after an earlier run. cleanup empties
        // builtBlocks but leaves gravePositions and the counter as they are.
        builtBlocks.clear();
        gravePositions.clear();
        gravesExploded = 0;

        // Flat ground area of podzol and coarse dirt
        for (int dx = -SIZE; dx <= SIZE; dx++) {
            for (int dz = -SIZE; dz <= SIZE; dz++) {
                BlockPos pos = center.offset(dx, 0, dz);
                // Edge walls
                boolean edge = dx == -SIZE || dx == SIZE || dz == -SIZE || dz == SIZE;
                if (edge) {
                    world.setBlock(pos, Blocks.COBBLESTONE_WALL.defaultBlockState(), Block.UPDATE_ALL);
                    // Add a second layer for taller walls
                    if (((Math.abs(dx + dz)) % 4) == 0) {
                        BlockPos top = pos.above();
                        world.setBlock(top, Blocks.COBBLESTONE_WALL.defaultBlockState(), Block.UPDATE_ALL);
                        builtBlocks.add(top);
                    }
                } else {
                    // Java's % keeps the sign of its operand, but a remainder of zero still marks
                    // every multiple of three, negative ones included: dx + dz = -6 gives podzol
                    // and -5 gives coarse dirt.
                    world.setBlock(pos,
                            ((dx + dz) % 3 == 0) ? Blocks.PODZOL.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState(),
                            Block.UPDATE_ALL);
                }
                builtBlocks.add(pos);
            }
        }

        // Barrier ceiling
        for (int dx = -SIZE; dx <= SIZE; dx++) {
            for (int dz = -SIZE; dz <= SIZE; dz++) {
                // The barrier roof sits eight blocks above the floor, over the two-high walls, and
                // covers the same 21 by 21 square.
                BlockPos pos = center.offset(dx, 8, dz);
                world.setBlock(pos, Blocks.BARRIER.defaultBlockState(), Block.UPDATE_ALL);
                builtBlocks.add(pos);
            }
        }

        // Place graves with tombstones at fixed offsets
        int[][] graveOffsets = {
            {-6, -6}, {-3, -5}, {0, -6}, {3, -5}, {6, -6},
            {-6, -1}, {-2, 0}, {2, 0}, {6, -1},
            {-5, 4}, {-1, 5}, {3, 4}, {6, 5},
            {-7, 2}, {0, 3}, {5, 1}
        };

        // All sixteen graves lie within seven blocks of the centre, so each stays inside the walls
        // at ten. Each gets dirt at floor level with a slab on top.
        for (int[] g : graveOffsets) {
            BlockPos grave = center.offset(g[0], 0, g[1]);
            world.setBlock(grave, Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_ALL);
            world.setBlock(grave.above(), Blocks.STONE_BRICK_SLAB.defaultBlockState(), Block.UPDATE_ALL);
            builtBlocks.add(grave);
            builtBlocks.add(grave.above());

            // Tombstone behind the grave
            BlockPos tombstone = grave.offset(0, 1, -1);
            world.setBlock(tombstone, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
            builtBlocks.add(tombstone);

            gravePositions.add(grave);
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        world.playSound(null, center.getX(), center.getY(), center.getZ(),
                SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 1.0f, 0.2f);
        // Darkness lasts 60 ticks at the lowest amplifier, with the ambient and visible flags off.
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, false));
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Periodic grave explosions (spawn soul fire at grave locations)
        if (ticksElapsed % 60 == 30 && gravesExploded < gravePositions.size()) {
            // Eruptions fall on ticks 30, 90, 150 and so on. Below the 480-tick limit that means
            // 30 through 450, eight ticks in all, so at most eight of the sixteen graves erupt in
            // one run, in list order.
            BlockPos grave = gravePositions.get(gravesExploded);
            gravesExploded++;

            // Clear grave and replace with soul fire
            world.setBlock(grave.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // The slab is removed and the dirt turned to soul soil before the soul fire is set, so
            // the fire has the soul soil below it that it needs to stay.
            world.setBlock(grave, Blocks.SOUL_SOIL.defaultBlockState(), Block.UPDATE_ALL);
            world.sendParticles(ParticleTypes.SOUL, grave.getX() + 0.5, grave.getY() + 1, grave.getZ() + 0.5,
                    15, 0.3, 1.0, 0.3, 0.05);
            world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, grave.getX() + 0.5, grave.getY() + 0.5, grave.getZ() + 0.5,
                    8, 0.2, 0.3, 0.2, 0.02);
            world.playSound(null, grave.getX(), grave.getY(), grave.getZ(),
                    SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 0.7f, 0.4f);

            // Place soul fire
            world.setBlock(grave.above(), Blocks.SOUL_FIRE.defaultBlockState(), Block.UPDATE_ALL);
            // The fire joins builtBlocks so that cleanup removes it; build already recorded this
            // position when it placed the slab there.
            builtBlocks.add(grave.above());
        }

        // Herobrine appears behind a tombstone
        if (ticksElapsed % 90 == 0 && ticksElapsed > 30) {
            // Sightings fall on ticks 90, 180, 270, 360 and 450, and the > 30 test excludes tick
            // 0. Ticks 90, 270 and 450 also pass the eruption test, so both events happen on those
            // ticks.
            if (HerobrineManager.hasActiveHerobrine()) {
                HerobrineManager.vanish(world.getServer());
            }
            // Pick a random grave to appear near
            BlockPos grave = gravePositions.get(rng.nextInt(gravePositions.size()));
            // The figure stands at the centre of the block two toward negative z from the grave,
            // just past its tombstone. For example, grave z = 3 gives z = 1.5, which is block 1,
            // while the tombstone is on block 2.
            Vec3 heroPos = new Vec3(grave.getX() + 0.5, center.getY() + 1, grave.getZ() - 1.5);

            HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
            HerobrineManager.setLifetime(80);
            HerobrineManager.setVanishDistance(4);

            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 25, 0, false, false));
            world.playSound(null, heroPos.x, heroPos.y, heroPos.z,
                    SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 0.5f, 0.2f);
        }

        // Lightning flash every 6s
        if (ticksElapsed % 120 == 60) {
            // Darkness at amplifier 2 for 15 ticks lands on ticks 60, 180, 300 and 420, together
            // with a thunder sound five blocks above the centre.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 15, 2, false, false));
            world.playSound(null, center.getX(), center.getY() + 5, center.getZ(),
                    SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 0.5f, 0.5f);
        }

        // Soul particles rise from all exploded graves every 15 ticks
        if (ticksElapsed % 15 == 0) {
            // Only the first gravesExploded entries have erupted, because eruptions go in list
            // order.
            for (int i = 0; i < Math.min(gravesExploded, gravePositions.size()); i++) {
                BlockPos g = gravePositions.get(i);
                world.sendParticles(ParticleTypes.SOUL,
                        g.getX() + 0.5, g.getY() + 1.5, g.getZ() + 0.5,
                        2, 0.2, 0.5, 0.2, 0.01);
            }
        }

        // Damage from nearby soul fire
        if (ticksElapsed % 20 == 0) {
            for (int i = 0; i < gravesExploded; i++) {
                BlockPos g = gravePositions.get(i);
                // Distance is measured to the lower centre of the soul fire block. A squared
                // distance below 2 means the player is closer than about 1.41 blocks.
                double distSq = player.distanceToSqr(g.getX() + 0.5, g.getY() + 1, g.getZ() + 0.5);
                if (distSq < 2.0) {
                    player.hurt(world.damageSources().inFire(), 2.0f);
                    // The break caps the damage at 2 per check, one check every 20 ticks, even
                    // when the player stands near two fires.
                    break;
                }
            }
        }

        // Ambient skeleton sounds
        if (ticksElapsed % 40 == 20) {
            // Each call picks x and z offsets from -6 up to but not including 6, so the sound
            // comes from a 12 by 12 square around the player, at their height.
            world.playSound(null, player.getX() + rng.nextDouble(-6, 6), player.getY(),
                    player.getZ() + rng.nextDouble(-6, 6),
                    SoundEvents.SKELETON_AMBIENT, SoundSource.HOSTILE, 0.4f, 0.5f);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 480; // 24 seconds
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Every block from build and every soul fire from tick returns to air, including the soul
        // soil at each erupted grave, which sits at a recorded floor position.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        builtBlocks.clear();
    }
}
