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
 * THE SCULK ABYSS
 * ───────────────
 * An Ancient City-inspired underground pocket.
 * Sculk spreads across floors and walls. Warden heartbeat echoes.
 * Herobrine stands at the edge of the room and repositions between corners, watching.
 */
public class SculkAbyssNightmare implements NightmareScenario {

    /**
     * SIZE is the room's radius in blocks. The box spans -SIZE..SIZE in x and z (15x15) and
     * 0..HEIGHT in y (8 layers), 1800 positions.
     */
    private static final int SIZE = 7;
    private static final int HEIGHT = 7;
    /**
     * Every position that build writes is recorded here, including the solid deepslate outside the
     * round room and the sensor spots, which are added twice. Cleanup turns all of them to air.
     */
    private final List<BlockPos> builtBlocks = new ArrayList<>();
    /**
     * Rises by one every 50 ticks in tick and gates the later escalations. Build and cleanup reset
     * it so the instance can run again.
     */
    private int sculkSpreadPhase = 0;

    @Override public String getId() { return "sculk_abyss"; }
    @Override public String getDisplayName() { return "The Sculk Abyss"; }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        builtBlocks.clear();
        sculkSpreadPhase = 0;

        for (int dx = -SIZE; dx <= SIZE; dx++) {
            for (int dz = -SIZE; dz <= SIZE; dz++) {
                for (int dy = 0; dy <= HEIGHT; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    // The edge radius is 7.0 where dx+dz is even and 6.5 where it is odd, which
                    // roughens the circle. The & 1 parity test also holds for negative sums.
                    double maxDist = SIZE - 0.5 + (((dx + dz) & 1) == 0 ? 0.5 : 0.0);

                    boolean isFloor = dy == 0;
                    boolean isCeiling = dy == HEIGHT;
                    // The wall is a one-block band just inside maxDist. At (6,0), dist 6 against
                    // maxDist 7 is wall; at (-5,0), dist 5 against 6.5 is interior.
                    boolean isWall = dist >= maxDist - 1.0 && dist <= maxDist;
                    boolean isOutside = dist > maxDist;

                    // The order matters. Outside comes first so the box corners stay solid from
                    // floor to ceiling, and floor and ceiling come before wall so the band does
                    // not cut through them.
                    if (isOutside) {
                        world.setBlock(pos, Blocks.DEEPSLATE.defaultBlockState(), 3);
                    } else if (isFloor) {
                        // Floor: sculk in the middle, deepslate tiles around it
                        if (dist <= 2.0) {
                            world.setBlock(pos, Blocks.SCULK.defaultBlockState(), 3);
                        } else {
                            world.setBlock(pos, Blocks.DEEPSLATE_TILES.defaultBlockState(), 3);
                        }
                    } else if (isCeiling) {
                        // Ceiling: diagonal streaks of sculk in deepslate
                        if ((dx + dz) % 3 == 0) {
                            world.setBlock(pos, Blocks.SCULK.defaultBlockState(), 3);
                        } else {
                            world.setBlock(pos, Blocks.DEEPSLATE.defaultBlockState(), 3);
                        }
                    } else if (isWall) {
                        // Walls: deepslate bricks with some cracked ones
                        if ((dx + dy + dz) % 4 == 0) {
                            world.setBlock(pos, Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState(), 3);
                        } else {
                            world.setBlock(pos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                        }
                    } else {
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                    builtBlocks.add(pos);
                }
            }
        }

        // === SCULK SENSORS AROUND THE ROOM ===
        BlockPos sensor1 = center.offset(-3, 1, -3);
        BlockPos sensor2 = center.offset(3, 1, -3);
        BlockPos sensor3 = center.offset(-3, 1, 3);
        BlockPos sensor4 = center.offset(3, 1, 3);
        world.setBlock(sensor1, Blocks.SCULK_SENSOR.defaultBlockState(), 3);
        world.setBlock(sensor2, Blocks.SCULK_SENSOR.defaultBlockState(), 3);
        world.setBlock(sensor3, Blocks.SCULK_SENSOR.defaultBlockState(), 3);
        world.setBlock(sensor4, Blocks.SCULK_SENSOR.defaultBlockState(), 3);
        builtBlocks.add(sensor1);
        builtBlocks.add(sensor2);
        builtBlocks.add(sensor3);
        builtBlocks.add(sensor4);

        // === SCULK CATALYST in center ===
        BlockPos catalyst = center.offset(0, 1, 0);
        world.setBlock(catalyst, Blocks.SCULK_CATALYST.defaultBlockState(), 3);
        builtBlocks.add(catalyst);

        // === WALL TORCHES (very few — dim cold light) ===
        placeWallTorch(world, center.offset(-2, 3, -5), Direction.SOUTH);
        placeWallTorch(world, center.offset(2, 3, -5), Direction.SOUTH);
        placeWallTorch(world, center.offset(-2, 3, 5), Direction.NORTH);
        placeWallTorch(world, center.offset(2, 3, 5), Direction.NORTH);
        placeWallTorch(world, center.offset(-5, 3, 0), Direction.EAST);
        placeWallTorch(world, center.offset(5, 3, 0), Direction.WEST);

        // === SCULK VEINS in a ring on the floor (decorative) ===
        for (int i = 0; i < 8; i++) {
            double angle = (i / 8.0) * Math.PI * 2;
            // At 45° steps, cos·4 = 2.83 rounds to 3, so the diagonals land on the sensors at
            // (±3,±3). The isAir check skips them, and only (±4,0) and (0,±4) get veins.
            int vx = (int) Math.round(Math.cos(angle) * 4.0);
            int vz = (int) Math.round(Math.sin(angle) * 4.0);
            BlockPos veinPos = center.offset(vx, 1, vz);
            if (world.getBlockState(veinPos).isAir()) {
                world.setBlock(veinPos, Blocks.SCULK_VEIN.defaultBlockState(), 3);
                builtBlocks.add(veinPos);
            }
        }

        // === PILLARS in corners ===
        int[][] pillarOffsets = {{-4, -4}, {4, -4}, {-4, 4}, {4, 4}};
        for (int[] off : pillarOffsets) {
            // dy stops below HEIGHT, so pillars run from just above the floor to just under the
            // ceiling.
            for (int dy = 1; dy < HEIGHT; dy++) {
                BlockPos pillar = center.offset(off[0], dy, off[1]);
                world.setBlock(pillar, Blocks.DEEPSLATE_BRICK_WALL.defaultBlockState(), 3);
                builtBlocks.add(pillar);
            }
        }
    }

    private void placeWallTorch(ServerLevel world, BlockPos pos, Direction facing) {
        world.setBlock(pos, Blocks.SOUL_WALL_TORCH.defaultBlockState()
                .setValue(WallTorchBlock.FACING, facing), 3);
        builtBlocks.add(pos);
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Off the catalyst that stands where the player arrives.
        player.teleportTo(center.getX() + 0.5, center.getY() + 1, center.getZ() + 2.5);
        // === HEROBRINE at the room's edge, watching ===
        // Local block (3, -5), open floor just inside the wall and one of the spots tick uses.
        Vec3 heroPos = new Vec3(center.getX() + SIZE - 3.5, center.getY() + 1, center.getZ() - SIZE + 2.5);
        HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
        // Lifetime is 650 ticks, outlasting the 600-tick scenario by 50.
        HerobrineManager.setLifetime(getMaxDuration() + 50);
        HerobrineManager.setVanishDistance(3);

        // Sculk shrieker sound on arrival
        world.playSound(null, center.getX(), center.getY(), center.getZ(),
                SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.BLOCKS, 0.8f, 0.5f);

        // Slowness — you can't rush through sculk
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, getMaxDuration(), 0, false, false));
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // === SCULK SPREADING — gradual escalation ===
        if (ticksElapsed % 50 == 0 && ticksElapsed > 40) {
            sculkSpreadPhase++;

            // Spread sculk outward through the floor
            int radius = Math.min(sculkSpreadPhase, SIZE - 2);
            for (int attempt = 0; attempt < 3; attempt++) {
                int dx = rng.nextInt(-radius, radius + 1);
                int dz = rng.nextInt(-radius, radius + 1);
                BlockPos floorPos = center.offset(dx, 0, dz);
                // Only tiles convert. Picks that land on existing sculk or on deepslate past the
                // circle edge, e.g. (5,5) at dist 7.07, do nothing, so a phase converts zero to
                // three cells.
                if (world.getBlockState(floorPos).is(Blocks.DEEPSLATE_TILES)) {
                    world.setBlock(floorPos, Blocks.SCULK.defaultBlockState(), 3);
                    world.sendParticles(ParticleTypes.SCULK_CHARGE_POP,
                            floorPos.getX() + 0.5, floorPos.getY() + 1.0, floorPos.getZ() + 0.5,
                            6, 0.3, 0.2, 0.3, 0.02);
                }
            }
        }

