/*
 * Shuts the player in a square room with blackstone floor and ceiling, glass walls and quartz
 * corners, then repeatedly clears it and rebuilds it one block smaller while moving Herobrine to a
 * random side. builtBlocks holds every position of the current room for teardown and cleanup.
 * currentSize and shrinkCount carry state between ticks and drive the wall damage, particle
 * spread, heartbeat rate and pitch. build has to run before start, which places Herobrine from
 * currentSize.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The Mirror Room — player is imprisoned in a glass-walled room that shrinks every
 * ~4 seconds. On each shrink Herobrine vanishes and reappears staring from a random side.
 * After two shrinks, standing against the walls hurts the player.
 */
public class MirrorRoomNightmare implements NightmareScenario {

    /**
     * The room spans -6..6 on both axes, 13 blocks, with walls at ±6.
     */
    private static final int INITIAL_SIZE = 6;   // starting half-width of the room
    /**
     * Floor is at dy 0 and ceiling at dy 5, leaving four blocks of wall and open space between.
     */
    private static final int HEIGHT        = 5;

    private final List<BlockPos> builtBlocks = new ArrayList<>();
    private int currentSize;
    private int shrinkCount = 0;

    @Override public String getId()          { return "mirror_room"; }
    @Override public String getDisplayName() { return "The Mirror Room"; }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        builtBlocks.clear();
        currentSize = INITIAL_SIZE;
        shrinkCount = 0;
        buildRoom(world, center, currentSize);
    }

    /**
     * Sets every cell of the box, including air for the interior, so whatever stood inside is
     * cleared. Walls with dz > 0, the whole south side included, are tinted glass.
     */
    private void buildRoom(ServerLevel world, BlockPos center, int size) {
        for (int dx = -size; dx <= size; dx++) {
            for (int dz = -size; dz <= size; dz++) {
                for (int dy = 0; dy <= HEIGHT; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    boolean isEdge = dx == -size || dx == size
                            || dz == -size || dz == size;
                    boolean isFloorCeiling = dy == 0 || dy == HEIGHT;

                    if (isFloorCeiling) {
                        world.setBlock(pos, Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
                        builtBlocks.add(pos);
                    } else if (isEdge) {
                        boolean isCorner = (dx == -size || dx == size) && (dz == -size || dz == size);
                        if (isCorner) {
                            world.setBlock(pos, Blocks.QUARTZ_PILLAR.defaultBlockState(), 3);
                        } else if (dz > 0) {
                            world.setBlock(pos, Blocks.TINTED_GLASS.defaultBlockState(), 3);
                        } else {
                            world.setBlock(pos, Blocks.GLASS.defaultBlockState(), 3);
                        }
                        builtBlocks.add(pos);
                    } else {
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                        builtBlocks.add(pos);
                    }
                }
            }
        }

        // Lighting
        for (int dx = -size + 2; dx <= size - 2; dx += 3) {
            for (int dz = -size + 2; dz <= size - 2; dz += 3) {
                BlockPos pos = center.offset(dx, 0, dz);
                world.setBlock(pos, Blocks.SEA_LANTERN.defaultBlockState(), 3);
            }
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Herobrine stands inside near the south wall, staring at the player
        Vec3 heroPos = new Vec3(center.getX() + 0.5, center.getY() + 1,
                center.getZ() + currentSize - 1.5);
        HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
        // Lifetime 490 ticks, so the first Herobrine can last the whole 440-tick run.
        HerobrineManager.setLifetime(getMaxDuration() + 50);
        HerobrineManager.setVanishDistance(2);

        world.playSound(null, center.getX(), center.getY(), center.getZ(),
                SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 1.0f, 0.4f);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // ── Shrink every ~4 seconds ──────────────────────────────────────────────
        if (ticksElapsed > 60 && ticksElapsed % 80 == 0 && currentSize > 2) {
            shrinkCount++;
            currentSize--;

            world.playSound(null, center.getX(), center.getY() + 2, center.getZ(),
                    SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.0f, 0.6f);

            // Rebuild room at smaller size
            for (BlockPos pos : new ArrayList<>(builtBlocks)) {
                world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
            builtBlocks.clear();
            buildRoom(world, center, currentSize);

            // Particle burst on shrink
            world.sendParticles(ParticleTypes.CRIT,
                    center.getX(), center.getY() + 2, center.getZ(),
                    30, currentSize, 2.0, currentSize, 0.1);

            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 30, 0, false, false));

            // Vanish the current Herobrine
            if (HerobrineManager.hasActiveHerobrine()) {
                HerobrineManager.vanish(world.getServer());
            }
            // Respawn Herobrine at a random side
            int side = rng.nextInt(4);
            // Side 0 is +x, 1 is -x, 2 is +z and 3 is -z, one block inside the wall. At size 4,
            // side 2 puts Herobrine at z + 3.5 with the wall at z + 4.
            double hx = center.getX() + 0.5 + (side == 0 ? currentSize - 1 : (side == 1 ? -(currentSize - 1) : 0));
            double hz = center.getZ() + 0.5 + (side == 2 ? currentSize - 1 : (side == 3 ? -(currentSize - 1) : 0));
            HerobrineManager.spawnHerobrineStaring(world, new Vec3(hx, center.getY() + 1, hz), player);
            // 75 ticks, shorter than the 80-tick gap between shrinks.
            HerobrineManager.setLifetime(75);
            HerobrineManager.setVanishDistance(1);

            world.playSound(null, hx, center.getY() + 1, hz,
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.8f, 0.3f);
        }

        // ── After two shrinks: damage near the walls ─────────────────────────────
        if (shrinkCount >= 2) {
            double dx = Math.abs(player.getX() - (center.getX() + 0.5));
            double dz = Math.abs(player.getZ() - (center.getZ() + 0.5));
            // Distances are taken from the block centre, so all four walls count alike. The
            // threshold is a block short of size, reached once the player's side is within 0.2 of
            // a wall. While it holds, 4.0 damage is applied every tick.
            if (dx >= currentSize - 1.0 || dz >= currentSize - 1.0) {
                // At size 4 the threshold is 3.0, so standing 3 or more blocks from the centre on
                // either axis deals the damage.
                player.hurt(world.damageSources().cramming(), 4.0f);
            }
        }

        // ── Ambient particles ────────────────────────────────────────────────────
        if (ticksElapsed % 15 == 0) {
            // Spread scales with the room, from 3 blocks at size 6 to 1 at size 2.
            world.sendParticles(ParticleTypes.END_ROD,
                    center.getX(), center.getY() + 3, center.getZ(),
                    5, currentSize * 0.5, 1.5, currentSize * 0.5, 0.005);
            world.sendParticles(ParticleTypes.SCULK_SOUL,
                    player.getX(), player.getY() + 0.1, player.getZ(),
                    3, 0.5, 0.0, 0.5, 0.02);
        }

        // ── Heartbeat tension sound ──────────────────────────────────────────────
        int heartInterval = Math.max(20, 60 - shrinkCount * 10);
        if (ticksElapsed % heartInterval == 0) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE,
                    0.7f, 0.6f + shrinkCount * 0.1f);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    @Override public int getMaxDuration() { return 440; }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Clears the current room only; the sea lantern cells are floor positions already in the
        // list.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        builtBlocks.clear();
    }
}
