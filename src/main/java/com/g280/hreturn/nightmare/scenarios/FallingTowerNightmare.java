package com.g280.hreturn.nightmare.scenarios;

import com.g280.hreturn.HerobrineManager;
import com.g280.hreturn.nightmare.NightmareScenario;

import java.util.ArrayList;
import java.util.List;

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
 * "The Falling Tower"
 *
 * Player is placed at the top of a tall tower. Levels of the tower
 * collapse beneath them one by one, down towards a layer of lava at
 * the bottom. Herobrine waits at the base.
 */
public class FallingTowerNightmare implements NightmareScenario {
    private static final int TOWER_HEIGHT = 30;
    private static final int TOP_RADIUS = 4;

    private final List<BlockPos> builtBlocks = new ArrayList<>();
    /**
     * Set to TOWER_HEIGHT by build and lowered by 5 per collapse, never below 2.
     */
    private int destroyLevel; // current Y level being destroyed

    @Override
    public String getId() {
        return "falling_tower";
    }

    @Override
    public String getDisplayName() {
        return "The Falling Tower";
    }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        builtBlocks.clear();
        destroyLevel = TOWER_HEIGHT;

        // Build a tall tower (cylindrical shell)
        for (int dy = 0; dy <= TOWER_HEIGHT; dy++) {
            // The tower narrows with depth: radius 4 for levels 21–30, 3 for 11–20 and 2 for 0–10.
            // The max keeps level 0 from shrinking to radius 1.
            int radius = Math.max(2, TOP_RADIUS - (TOWER_HEIGHT - dy) / 10);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Circular outline
                    if (dx * dx + dz * dz <= radius * radius) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        // Walls at the edge, floors every 5 levels, air elsewhere
                        boolean isWall = (dx * dx + dz * dz >= (radius - 1) * (radius - 1));
                        // A cell is wall when its squared distance reaches (radius−1)². For radius
                        // 4 that is 9 to 16, so cells under 9 become floor or air.
                        boolean isFloor = (dy % 5 == 0);
                        // Lava is tested first, so level 0 is lava across the whole disc, wall
                        // ring included.
                        if (dy == 0) {
                            // Very bottom — lava
                            world.setBlock(pos, Blocks.LAVA.defaultBlockState(), 3);
                        } else if (isWall) {
                            world.setBlock(pos,
                                    dy % 3 == 0 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                                            : Blocks.STONE_BRICKS.defaultBlockState(),
                                    3);
                        } else if (isFloor) {
                            world.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
                        } else {
                            world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                        }
                        // Every placed cell is recorded, air included, so cleanup also resets
                        // whatever later fills it.
                        builtBlocks.add(pos);
                    }
                }
            }
        }

        // Top floor roof
        for (int dx = -TOP_RADIUS; dx <= TOP_RADIUS; dx++) {
            for (int dz = -TOP_RADIUS; dz <= TOP_RADIUS; dz++) {
                if (dx * dx + dz * dz <= TOP_RADIUS * TOP_RADIUS) {
                    // The roof sits one level above the top floor, at the full top radius.
                    BlockPos pos = center.offset(dx, TOWER_HEIGHT + 1, dz);
                    world.setBlock(pos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                    builtBlocks.add(pos);
                }
            }
        }

        // Place redstone wall torches along tower
        for (int dy = 3; dy < TOWER_HEIGHT; dy += 5) {
            // Torches go at levels 3, 8, …, 28, one north and one south, using the same radius
            // rule as the shell.
            int radius = Math.max(2, TOP_RADIUS - (TOWER_HEIGHT - dy) / 10);
            BlockPos northTorch = center.offset(0, dy, -(radius - 1));
            world.setBlock(northTorch, Blocks.REDSTONE_WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, Direction.SOUTH), 3);
            builtBlocks.add(northTorch);
            BlockPos southTorch = center.offset(0, dy, radius - 1);
            world.setBlock(southTorch, Blocks.REDSTONE_WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, Direction.NORTH), 3);
            builtBlocks.add(southTorch);
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Fire resistance lasts 50 ticks past the scenario (450 in all), so landing in the bottom
        // lava does not kill the player.
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, getMaxDuration() + 50, 0, false, false));

        Vec3 heroPos = new Vec3(center.getX() + 0.5, center.getY() + 1, center.getZ() + 0.5);
        HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
        // Herobrine stays 100 ticks past the scenario's end.
        HerobrineManager.setLifetime(getMaxDuration() + 100);
        HerobrineManager.setVanishDistance(2);

        world.playSound(null, center.getX(), center.getY() + TOWER_HEIGHT, center.getZ(),
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.AMBIENT, 0.6F, 0.3F);
        // The player starts standing on the floor at TOWER_HEIGHT - 5, the top open level, which
        // the first collapse clears; the floor at TOWER_HEIGHT above is never cleared.
        player.teleportTo(center.getX() + 0.5, center.getY() + TOWER_HEIGHT - 4, center.getZ() + 0.5);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        // Every two seconds, destroy a floor level
        if (ticksElapsed > 40 && ticksElapsed % 40 == 0 && destroyLevel > 2) {
            // Collapses fire at ticks 80, 120, …, 280, taking destroyLevel 30→25→20→15→10→5→2.
            // Once it reaches 2 the guard above stops any further collapse.
            destroyLevel -= 5;
            // The clamp keeps levels 0 and 1, the lava layer and the one above it, from ever being
            // cleared.
            if (destroyLevel < 2) destroyLevel = 2;

            // Radius comes from the lowest level of the band. For example, destroyLevel 20 gives
            // 3, so only cells with dx²+dz² < 4 are cleared in levels 20–24.
            int radius = Math.max(2, TOP_RADIUS - (TOWER_HEIGHT - destroyLevel) / 10);
            for (int dy = destroyLevel; dy < destroyLevel + 5; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (dx * dx + dz * dz <= radius * radius) {
                            BlockPos pos = center.offset(dx, dy, dz);
                            boolean isWall = (dx * dx + dz * dz >= (radius - 1) * (radius - 1));
                            if (!isWall) { // Only remove the centre, keep outer walls
                                world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                    }
                }
            }

            world.playSound(null, center.getX(), center.getY() + destroyLevel, center.getZ(),
                    SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.0F, 0.4F);
            world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    center.getX(), center.getY() + destroyLevel, center.getZ(),
                    20, radius, 0.5, radius, 0.05);
        }

        // Falling debris particles
        if (ticksElapsed % 8 == 0) {
            world.sendParticles(ParticleTypes.ASH,
                    player.getX(), player.getY() + 3, player.getZ(),
                    10, 2.0, 1.0, 2.0, 0.02);
            world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    player.getX(), player.getY() + 4, player.getZ(),
                    5, 1.5, 0.5, 1.5, 0.01);
        }

        // Lava at bottom glows and crackles
        if (ticksElapsed % 20 == 0) {
            world.sendParticles(ParticleTypes.LAVA,
                    center.getX(), center.getY() + 2, center.getZ(),
                    8, 2.0, 0.5, 2.0, 0.01);
        }

        // Heartbeat as player falls — gets faster as they get lower
        int playerHeight = (int)(player.getY() - center.getY());
        // The interval is at least 15 ticks, which also covers a negative height. At height 10 the
        // beat comes every 30 ticks.
        int heartInterval = Math.max(15, playerHeight * 3);
        if (ticksElapsed % heartInterval == 0 && playerHeight < 15) {
            // Pitch rises as the player drops: 1.7 at height 0, about 1.37 at height 10.
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.8F, 0.7f + (1f - playerHeight / 30f));
        }

        // Darkness closes in when near the bottom
        if (playerHeight < 5) {
            // Reapplied every tick while below height 5, so the short 30-tick duration never
            // lapses there.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 30, 0, false, false));
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 400; // 20 seconds to fall
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // This includes the lava layer and cells already emptied by collapses; only recorded
        // positions are reset.
        // Cleared without neighbour updates, so nothing resting on a cleared block breaks and
        // drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        builtBlocks.clear();
    }
}
