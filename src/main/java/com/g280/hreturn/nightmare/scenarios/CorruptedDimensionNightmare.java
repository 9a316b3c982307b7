package com.g280.hreturn.nightmare.scenarios;

import com.g280.hreturn.HerobrineManager;
import com.g280.hreturn.nightmare.NightmareScenario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * "Corrupted Dimension" — a floating island torn from another reality, rebuilt
 * each run:
 *
 *  1. A round island of {@link Blocks#SCULK} / {@link Blocks#DEEPSLATE} and other
 *     corrupted blocks, with occasional sculk veins and sensors on top.
 *  2. Floating FRAGMENTS scattered around it — blobby chunks of a single biome's
 *     blocks (grass, netherrack, end stone, packed ice, …) at varying altitudes.
 *  3. A few impossible monoliths (obsidian, reinforced deepslate, topped by a sculk
 *     shrieker) jut up out of the corruption, plus floating artifact blocks.
 *  4. Reality actively fails: blocks glitch to other materials every
 *     {@value #GLITCH_INTERVAL} ticks and unstable blocks crumble away in waves.
 *  5. Nausea, slow falling and mining fatigue for the whole run; distant shrieks
 *     with Darkness flickers.
 *  6. At most two stalker Herobrines that vanish when the player gets close.
 */
public class CorruptedDimensionNightmare implements NightmareScenario {

    /**
     * RADIUS is not the island size, which is islandR (6). It sets how far out the monoliths stand
     * (RADIUS + 4 = 28 blocks) and the ±24 square in which artifacts are tried.
     */
    private static final int RADIUS = 24;
    /**
     * Offset added to center's Y. The island layer, monolith bases and stalker spawn heights are
     * all measured from it.
     */
    private static final int FLOOR_Y = 0;   // the island floats at the base level

    /** How many biome fragments to scatter around the island. */
    private static final int FRAGMENT_COUNT = 14;
    /** Herobrine cap for this scenario. */
    private static final int MAX_HEROBRINES = 2;
    /** Tick interval for block glitching. */
    private static final int GLITCH_INTERVAL = 6;

    /**
     * Every position set during build. Cleanup turns each one to air, including positions that
     * were later glitched or crumbled. Overlapping fragments can record a position twice, which
     * only means it is cleared twice.
     */
    private final List<BlockPos> builtBlocks = new ArrayList<>();
    /** Unstable blocks that crumble away in staggered waves. */
    private final List<BlockPos> fallingCandidates = new ArrayList<>();
    /** Blocks that sporadically glitch into other materials. */
    private final List<BlockPos> glitchTargets = new ArrayList<>();
    /**
     * Herobrines spawned during tick. Each one must go through discardExtra before it leaves this
     * list.
     */
    private final List<Mannequin> stalkers = new ArrayList<>();

    @Override
    public String getId() {
        return "corrupted_dimension";
    }

    @Override
    public String getDisplayName() {
        return "The Corruption";
    }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        // The same instance can be built again, so positions from a previous run are dropped
        // before new ones are recorded.
        this.builtBlocks.clear();
        this.glitchTargets.clear();
        this.fallingCandidates.clear();

        ThreadLocalRandom rng = ThreadLocalRandom.current();

        BlockState[] islandPalette = new BlockState[] {
                Blocks.SCULK.defaultBlockState(),
                Blocks.DEEPSLATE.defaultBlockState(),
                Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState(),
                Blocks.END_STONE.defaultBlockState(),
                Blocks.BLACKSTONE.defaultBlockState()
        };

        // 1. The island's floating base — a single round layer of mixed corrupted blocks.
        int islandR = 6;
        for (int dx = -islandR; dx <= islandR; dx++) {
            for (int dz = -islandR; dz <= islandR; dz++) {
                // Keeps a disc. For example (6,0) is at distance 6 and is kept, while (5,4) is at
                // about 6.4 and is not.
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist <= islandR) {
                    BlockPos p = center.offset(dx, FLOOR_Y, dz);
                    world.setBlock(p, islandPalette[rng.nextInt(islandPalette.length)], 3);
                    builtBlocks.add(p);

                    // Outer rim blocks are unstable — they can crumble, the core stays.
                    if (dist > islandR - 2) {
                        // With islandR 6 the rim is everything beyond distance 4, roughly a
                        // two-block ring. The core never crumbles.
                        fallingCandidates.add(p);
                    }

                    // About 6% of island blocks get a vein or sensor on top. These are recorded
                    // for cleanup but never crumble or glitch.
                    if (rng.nextFloat() < 0.06f) {
                        BlockPos top = p.above();
                        BlockState veneer = rng.nextBoolean()
                                ? Blocks.SCULK_VEIN.defaultBlockState()
                                : Blocks.SCULK_SENSOR.defaultBlockState();
                        world.setBlock(top, veneer, 3);
                        builtBlocks.add(top);
                    }
                }
            }
        }

        // 2. Scatter floating biome FRAGMENTS. Each is a blobby chunk of a single
        // biome's blocks floating at its own altitude around the island.
        BlockState[][] fragmentPalettes = new BlockState[][] {
                // plains / dirt reality slice
                {Blocks.GRASS_BLOCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(), Blocks.COARSE_DIRT.defaultBlockState()},
                // nether slice
                {Blocks.NETHERRACK.defaultBlockState(), Blocks.CRIMSON_NYLIUM.defaultBlockState(), Blocks.SOUL_SAND.defaultBlockState()},
                // end slice
                {Blocks.END_STONE.defaultBlockState(), Blocks.END_STONE_BRICKS.defaultBlockState(), Blocks.PURPUR_BLOCK.defaultBlockState()},
                // sculk slice
                {Blocks.SCULK.defaultBlockState(), Blocks.SCULK_CATALYST.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState()},
                // frozen slice
                {Blocks.PACKED_ICE.defaultBlockState(), Blocks.BLUE_ICE.defaultBlockState(), Blocks.SNOW_BLOCK.defaultBlockState()},
                // ruined slice
                {Blocks.OAK_PLANKS.defaultBlockState(), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState()}
        };

        for (int f = 0; f < FRAGMENT_COUNT; f++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            int dist = 12 + rng.nextInt(12); // 12-23 blocks from center
            int fx = (int) (Math.cos(angle) * dist);
            int fz = (int) (Math.sin(angle) * dist);
            int fy = -6 + rng.nextInt(20);   // altitude: from 6 below island to 13 above

            BlockState[] palette = fragmentPalettes[rng.nextInt(fragmentPalettes.length)];
            // Half-extents: sizeX and sizeZ run 2 to 5, sizeY 1 to 3. dy only counts up from 0, so
            // each fragment is the upper half of its blob and is flat underneath.
            int sizeX = 2 + rng.nextInt(4);
            int sizeY = 1 + rng.nextInt(3);
            int sizeZ = 2 + rng.nextInt(4);

            for (int dx = -sizeX; dx <= sizeX; dx++) {
                for (int dy = 0; dy <= sizeY; dy++) {
                    for (int dz = -sizeZ; dz <= sizeZ; dz++) {
                        // Keep it blobby (ellipsoid), not a giant cube.
                        double d = Math.sqrt(dx * dx + dz * dz + dy * dy);
                        // The cutoff uses the larger horizontal size, so the shape is a sphere of
                        // radius 0.9 × max, clipped by the box. For example sizeX 2 and sizeZ 5
                        // give radius 4.5, but x never goes past ±2.
                        if (d > Math.max(sizeX, sizeZ) * 0.9) {
                            continue;
                        }
                        // Core is solid, the rim frays into random gaps so it looks torn.
                        if (d > Math.max(sizeX, sizeZ) * 0.5 && rng.nextFloat() < 0.35f) {
                            continue;
                        }
                        BlockPos p = center.offset(fx + dx, fy + dy, fz + dz);
                        world.setBlock(p, palette[rng.nextInt(palette.length)], 3);
                        builtBlocks.add(p);

                        // Some fragment blocks are marked to crumble away during the run.
                        if (rng.nextFloat() < 0.40f) {
                            // The crumble roll and the glitch roll are independent, so a block can
                            // be both. A crumbled position stays in glitchTargets, and a later
                            // glitch frame can put a block back there.
                            fallingCandidates.add(p);
                        }
                        // Mark some fragment blocks as glitch targets.
                        if (rng.nextFloat() < 0.15f) {
                            glitchTargets.add(p);
                        }
                    }
                }
            }
        }

        // 3. A few impossible monoliths jutting up out of the corruption.
        for (int m = 0; m < 4; m++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            // Monoliths stand 28 blocks out, beyond every fragment center (at most 23).
            int mx = (int) (Math.cos(angle) * (RADIUS + 4));
            int mz = (int) (Math.sin(angle) * (RADIUS + 4));
            // Height is 8 to 19. The column starts 4 below the floor, so it is height + 4 blocks
            // tall with the shrieker on top. m % 2 alternates the material, giving two of each.
            int height = 8 + rng.nextInt(12);
            BlockState s = (m % 2 == 0)
                    ? Blocks.OBSIDIAN.defaultBlockState()
                    : Blocks.REINFORCED_DEEPSLATE.defaultBlockState();
            for (int dy = -4; dy < height; dy++) {
                BlockPos p = center.offset(mx, FLOOR_Y + dy, mz);
                world.setBlock(p, s, 3);
                builtBlocks.add(p);
            }
            BlockPos top = center.offset(mx, FLOOR_Y + height, mz);
            world.setBlock(top, Blocks.SCULK_SHRIEKER.defaultBlockState(), 3);
            builtBlocks.add(top);
        }

        // 4. Scatter some "impossible artifacts" — blocks that definitely don't belong
        // in a natural world but are floating at random heights.
        for (int i = 0; i < 40; i++) {
            // gx and gz fall in -24..24, gy in -4..11.
            int gx = rng.nextInt(RADIUS * 2 + 1) - RADIUS;
            int gz = rng.nextInt(RADIUS * 2 + 1) - RADIUS;
            int gy = -4 + rng.nextInt(16);
            // A try is skipped only when both |gx| and |gz| are under 8, a square slightly wider
            // than the 6-block island.
            if (Math.abs(gx) >= islandR + 2 || Math.abs(gz) >= islandR + 2) {
                BlockPos p = center.offset(gx, gy, gz);
                // This step runs after the fragments and monoliths, so the air check keeps
                // artifacts from replacing them or any existing block. Only tries that pass both
                // checks place anything, so fewer than 40 artifacts may appear.
                if (world.getBlockState(p).isAir()) {
                    BlockState[] artifacts = new BlockState[] {
                            Blocks.CRYING_OBSIDIAN.defaultBlockState(),
                            Blocks.AMETHYST_BLOCK.defaultBlockState(),
                            Blocks.GLOWSTONE.defaultBlockState(),
                            Blocks.RESPAWN_ANCHOR.defaultBlockState(),
                            Blocks.BLACKSTONE.defaultBlockState()
                    };
                    world.setBlock(p, artifacts[rng.nextInt(artifacts.length)], 3);
                    builtBlocks.add(p);
                    glitchTargets.add(p); // floating artifacts always glitch
                }
            }
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // 650 ticks, 50 past getMaxDuration, so the effects are still active when isComplete turns
        // true at 600.
        int duration = getMaxDuration() + 50;

        // Reality is failing — nausea, light slow falling, disorientation.
        // The final stretch adds Darkness pulses.
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, duration, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, duration, 0, false, false));
        // Amplifier 1 is Mining Fatigue II; the other effects are level I. The two false flags
        // mark the effects as non-ambient and hide their particles.
        player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, duration, 1, false, false));
        // Blindness covers only the first 50 ticks (2.5 s).
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 50, 0, false, false));

        // § codes are chat formatting: 5 purple, o italic, k scrambled characters, r reset. The
        // two k-marked words therefore show as shifting noise.
        player.sendSystemMessage(Component.literal("§5§o§kREALITY§r §5§ois corrupting§r §5§o§kCORRUPT§r"));
        // A null player sends the sound to everyone in range, this player included.
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PORTAL_TRAVEL, SoundSource.AMBIENT, 1.0f, 0.4f);
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 1.5f, 0.6f);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Corruption heartbeat — a deep pulse every 4s.
        if (ticksElapsed % 80 == 0) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PORTAL_AMBIENT, SoundSource.AMBIENT, 0.5f, 0.4f);
        }

        // GLITCH — every few ticks some blocks flicker into other materials.
        if (ticksElapsed % GLITCH_INTERVAL == 0 && !glitchTargets.isEmpty()) {
            int swaps = 4 + rng.nextInt(5); // 4-8 blocks per glitch frame
            BlockState[] glitchSwaps = {
                    Blocks.SCULK.defaultBlockState(),
                    Blocks.OBSIDIAN.defaultBlockState(),
                    Blocks.MAGENTA_GLAZED_TERRACOTTA.defaultBlockState(),
                    Blocks.PURPLE_CONCRETE.defaultBlockState(),
                    Blocks.AMETHYST_BLOCK.defaultBlockState(),
                    Blocks.END_STONE.defaultBlockState(),
                    Blocks.BLACKSTONE.defaultBlockState(),
                    Blocks.CRYING_OBSIDIAN.defaultBlockState()
            };
            for (int i = 0; i < swaps; i++) {
                // Picks are made with replacement, so one frame can hit the same block twice and
                // change fewer than swaps blocks.
                BlockPos p = glitchTargets.get(rng.nextInt(glitchTargets.size()));
                // Unloaded targets are skipped but stay in the list for later frames.
                if (world.isLoaded(p)) {
                    world.setBlock(p, glitchSwaps[rng.nextInt(glitchSwaps.length)], 3);
                    // Tiny portal flash at the glitched block to mark the moment.
                    world.sendParticles(ParticleTypes.PORTAL,
                            p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                            4, 0.3, 0.3, 0.3, 0.05);
                }
            }
        }

        // SPACE LEAK: every 25 ticks a few unstable blocks crumble into particles
        // and vanish, in staggered waves.
        if (ticksElapsed % 25 == 0 && !fallingCandidates.isEmpty()) {
            int n = 2 + rng.nextInt(3);  // 2-4 blocks per wave
            for (int i = 0; i < n; i++) {
                // Each candidate is taken off the list, whether or not it is loaded.
                int idx = rng.nextInt(fallingCandidates.size());
                BlockPos p = fallingCandidates.remove(idx);
                if (world.isLoaded(p)) {
                    world.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                    world.sendParticles(ParticleTypes.SCULK_SOUL,
                            p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                            6, 0.2, 0.2, 0.2, 0.02);
                    world.playSound(null, p.getX(), p.getY(), p.getZ(),
                            SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 0.5f, 0.5f);
                }
                // Stop once the list is drained, because nextInt(0) on the next pass would throw.
                if (fallingCandidates.isEmpty()) break;
            }
        }

        // Portal particles swirling close around the player.
        if (ticksElapsed % 4 == 0) {
            world.sendParticles(ParticleTypes.PORTAL,
                    player.getX() + (rng.nextDouble() - 0.5) * 4.0,
                    player.getY() + 1.0 + rng.nextDouble() * 2.0,
                    player.getZ() + (rng.nextDouble() - 0.5) * 4.0,
                    2, 0.2, 0.5, 0.2, 0.05);
        }
        if (ticksElapsed % 10 == 0) {
            world.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    player.getX() + (rng.nextDouble() - 0.5) * 6.0,
                    player.getY() + 0.5 + rng.nextDouble() * 3.0,
                    player.getZ() + (rng.nextDouble() - 0.5) * 6.0,
                    3, 0.3, 0.3, 0.3, 0.02);
        }

        // DISTANT SCREAM: every few seconds, a sculk shriek echoes from far away.
        if (rng.nextInt(120) == 0) {
            double sx = player.getX() + (rng.nextDouble() - 0.5) * 40;
            double sz = player.getZ() + (rng.nextDouble() - 0.5) * 40;
            world.playSound(null, sx, player.getY(), sz,
                    SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 1.2f, 0.7f);
            // Periodic Darkness flicker — disorienting without being lethal.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0, false, false));
        }

        // Stalker HEROBRINES drift in from the corruption — they only STALK and
        // vanish up close. Checked every 5s after the first 3s, capped at MAX_HEROBRINES.
        if (ticksElapsed > 60 && ticksElapsed % 100 == 0) {
            // Vanish-up-close / death cleanup for OLD stalkers first.
            this.stalkers.removeIf(m -> {
                if (!m.isAlive()) return true;
                // 16 is 4 squared, so stalkers within 4 blocks vanish. A stalker leaves the list
                // only when it is already dead or has just been discarded.
                if (m.distanceToSqr(player) < 16) {
                    world.sendParticles(ParticleTypes.PORTAL,
                            m.getX(), m.getY() + 1.0, m.getZ(), 30, 0.5, 1.0, 0.5, 0.3);
                    world.playSound(null, m.getX(), m.getY(), m.getZ(),
                            SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0f, 0.5f);
                    HerobrineManager.discardExtra(m);
                    return true;
                }
                return false;
            });
            // At most one stalker is added per check, so reaching the cap of 2 takes at least two
            // checks.
            if (this.stalkers.size() < MAX_HEROBRINES) {
                double angle = rng.nextDouble() * Math.PI * 2;
                // Spawns 14 to 21 blocks from center horizontally, from 2 below to 5 above the
                // floor.
                int dist = 14 + rng.nextInt(8);
                double sx = center.getX() + Math.cos(angle) * dist;
                double sz = center.getZ() + Math.sin(angle) * dist;
                double sy = center.getY() + FLOOR_Y + rng.nextInt(8) - 2;
                Vec3 spawnVec = new Vec3(sx, sy, sz);
                float yaw = (float) Math.toDegrees(Math.atan2(player.getX() - sx, sz - player.getZ()));

                Mannequin m = HerobrineManager.spawnExtraHerobrine(world, spawnVec, yaw);
                // A null result adds nothing, and the next check tries again.
                if (m != null) {
                    this.stalkers.add(m);
                    world.sendParticles(ParticleTypes.PORTAL, sx, sy + 1.0, sz,
                            40, 0.4, 1.0, 0.4, 0.3);
                    world.playSound(null, sx, sy, sz,
                            SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.2f, 0.4f);
                }
            }
        }

        // Keep stalker Herobrines tracking the player.
        for (Mannequin m : this.stalkers) {
            // Runs every tick for every tracked stalker. Dead ones stay in the list until the next
            // 100-tick check.
            HerobrineManager.lookAtTarget(m, player);
        }

        // Final stretch: the dimension demands darkness — pulses + looming cues.
        if (ticksElapsed > getMaxDuration() - 120) {
            if (ticksElapsed % 8 == 0) {
                // A 20-tick Darkness renewed every 8 ticks overlaps itself, so it stays on for the
                // whole stretch.
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 20, 0, false, false));
            }
            if (ticksElapsed % 30 == 0) {
                world.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 1.2f, 0.4f);
            }
            if (ticksElapsed % 15 == 0) {
                world.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE,
                        0.9f, 0.5f + rng.nextFloat());
            }
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 600;
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Stalkers are discarded first. Then every recorded position becomes air; the blocks that
        // stood there before build are not restored.
        for (Mannequin m : this.stalkers) {
            HerobrineManager.discardExtra(m);
        }
        this.stalkers.clear();

        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        builtBlocks.clear();
        glitchTargets.clear();
        fallingCandidates.clear();
    }
}