        // === SCULK SPREADING ON WALLS ===
        if (sculkSpreadPhase > 3 && ticksElapsed % 60 == 30) {
            // Place sculk patch on a wall
            int dy = rng.nextInt(1, HEIGHT);
            // The phase passes 3 at tick 200, so the first patch is tried at tick 210. The point
            // lies on the radius-6 ring, and only bricks convert; 45° gives (4,4), a pillar, so
            // nothing changes.
            double angle = rng.nextDouble() * Math.PI * 2;
            int wx = (int) Math.round(Math.cos(angle) * (SIZE - 1));
            int wz = (int) Math.round(Math.sin(angle) * (SIZE - 1));
            BlockPos wallPos = center.offset(wx, dy, wz);
            if (world.getBlockState(wallPos).is(Blocks.DEEPSLATE_BRICKS)
                    || world.getBlockState(wallPos).is(Blocks.CRACKED_DEEPSLATE_BRICKS)) {
                world.setBlock(wallPos, Blocks.SCULK.defaultBlockState(), 3);
            }
        }

        // === HEROBRINE REPOSITIONS ===
        // Every 120 ticks, Herobrine moves to a random corner of the room
        if (ticksElapsed % 120 == 60 && ticksElapsed > 60) {
            // Corner 0..3 picks the x/z signs (-,-), (-,+), (+,-), (+,+) at x ±3, z ±5, with
            // +0.5 centring on the block. (±5, ±5) lies outside the round room and (±4, ±4) holds
            // the pillars, so these open cells at dist 5.83 are as close to the corners as he can
            // stand. Moves happen at ticks 180, 300, 420 and 540.
            int corner = rng.nextInt(4);
            double hx = center.getX() + (corner < 2 ? -(SIZE - 4) : SIZE - 4) + 0.5;
            double hz = center.getZ() + (corner % 2 == 0 ? -(SIZE - 2) : SIZE - 2) + 0.5;
            Vec3 newPos = new Vec3(hx, center.getY() + 1, hz);

            // Teleport (despawn + respawn)
            HerobrineManager.despawnHerobrine(world.getServer());
            HerobrineManager.spawnHerobrineStaring(world, newPos, player);
            // Lifetime is recomputed from the remaining ticks plus 50; at tick 180 that is 470.
            HerobrineManager.setLifetime(getMaxDuration() - ticksElapsed + 50);
            HerobrineManager.setVanishDistance(3);

            world.playSound(null, hx, center.getY() + 1, hz,
                    SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.BLOCKS, 0.6f, 0.7f);
        }

