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
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.phys.Vec3;

/**
 * Clock Tower nightmare: a tall tower with a ladder between floors.
 * Floors collapse periodically, forcing the player to keep climbing upward.
 * Herobrine watches from the top of the tower.
 */
public class ClockTowerNightmare implements NightmareScenario {

    private static final int RADIUS = 4;
    private static final int TOTAL_HEIGHT = 25;
    private static final int FLOORS = 5;
    /**
     * 25 / 5 = 5, so plank floors sit at dy 5, 10, 15 and 20, and the roof is at 25.
     */
    private static final int FLOOR_HEIGHT = TOTAL_HEIGHT / FLOORS;

    private final List<BlockPos> builtBlocks = new ArrayList<>();
    /**
     * Runs from 0 to FLOORS - 1. Build resets it, so a reused instance must be rebuilt before
     * tick.
     */
    private int currentFloorDestroyed = 0;

    @Override
    public String getId() {
        return "clock_tower";
    }

    @Override
    public String getDisplayName() {
        return "The Clock Tower";
    }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        builtBlocks.clear();
        currentFloorDestroyed = 0;

        // Build a hollow tower of deepslate bricks with plank floors
        for (int dy = 0; dy <= TOTAL_HEIGHT; dy++) {
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    // Only build circular tower
                    if (dx * dx + dz * dz > RADIUS * RADIUS + 1) continue;

                    BlockPos pos = center.offset(dx, dy, dz);
                    // Cells with dx² + dz² of 9..17 form the wall ring. Cells below 9 are interior
                    // and get planks on floor levels.
                    boolean isEdge = (dx * dx + dz * dz) >= (RADIUS - 1) * (RADIUS - 1);
                    boolean isFloor = (dy % FLOOR_HEIGHT == 0);

                    if (dy == 0) {
                        // Ground floor: solid
                        world.setBlock(pos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                    } else if (dy == TOTAL_HEIGHT) {
                        // Roof
                        world.setBlock(pos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                    } else if (isEdge) {
                        // Wall
                        if (dy % FLOOR_HEIGHT == 0) {
                            world.setBlock(pos, Blocks.CHISELED_DEEPSLATE.defaultBlockState(), 3);
                        } else {
                            world.setBlock(pos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                        }
                    } else if (isFloor && dy > 0 && dy < TOTAL_HEIGHT) {
                        // Floor plank
                        world.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
                    } else {
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                    builtBlocks.add(pos);
                }
            }
        }

        // Add redstone wall torches on each floor
        for (int floor = 0; floor < FLOORS; floor++) {
            int windowY = floor * FLOOR_HEIGHT + 2;
            // With the current constants windowY peaks at 22, so this guard only matters if the
            // heights or floor count change.
            if (windowY >= TOTAL_HEIGHT) continue;
            // 4 torches per floor at cardinal directions
            placeWallTorch(world, center.offset(0, windowY, -2), Direction.SOUTH);
            placeWallTorch(world, center.offset(0, windowY, 2), Direction.NORTH);
            placeWallTorch(world, center.offset(2, windowY, 0), Direction.WEST);
            placeWallTorch(world, center.offset(-2, windowY, 0), Direction.EAST);
        }

        // Ladder going up the inside of the wall, on the wall east of it and clear of the torches
        for (int dy = 1; dy < TOTAL_HEIGHT; dy++) {
            BlockPos ladderPos = center.offset(RADIUS - 2, dy, 1);
            if (world.getBlockState(ladderPos).isAir() ||
                    world.getBlockState(ladderPos).is(Blocks.OAK_PLANKS)) {
                world.setBlock(ladderPos, Blocks.LADDER.defaultBlockState()
                        .setValue(LadderBlock.FACING, Direction.WEST), 3);
            }
        }

        // Clock mechanism near the top (redstone blocks)
        for (int i = 0; i < 4; i++) {
            // Four blocks at x -2..1, z -3, y 22. These cells lie in the wall ring and replace
            // wall bricks.
            BlockPos clockPos = center.offset(-2 + i, TOTAL_HEIGHT - 3, -RADIUS + 1);
            world.setBlock(clockPos, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            builtBlocks.add(clockPos);
        }

        // Note block in the center
        world.setBlock(center.offset(0, 1, 0), Blocks.NOTE_BLOCK.defaultBlockState(), 3);
        builtBlocks.add(center.offset(0, 1, 0));
    }

    private void placeWallTorch(ServerLevel world, BlockPos pos, Direction facing) {
        world.setBlock(pos,
                Blocks.REDSTONE_WALL_TORCH.defaultBlockState()
                        .setValue(WallTorchBlock.FACING, facing),
                3);
        builtBlocks.add(pos);
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Teleport player to bottom of the tower, beside the note block
        player.teleportTo(center.getX() + 0.5, center.getY() + 1, center.getZ() - 0.5);

        // Ominous bell sound
        world.playSound(null, center.getX(), center.getY(), center.getZ(),
                SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.0f, 0.5f);

        // Herobrine stands at the top
        Vec3 heroPos = new Vec3(center.getX() + 0.5, center.getY() + TOTAL_HEIGHT - 2, center.getZ() + 0.5);
        HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
        // 520 + 50 = 570 ticks, so he stays past the end of the run.
        HerobrineManager.setLifetime(getMaxDuration() + 50);
        HerobrineManager.setVanishDistance(3);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Destroy floors over time (every 90 ticks / 4.5 seconds)
        if (ticksElapsed % 90 == 0 && ticksElapsed > 20 && currentFloorDestroyed < FLOORS - 1) {
            currentFloorDestroyed++;
            // floorY is 5, 10, 15, then 20, and the bell pitch rises from 0.5 to 0.8.
            int floorY = currentFloorDestroyed * FLOOR_HEIGHT;

            // Bell sound, higher for each collapsed floor
            world.playSound(null, center.getX(), center.getY() + floorY, center.getZ(),
                    SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.2f, 0.4f + currentFloorDestroyed * 0.1f);

            // Remove floor planks
            for (int dx = -RADIUS + 1; dx < RADIUS; dx++) {
                for (int dz = -RADIUS + 1; dz < RADIUS; dz++) {
                    // This matches the plank area (dx² + dz² < 9), so wall blocks at floor level
                    // stay. Only planks are removed.
                    if (dx * dx + dz * dz < (RADIUS - 1) * (RADIUS - 1)) {
                        BlockPos floorPos = center.offset(dx, floorY, dz);
                        if (world.getBlockState(floorPos).is(Blocks.OAK_PLANKS)) {
                            world.setBlock(floorPos, Blocks.AIR.defaultBlockState(), 3);
                        }
                    }
                }
            }

            // Particles for the collapse
            world.sendParticles(ParticleTypes.CRIT,
                    center.getX(), center.getY() + floorY, center.getZ(),
                    30, 2.0, 0.5, 2.0, 0.2);

            // Place damaged anvils just below the next floor
            for (int i = 0; i < 2; i++) {
                // Range -2..2. Anvils go at floorY + 4, one block under the next floor level, and
                // are tracked so cleanup removes them.
                int ax = rng.nextInt(-RADIUS + 2, RADIUS - 1);
                int az = rng.nextInt(-RADIUS + 2, RADIUS - 1);
                // None goes in the ladder's cell, where it would block the climb.
                if (ax == RADIUS - 2 && az == 1) continue;
                BlockPos anvilPos = center.offset(ax, floorY + FLOOR_HEIGHT - 1, az);
                world.setBlock(anvilPos, Blocks.DAMAGED_ANVIL.defaultBlockState(), 3);
                builtBlocks.add(anvilPos);
                world.playSound(null, anvilPos.getX(), anvilPos.getY(), anvilPos.getZ(),
                        SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.8f, 0.5f);
            }
        }

        // Dust particles from ceiling
        if (ticksElapsed % 20 == 0 && currentFloorDestroyed > 0) {
            world.sendParticles(ParticleTypes.SMOKE,
                    center.getX(), center.getY() + 2, center.getZ(),
                    3, 1.2, currentFloorDestroyed * 1.5, 1.2, 0.01);
        }

        // Clock ticking sound effect that speeds up
        int tickInterval = Math.max(10, 30 - currentFloorDestroyed * 5);
        if (ticksElapsed % tickInterval == 0) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WOODEN_BUTTON_CLICK_ON, SoundSource.BLOCKS, 0.7f, 1.2f);
        }

        // Fall damage check: if player is below the highest collapsed floor, damage them
        double playerRelY = player.getY() - center.getY();
        // A player below the highest collapsed floor's height takes 2 damage every 15 ticks.
        if (playerRelY < currentFloorDestroyed * FLOOR_HEIGHT && currentFloorDestroyed > 0
                && ticksElapsed % 15 == 0) {
            player.hurt(world.damageSources().fall(), 2.0f);
        }

        // Ambient creepy effects as floors collapse
        if (currentFloorDestroyed >= 3 && ticksElapsed % 90 == 45) {
            // Only from tick 270, when the third floor goes. The darkness then fires at ticks 315,
            // 405 and 495.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 15, 0, false, false));
        }

        // Heartbeat sound near the end
        if (currentFloorDestroyed >= 3 && ticksElapsed % 40 == 20) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.7f, 0.8f);
        }

        // Enchantment particles at the top
        if (ticksElapsed % 15 == 0) {
            world.sendParticles(ParticleTypes.ENCHANT,
                    center.getX(), center.getY() + TOTAL_HEIGHT - 3, center.getZ(),
                    5, 1.0, 0.5, 1.0, 0.3);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 520; // ~26 seconds
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Remove all tracked blocks, without neighbour updates, so nothing resting on a cleared
        // block breaks and drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            // Only tracked positions are reset. Because build records every cell of the tower
            // volume, including air, the whole tower is covered.
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        builtBlocks.clear();
    }
}
