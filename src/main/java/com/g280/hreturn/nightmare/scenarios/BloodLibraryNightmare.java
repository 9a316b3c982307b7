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
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.phys.Vec3;

/**
 * A 15 × 15 bookshelf room whose inner wall ring catches fire one layer at a time while Herobrine
 * stands by the lectern.
 */
public class BloodLibraryNightmare implements NightmareScenario {

    /**
     * Half-width: the shell spans -7..7, and the ring next to the walls sits at ±6.
     */
    private static final int SIZE = 7;
    private static final int HEIGHT = 8;
    private final List<BlockPos> builtBlocks = new ArrayList<>();
    /**
     * Number of layers set on fire so far, from 0 to SIZE; reset in build.
     */
    private int burnRow = 0;

    @Override
    public String getId() {
        return "blood_library";
    }

    @Override
    public String getDisplayName() {
        return "The Blood Library";
    }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        builtBlocks.clear();
        burnRow = 0;

        // Room shell — bookshelves on walls
        for (int dx = -SIZE; dx <= SIZE; dx++) {
            for (int dz = -SIZE; dz <= SIZE; dz++) {
                for (int dy = 0; dy <= HEIGHT; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);

                    boolean isEdge = dx == -SIZE || dx == SIZE || dz == -SIZE || dz == SIZE;
                    boolean isFloorCeiling = dy == 0 || dy == HEIGHT;

                    if (isFloorCeiling) {
                        world.setBlock(pos, Blocks.DARK_OAK_PLANKS.defaultBlockState(), 3);
                    } else if (isEdge) {
                        // Bookshelf walls with dark oak log pillars at corners
                        boolean isPillar = (dx == -SIZE || dx == SIZE) && (dz == -SIZE || dz == SIZE);
                        if (isPillar) {
                            world.setBlock(pos, Blocks.DARK_OAK_LOG.defaultBlockState(), 3);
                        } else {
                            world.setBlock(pos, Blocks.BOOKSHELF.defaultBlockState(), 3);
                        }
                    } else {
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                    // Every shell position is recorded, air included (15 × 15 × 9 = 2025 entries),
                    // so cleanup clears the whole volume.
                    builtBlocks.add(pos);
                }
            }
        }

        // Lighting — redstone lamps
        for (int dx = -5; dx <= 5; dx += 4) {
            // Offsets -5, -1 and 3 on each axis give 9 lamps that replace ceiling planks. The
            // shell loop has already recorded these positions. There is no power here, so they are
            // placed lit.
            for (int dz = -5; dz <= 5; dz += 4) {
                BlockPos pos = center.offset(dx, HEIGHT, dz);
                world.setBlock(pos, Blocks.REDSTONE_LAMP.defaultBlockState()
                        .setValue(RedstoneLampBlock.LIT, true), 3);
            }
        }

        // Central lectern
        world.setBlock(center.above(), Blocks.LECTERN.defaultBlockState(), 3);
        // The shell loop already recorded this position; the second entry just sets air twice in
        // cleanup.
        builtBlocks.add(center.above());

