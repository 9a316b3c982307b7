/*
 * Builds a sealed obsidian box lit by four redstone torches, then during the run spawns a staring
 * Herobrine near a random corner, floods the interior with lava one layer at a time, and plays
 * particles and sounds; cleanup clears the box afterwards. build records every shell and interior
 * position in builtBlocks and resets lavaLevel, which tick then raises from 0 to at most 4. The
 * lava layers are never recorded, so cleanup sweeps the interior in a separate pass. start grants
 * fire resistance long enough to cover the whole run, so the rising lava does not burn the player.
 */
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
 * Scenario: Herobrine's Chamber — a lonely obsidian room with rising lava and a staring Herobrine.
 */
public class HerobrineChamberNightmare implements NightmareScenario {

    /**
     * The interior spans offsets -4 to 4, a 9 by 9 floor, and the walls stand at offsets ±5.
     */
    private static final int ROOM_SIZE = 4; // interior radius
    /**
     * The interior is air from dy 1 to dy 6, with the floor at dy 0 and the roof at dy 7.
     */
    private static final int ROOM_HEIGHT = 6;

    private final List<BlockPos> builtBlocks = new ArrayList<>();
    /**
     * Number of lava layers placed so far, from 0 to 4; layer n fills dy = n across the 9 by 9
     * interior.
     */
    private int lavaLevel = 0;

    @Override
    public String getId() {
        return "herobrine_chamber";
    }

    @Override
    public String getDisplayName() {
        return "Herobrine's Chamber";
    }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        builtBlocks.clear();
        lavaLevel = 0;