        // === WARDEN HEARTBEAT ===
        if (ticksElapsed % 45 == 0) {
            // This also fires at tick 0, right on arrival.
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.5f, 0.5f);
        }

        // === SCULK CLICKING ===
        if (ticksElapsed % 35 == 17) {
            world.playSound(null, center.getX() + rng.nextDouble(-5, 5),
                    center.getY() + rng.nextDouble(1, 4),
                    center.getZ() + rng.nextDouble(-5, 5),
                    SoundEvents.SCULK_CLICKING, SoundSource.BLOCKS, 0.4f, 0.6f);
        }

        // === AMBIENT SCULK PARTICLES (floor-level, eerie) ===
        if (ticksElapsed % 8 == 0) {
            world.sendParticles(ParticleTypes.SCULK_CHARGE_POP,
                    center.getX() + rng.nextDouble(-4, 4), center.getY() + 1.0,
                    center.getZ() + rng.nextDouble(-4, 4),
                    3, 0.5, 0.1, 0.5, 0.01);
        }

        // === SOUL FLAME FLICKER (sculk resonance) ===
        if (ticksElapsed % 15 == 0) {
            world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    center.getX(), center.getY() + 3, center.getZ(),
                    4, SIZE * 0.4, 0.3, SIZE * 0.4, 0.01);
        }

        // === BRIEF DARKNESS once the sculk has spread far ===
        if (sculkSpreadPhase > 5 && ticksElapsed % 90 == 45) {
            // The phase passes 5 at tick 300, so pulses fall at 315, 405, 495 and 585, each
            // lasting 15 ticks.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 15, 0, false, false));
        }

        // === INCREASING DANGER: brief pain ===
        if (sculkSpreadPhase > 2 && ticksElapsed % 40 == 20) {
            // Damage grows by 0.5 per phase above 2 and is capped at 3.0. Phase 3 gives 1.5 and
            // phase 6 onward gives 3.0. The first hit is at tick 180.
            float damage = Math.min(1.0f + (sculkSpreadPhase - 2) * 0.5f, 3.0f);
            player.hurt(world.damageSources().magic(), damage);
        }

        // === SCULK SENSOR FLASH (visual) ===
        if (ticksElapsed % 25 == 0) {
            // These must match the sensor offsets placed in build.
            BlockPos[] sensorPositions = {
                center.offset(-3, 1, -3), center.offset(3, 1, -3),
                center.offset(-3, 1, 3), center.offset(3, 1, 3)
            };
            BlockPos sensor = sensorPositions[rng.nextInt(4)];
            world.sendParticles(ParticleTypes.SCULK_SOUL,
                    sensor.getX() + 0.5, sensor.getY() + 0.5, sensor.getZ() + 0.5,
                    5, 0.3, 0.3, 0.3, 0.02);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        // At 20 ticks per second, 600 ticks is 30 s.
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() { return 600; } // 30s

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Covers the whole recorded box. Floor and wall cells converted to sculk during tick are
        // among these positions, so they are cleared too.
        // Cleared without neighbour updates, so nothing resting on a cleared block breaks and
        // drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        builtBlocks.clear();
        sculkSpreadPhase = 0;
    }
}