        // Red carpet around the lectern
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos pos = center.offset(dx, 1, dz);
                // Skips the lectern's own position; the ring reaches at most 2 blocks from the
                // center.
                if (world.getBlockState(pos).isAir() && (dx != 0 || dz != 0)) {
                    world.setBlock(pos, Blocks.RED_CARPET.defaultBlockState(), 3);
                    builtBlocks.add(pos);
                }
            }
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Off the lectern that stands where the player arrives, just past the carpet.
        player.teleportTo(center.getX() + 0.5, center.getY() + 1, center.getZ() + 3.5);
        // 470 ticks, outlasting the 420-tick run by 50.
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, getMaxDuration() + 50, 0, false, false));

        // Spawn Herobrine standing near the lectern, facing player
        Vec3 heroPos = new Vec3(center.getX() + 0.5, center.getY() + 1, center.getZ() - 0.5);
        HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
        // Same 470 ticks as the fire resistance.
        HerobrineManager.setLifetime(getMaxDuration() + 50);
        HerobrineManager.setVanishDistance(2);

        world.playSound(null, center.getX(), center.getY(), center.getZ(),
                SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.8f, 0.3f);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Row-by-row fire escalation — every ~50 ticks, burn a row
        if (ticksElapsed % 50 == 25 && ticksElapsed > 30 && burnRow < SIZE) {
            // Fires at ticks 75, 125, ..., 375. Tick 25 fails the > 30 test, and the seventh layer
            // is reached before the 420-tick end.
            burnRow++;
            int dy = burnRow;
            for (int dx = -SIZE + 1; dx <= SIZE - 1; dx++) {
                for (int dz = -SIZE + 1; dz <= SIZE - 1; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    // Only burn wall-adjacent blocks in this row
                    boolean nearWall = Math.abs(dx) == SIZE - 1 || Math.abs(dz) == SIZE - 1;
                    // Only air is set on fire, so redstone wire already in the ring stays.
                    if (nearWall && world.getBlockState(pos).isAir()) {
                        world.setBlock(pos, Blocks.FIRE.defaultBlockState(), 3);
                        builtBlocks.add(pos);
                    }
                }
            }
            world.playSound(null, center.getX(), center.getY() + dy, center.getZ(),
                    SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS, 1.0f, 0.7f);
            // Smoke burst along the burning row
            world.sendParticles(ParticleTypes.LARGE_SMOKE,
                    center.getX(), center.getY() + dy, center.getZ(),
                    25, SIZE * 0.8, 0.5, SIZE * 0.8, 0.01);
        }

        // Enchantment glyphs floating up the walls
        if (ticksElapsed % 12 == 0) {
            int side = rng.nextInt(4);
            // nextInt(origin, bound) excludes bound, giving -6..6. Sides 0 and 1 fix x at ±6.5
            // inside the walls, and sides 2 and 3 fix z.
            double px = center.getX() + (side == 0 ? -SIZE + 0.5 : side == 1 ? SIZE - 0.5 : rng.nextInt(-SIZE + 1, SIZE));
            double pz = center.getZ() + (side == 2 ? -SIZE + 0.5 : side == 3 ? SIZE - 0.5 : rng.nextInt(-SIZE + 1, SIZE));
            world.sendParticles(ParticleTypes.ENCHANT,
                    px, center.getY() + rng.nextInt(1, HEIGHT), pz,
                    8, 0.3, 0.3, 0.3, 0.5);
        }

        // Fire damage once enough rows are burning
        if (burnRow > 2 && ticksElapsed % 30 == 0) {
            // From the third layer (tick 175) on, every 30 ticks. Magic damage gets through the
            // fire resistance granted at start, which would ward off fire damage.
            player.hurt(world.damageSources().magic(), 1.5f);
        }

        // Light player on fire when most rows are burning
        if (burnRow > 4) {
            // From the fifth layer (tick 275) on, reapplied every tick so the burning never
            // lapses.
            player.igniteForTicks(20);
        }

        // Redstone wire spreads across the floor, widening over time
        if (ticksElapsed % 40 == 0 && ticksElapsed > 60) {
            // The radius grows with time: tick 80 gives 2, 120 gives 3, and from 240 on it stays
            // at 6.
            int radius = Math.min(SIZE - 1, ticksElapsed / 40);
            for (int attempt = 0; attempt < 5; attempt++) {
                int dx = rng.nextInt(-radius, radius + 1);
                int dz = rng.nextInt(-radius, radius + 1);
                BlockPos floorPos = center.offset(dx, 1, dz);
                // Wire replaces only air or carpet, with at most 5 tries per round.
                if (world.getBlockState(floorPos).isAir() || world.getBlockState(floorPos).is(Blocks.RED_CARPET)) {
                    world.setBlock(floorPos, Blocks.REDSTONE_WIRE.defaultBlockState(), 3);
                    builtBlocks.add(floorPos);
                }
            }
        }

        // Darkness pulse with a heartbeat
        if (ticksElapsed % 80 == 0 && ticksElapsed > 40) {
            // Every 80 ticks, starting at tick 80.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 30, 0, false, false));
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.7f, 0.5f);
        }

        // Smoke particles around the player
        if (ticksElapsed % 8 == 0) {
            world.sendParticles(ParticleTypes.SMOKE,
                    player.getX(), player.getY() + 2, player.getZ(),
                    5, 2.0, 1.5, 2.0, 0.01);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 420; // ~21 seconds (7 rows * 50 ticks + buffer)
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Every recorded position becomes air, including the floor, walls and ceiling.
        // Cleared without neighbour updates, so nothing resting on a cleared block breaks and
        // drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        builtBlocks.clear();
    }
}
