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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Scenario: a long torchlit corridor that COLLAPSES behind the player.
 *
 * The corridor's inside is 3 blocks wide, 3 tall, and long. A Herobrine stands
 * silently at the far end. After a short delay, the corridor fills with rubble
 * from the start, advancing steadily; when it catches up with the player, it hurts.
 * The player must keep walking forward.
 */
public class EndlessCorridorNightmare implements NightmareScenario {

    /**
     * The inside spans z 0..49. Walls close it at z -1 and z 50.
     */
    private static final int CORRIDOR_LENGTH = 50;
    /**
     * WIDTH is a half-width: x runs -2..2 with walls at ±2, leaving 3 blocks inside. HEIGHT is the
     * inside height, with the floor at dy 0 and the ceiling at dy 4.
     */
    private static final int WIDTH = 2;
    private static final int HEIGHT = 3;

    private final List<BlockPos> builtBlocks = new ArrayList<>();
    /**
     * This is also the next z slice to fill, from 0 up to CORRIDOR_LENGTH.
     */
    private int collapseProgress = 0; // how far along the corridor the collapse has reached (in blocks)

    @Override
    public String getId() {
        return "endless_corridor";
    }

    @Override
    public String getDisplayName() {
        return "The Endless Corridor";
    }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        this.builtBlocks.clear();
        // Reset so that a rebuilt corridor collapses from its start again.
        this.collapseProgress = 0;

        // Build the corridor — a long straight tube, 3 wide, 3 tall inside, going in +Z
        for (int z = 0; z < CORRIDOR_LENGTH; z++) {
            for (int dx = -WIDTH; dx <= WIDTH; dx++) {
                for (int dy = 0; dy <= HEIGHT + 1; dy++) {
                    BlockPos pos = center.offset(dx, dy, z);
                    boolean isWall = dx == -WIDTH || dx == WIDTH
                            || dy == 0 || dy == HEIGHT + 1;
                    if (isWall) {
                        // z % 6 < 3 gives alternating 3-block bands of plain and cracked bricks.
                        world.setBlock(pos, (z % 6 < 3) ? Blocks.STONE_BRICKS.defaultBlockState()
                                : Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), 3);
                    } else {
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                    builtBlocks.add(pos);
                }
            }

            // Redstone torches every 4 blocks for main lighting.
            if (z % 4 == 0) {
                // Torches sit at x -1 and +1 at z 0, 4, …, 48. FACING points away from the wall
                // each torch hangs on. Their positions were already recorded as air above, so they
                // appear twice in builtBlocks.
                BlockPos torchLeft = center.offset(-WIDTH + 1, 2, z);
                world.setBlock(torchLeft,
                        Blocks.REDSTONE_WALL_TORCH.defaultBlockState()
                                .setValue(WallTorchBlock.FACING, Direction.EAST), 3);
                builtBlocks.add(torchLeft);

                BlockPos torchRight = center.offset(WIDTH - 1, 2, z);
                world.setBlock(torchRight,
                        Blocks.REDSTONE_WALL_TORCH.defaultBlockState()
                                .setValue(WallTorchBlock.FACING, Direction.WEST), 3);
                builtBlocks.add(torchRight);
            }
        }

