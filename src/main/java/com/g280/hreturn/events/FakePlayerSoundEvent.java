/*
 * Plays one sound that mimics a player at a random point 5 to 15 blocks from the target and up to
 * 2 blocks above or below. The sound can be footsteps, gravel or wood breaking, a chest opening,
 * chain armor or breathing. The config flag and an intensity of at least 1 gate the event.
 * Intensity has no other effect on which sound plays. The roll from 0 to 99 splits into bands of
 * 30, 20, 15, 15, 10 and 10 percent in that order.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.HreturnConfig;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class FakePlayerSoundEvent implements ParanormalEvent {

    @Override
    public String getId() {
        return "fake_player_sound";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return 14;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (!HreturnConfig.get().fakePlayerSoundsEnabled) return false;
        return intensity >= 1;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Position 5-15 blocks away in a random direction, slightly above or below
        double dist = 5.0 + rng.nextDouble() * 10.0;
        double angle = rng.nextDouble() * Math.PI * 2;
        double sx = player.getX() + Math.cos(angle) * dist;
        // The upper bound is exclusive, so the vertical offset is a whole number from -2 to 2.
        double sy = player.getY() + rng.nextInt(-2, 3);
        double sz = player.getZ() + Math.sin(angle) * dist;

        int choice = rng.nextInt(100);

        // A roll of 55 misses the first two bands and plays the chest opening, since 55 < 65.
        if (choice < 30) {
            // Footsteps — series of soft step sounds at different positions
            int steps = 2 + rng.nextInt(4);
            for (int i = 0; i < steps; i++) {
                // Each step sits 0.8 blocks farther out along the same direction away from the
                // player. Four steps span 0 to 2.4 blocks past the base point.
                double offset = i * 0.8;
                double stepX = sx + Math.cos(angle) * offset;
                double stepZ = sz + Math.sin(angle) * offset;
                // Every step is queued in the same tick, so they are not spaced out in time.
                world.playSound(null, stepX, sy, stepZ,
                        SoundEvents.ZOMBIE_STEP, SoundSource.NEUTRAL,
                        0.15f, 1.1f + rng.nextFloat() * 0.2f);
            }
        } else if (choice < 50) {
            // Block breaking (like player mining)
            world.playSound(null, sx, sy, sz,
                    SoundEvents.GRAVEL_BREAK, SoundSource.BLOCKS,
                    0.5f, 0.9f + rng.nextFloat() * 0.2f);
        } else if (choice < 65) {
            // Chest opening
            world.playSound(null, sx, sy, sz,
                    SoundEvents.CHEST_OPEN, SoundSource.BLOCKS,
                    0.3f, 0.9f);
        } else if (choice < 80) {
            // Wood breaking
            world.playSound(null, sx, sy, sz,
                    SoundEvents.WOOD_BREAK, SoundSource.BLOCKS,
                    0.4f, 0.8f + rng.nextFloat() * 0.3f);
        } else if (choice < 90) {
            // Chain armor being equipped
            world.playSound(null, sx, sy, sz,
                    SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS,
                    0.2f, 0.9f);
        } else {
            // Breathing
            world.playSound(null, sx, sy, sz,
                    SoundEvents.PLAYER_BREATH, SoundSource.PLAYERS,
                    0.15f, 0.6f);
        }
    }
}
