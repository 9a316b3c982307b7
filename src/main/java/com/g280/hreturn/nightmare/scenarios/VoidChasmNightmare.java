package com.g280.hreturn.nightmare.scenarios;

import com.g280.hreturn.HerobrineManager;
import com.g280.hreturn.nightmare.NightmareScenario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.PowerParticleOption;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * THE VOID CHASM — Gradual Collapse Lookout
 * ──────────────────────────────────────────
 * Builds a small stone platform with an OBSIDIAN PILLAR planted 25 blocks away.
 * During gameplay, random blocks are removed from the platform (with crumbling particles),
 * faster and faster, making the floor visibly degrade.
 * Herobrine stands on top of the pillar, staring.
 * Environment: ash, soul particles, enderman stares in the void.
 */
public class VoidChasmNightmare implements NightmareScenario {

    /**
     * Holds only the platform blocks still standing. Tick removes entries as they crumble, so
     * cleanup touches just what is left.
     */
    private final List<BlockPos> platformBlocks = new ArrayList<>();
    private final List<BlockPos> pillarBlocks = new ArrayList<>();

    @Override public String getId() { return "void_chasm"; }
    @Override public String getDisplayName() { return "The Void Chasm"; }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        platformBlocks.clear();
        pillarBlocks.clear();

        // ── Platform at the center's height, 7x7 ──
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos pos = center.offset(dx, 0, dz);
                world.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
                platformBlocks.add(pos);
            }
        }

        // ── Pillar 25 blocks east, 6 tall ──
        BlockPos pillarBase = center.offset(25, 0, 0);
        // dy runs 0..5, six blocks, so the top block sits at y+5.
        for (int dy = 0; dy <= 5; dy++) {
            BlockPos p = pillarBase.offset(0, dy, 0);
            world.setBlock(p, Blocks.OBSIDIAN.defaultBlockState(), 3);
            pillarBlocks.add(p);
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Void ambience
        world.playSound(null, center.getX(), center.getY(), center.getZ(),
                SoundEvents.AMBIENT_CAVE.value(),
                SoundSource.AMBIENT, 1.0f, 0.3f);
        // y+6 is the surface of the top obsidian block, and +0.5 centres on it. The lifetime of
        // 400 outlasts the 300-tick scenario.
        BlockPos pillarTop = center.offset(25, 6, 0);
        Vec3 heroPos = new Vec3(pillarTop.getX() + 0.5, pillarTop.getY(), pillarTop.getZ() + 0.5);
        HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
        HerobrineManager.setLifetime(getMaxDuration() + 100);
        HerobrineManager.setVanishDistance(3);

        // Dragon breath "void breeze" (purple swirling)
        world.sendParticles(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 1.0f), center.getX(), center.getY() - 5, center.getZ(), 50, 5, 1, 5, 0.01);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        // Platform crumbles, one random block at a time, with a shrinking interval
        int interval = Math.max(15, 50 - ticksElapsed / 10);
        // The divisor changes every 10 ticks, so removals are sparse. Through tick 299 they fall
        // at 84, 117, 144, 224, 250, 264, 276, 286 and 294. The isEmpty guard keeps nextInt from a
        // zero bound, which throws.
        if (ticksElapsed > 60 && ticksElapsed % interval == 0 && !platformBlocks.isEmpty()) {
            ThreadLocalRandom rng = ThreadLocalRandom.current();
            // The entry is dropped from the list before the block is cleared, so cleanup does not
            // touch it again.
            BlockPos toRemove = platformBlocks.remove(rng.nextInt(platformBlocks.size()));
            world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    toRemove.getX() + 0.5, toRemove.getY() + 0.5, toRemove.getZ() + 0.5,
                    8, 0.3, 0.2, 0.3, 0.01);
            world.playSound(null, toRemove.getX(), toRemove.getY(), toRemove.getZ(),
                    SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 0.5f, 0.6f);
            world.setBlock(toRemove, Blocks.AIR.defaultBlockState(), 3);
        }

        // Void particles
        if (ticksElapsed % 20 == 0) {
            // Soul particles from below
            world.sendParticles(ParticleTypes.SOUL,
                    center.getX(), center.getY() - 3, center.getZ(),
                    15, 4.0, 1.0, 4.0, 0.02);

            // Ash falling around the player
            world.sendParticles(ParticleTypes.ASH,
                    player.getX(), player.getY() + 2, player.getZ(),
                    20, 3.0, 2.0, 3.0, 0.01);
        }

        // Occasional enderman stare sound from the darkness
        if (ticksElapsed % 80 == 40) {
            world.playSound(null, center.getX(), center.getY(), center.getZ(),
                    SoundEvents.ENDERMAN_STARE,
                    SoundSource.HOSTILE, 0.4f, 0.2f);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    /**
     * At 20 ticks per second, 300 ticks is 15 s.
     */
    @Override public int getMaxDuration() { return 300; } // 15s

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        for (BlockPos pos : platformBlocks) world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        for (BlockPos pos : pillarBlocks) world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        platformBlocks.clear();
        pillarBlocks.clear();
    }
}