        // Closed back wall at z = CORRIDOR_LENGTH
        for (int dx = -WIDTH; dx <= WIDTH; dx++) {
            for (int dy = 0; dy <= HEIGHT + 1; dy++) {
                BlockPos pos = center.offset(dx, dy, CORRIDOR_LENGTH);
                world.setBlock(pos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                builtBlocks.add(pos);
            }
        }

        // Front wall — closing off the way back
        for (int dx = -WIDTH; dx <= WIDTH; dx++) {
            for (int dy = 0; dy <= HEIGHT + 1; dy++) {
                BlockPos pos = center.offset(dx, dy, -1);
                world.setBlock(pos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                builtBlocks.add(pos);
            }
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Teleport player to start of corridor
        Vec3 spawnPos = new Vec3(
                center.getX() + 0.5,
                center.getY() + 1,
                center.getZ() + 5.5
        );
        TeleportTransition transition = new TeleportTransition(
                world, spawnPos, Vec3.ZERO, 0.0f, 0.0f, TeleportTransition.DO_NOTHING
        );
        player.teleport(transition);

        // Spawn Herobrine at the FAR end of the corridor, staring
        Vec3 heroPos = new Vec3(
                center.getX() + 0.5,
                center.getY() + 1,
                center.getZ() + CORRIDOR_LENGTH - 2 + 0.5
        );
        HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
        // 600 ticks, 100 past this scenario's own length.
        HerobrineManager.setLifetime(getMaxDuration() + 100);
        // He vanishes when the player gets close.
        HerobrineManager.setVanishDistance(3);

        // Dark ambiance
        world.playSound(null, center.getX(), center.getY(), center.getZ(),
                SoundEvents.AMBIENT_CAVE.value(),
                SoundSource.AMBIENT, 1.0f, 0.2f);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        // Collapse behind the player.
        // The collapse begins after 1.5 seconds and then advances every 0.5s.
        if (ticksElapsed > 30 && ticksElapsed % 10 == 0) {
            // The collapse front advances linearly from the start of the corridor.
            if (collapseProgress < CORRIDOR_LENGTH) {
                int z = collapseProgress;
                // Collapse: fill the corridor slice at this z with rubble
                for (int dx = -WIDTH + 1; dx <= WIDTH - 1; dx++) {
                    for (int dy = 1; dy <= HEIGHT; dy++) {
                        BlockPos pos = center.offset(dx, dy, z);
                        world.setBlock(pos, Blocks.COBBLESTONE.defaultBlockState(), 3);
                    }
                }

                // Play collapse sound
                world.playSound(null, center.getX(), center.getY() + 1, center.getZ() + z,
                        SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.0f, 0.5f);
                world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        center.getX(), center.getY() + 2, center.getZ() + z,
                        15, 1.0, 0.5, 0.5, 0.05);

                collapseProgress++;

                // If the collapse reached the player, deal damage
                int playerZ = (int) (player.getZ() - center.getZ());
                if (playerZ <= collapseProgress + 1) {
                    // 6 damage per advance, every 10 ticks, while the player stays in reach.
                    player.hurt(world.damageSources().cramming(), 6.0f);
                }
            }
        }

        // Torches just ahead of the collapse front go out.
        if (ticksElapsed % 10 == 0) {
            // Only the left torch is put out this way. For example, at tick 0 collapseProgress is
            // still 0, so the torch at z 4 goes out before any rubble falls.
            int torchZ = collapseProgress + 4;
            // This runs every 10 ticks, right after any advance of the front, so every progress
            // value is seen and each left torch from z 4 to z 48 is checked.
            if (torchZ < CORRIDOR_LENGTH && torchZ % 4 == 0) {
                BlockPos torchPos = center.offset(-WIDTH + 1, 2, torchZ);
                // Checking the block keeps a repeated torchZ from replaying the smoke.
                if (world.getBlockState(torchPos).is(Blocks.REDSTONE_WALL_TORCH)) {
                    world.setBlock(torchPos, Blocks.AIR.defaultBlockState(), 3);
                    world.sendParticles(ParticleTypes.SMOKE,
                            torchPos.getX() + 0.5, torchPos.getY() + 0.5, torchPos.getZ() + 0.5,
                            5, 0.1, 0.1, 0.1, 0.01);
                }
            }
        }

        // Heartbeat sound to indicate danger.
        if (ticksElapsed % 30 == 0 && collapseProgress > CORRIDOR_LENGTH / 3) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.7f, 0.8f);
        }

        // Ash particles drifting around the player.
        if (ticksElapsed % 5 == 0) {
            world.sendParticles(ParticleTypes.ASH,
                    player.getX(), player.getY() + 1.5, player.getZ(),
                    5, 1.0, 0.5, 1.0, 0.01);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 500; // 25 seconds
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Fill the corridor with air.
        // Cleared without neighbour updates, so nothing resting on a cleared block breaks and
        // drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // Also ensure everything in the corridor area is air (any collapse debris).
        for (int z = 0; z <= CORRIDOR_LENGTH; z++) {
            for (int dx = -WIDTH; dx <= WIDTH; dx++) {
                for (int dy = 0; dy <= HEIGHT + 1; dy++) {
                    BlockPos pos = center.offset(dx, dy, z);
                    if (!world.getBlockState(pos).isAir()) {
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }

        builtBlocks.clear();
    }
}