        // Build obsidian room (hollow, 11x11x8 including walls)
        for (int dx = -ROOM_SIZE - 1; dx <= ROOM_SIZE + 1; dx++) {
            for (int dz = -ROOM_SIZE - 1; dz <= ROOM_SIZE + 1; dz++) {
                for (int dy = 0; dy <= ROOM_HEIGHT + 1; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    // A cell is shell when it lies on an outer x or z face, or on the floor or
                    // roof layer. All 11 × 11 × 8 = 968 cells go into builtBlocks, the interior
                    // air included.
                    boolean isWall = Math.abs(dx) == ROOM_SIZE + 1 || Math.abs(dz) == ROOM_SIZE + 1
                            || dy == 0 || dy == ROOM_HEIGHT + 1;
                    if (isWall) {
                        world.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
                    } else {
                        // Clear interior
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                    builtBlocks.add(pos);
                }
            }
        }

        // Add some redstone torches for ambient lighting
        BlockPos[] corners = {
            center.offset(-ROOM_SIZE, 2, -ROOM_SIZE),
            center.offset(ROOM_SIZE, 2, -ROOM_SIZE),
            center.offset(-ROOM_SIZE, 2, ROOM_SIZE),
            center.offset(ROOM_SIZE, 2, ROOM_SIZE)
        };
        // Placed after the room loop, which would otherwise overwrite them with air. Lava reaches
        // their height (dy 2) on the second rise. There is air below them, so each hangs on the
        // x wall beside it, facing into the room.
        for (BlockPos corner : corners) {
            Direction facing = corner.getX() < center.getX() ? Direction.EAST : Direction.WEST;
            world.setBlock(corner, Blocks.REDSTONE_WALL_TORCH.defaultBlockState()
                    .setValue(WallTorchBlock.FACING, facing), Block.UPDATE_ALL);
            builtBlocks.add(corner);
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // The duration is 400 + 50 = 450 ticks, longer than the 400-tick run, so lava placed from
        // tick 80 on does not burn the player while the scenario lasts.
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 
                getMaxDuration() + 50, 0, false, false));
        world.playSound(null, center.getX(), center.getY(), center.getZ(),
                SoundEvents.WARDEN_AMBIENT, SoundSource.HOSTILE, 0.8f, 0.3f);
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0, false, false));
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Spawn Herobrine staring from a random corner every 3 seconds
        if (ticksElapsed % 60 == 30) {
            // Sightings come on ticks 30, 90, 150 and so on up to 390, seven within the 400-tick
            // run.
            if (HerobrineManager.hasActiveHerobrine()) {
                HerobrineManager.vanish(world.getServer());
            }
            // Each axis picks -3 or 3, so Herobrine stands one block diagonally inside a torch
            // corner at ±4; for example, true then false gives (-3, 3). Standing at dy 1, the
            // figure is in the lava layer from tick 80 on.
            int cx = rng.nextBoolean() ? -ROOM_SIZE + 1 : ROOM_SIZE - 1;
            int cz = rng.nextBoolean() ? -ROOM_SIZE + 1 : ROOM_SIZE - 1;
            Vec3 cornerPos = new Vec3(center.getX() + cx + 0.5, center.getY() + 1, center.getZ() + cz + 0.5);

            HerobrineManager.spawnHerobrineStaring(world, cornerPos, player);
            // A lifetime of 55 is shorter than the 60-tick gap between sightings.
            HerobrineManager.setLifetime(55);
            HerobrineManager.setVanishDistance(2);

            // Add darkness effect when corner stare appears
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 20, 0, false, false));
            world.playSound(null, cornerPos.x, cornerPos.y, cornerPos.z,
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.7f, 0.3f);
        }

        // Lava rise every 4 seconds after 2s delay, max 4 blocks
        if (ticksElapsed > 40 && ticksElapsed % 80 == 0 && lavaLevel < 4) {
            // Rises fall on ticks 80, 160, 240 and 320 and fill layers dy 1 to 4. The > 40 test
            // only rules out tick 0, and lavaLevel < 4 stops any further layer after tick 320.
            lavaLevel++;
            int y = center.getY() + lavaLevel;
            for (int dx = -ROOM_SIZE; dx <= ROOM_SIZE; dx++) {
                for (int dz = -ROOM_SIZE; dz <= ROOM_SIZE; dz++) {
                    BlockPos pos = new BlockPos(center.getX() + dx, y, center.getZ() + dz);
                    world.setBlock(pos, Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
            world.playSound(null, center.getX(), y, center.getZ(),
                    SoundEvents.LAVA_AMBIENT, SoundSource.BLOCKS, 1.0f, 1.0f);
        }

        // Ambient soul fire particles every 0.5s
        if (ticksElapsed % 10 == 0) {
            // The horizontal spread is scaled from ROOM_SIZE, 2.8 blocks for the flames and 2.0
            // for the smoke, so it follows the room width if ROOM_SIZE changes.
            world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    center.getX(), center.getY() + 2, center.getZ(),
                    8, ROOM_SIZE * 0.7, 1.5, ROOM_SIZE * 0.7, 0.01);
            world.sendParticles(ParticleTypes.SMOKE,
                    center.getX(), center.getY() + 1, center.getZ(),
                    10, ROOM_SIZE * 0.5, 0.5, ROOM_SIZE * 0.5, 0.02);
        }

        // Heartbeat-like sound
        if (ticksElapsed % 100 == 50) {
            // The heartbeat plays at the player's position on ticks 50, 150, 250 and 350.
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.6f, 0.5f);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 400; // 20 seconds
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Cleared without neighbour updates, so nothing resting on a cleared block breaks and
        // drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // Also clean up lava
        for (int dx = -ROOM_SIZE; dx <= ROOM_SIZE; dx++) {
            for (int dz = -ROOM_SIZE; dz <= ROOM_SIZE; dz++) {
                for (int dy = 1; dy <= ROOM_HEIGHT; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    // The lava layers were never added to builtBlocks. This pass sets anything in
                    // the interior, dy 1 to 6, that is still not air back to air, this time with
                    // full updates.
                    if (!world.getBlockState(pos).isAir()) {
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
        builtBlocks.clear();
    }
}
