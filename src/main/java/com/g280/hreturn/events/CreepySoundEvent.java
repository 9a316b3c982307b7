/*
 * Plays one hostile or ambient sound at a random point 5 to 15 blocks around the player and up to
 * 3 blocks above or below. A single roll from 0 to 99 picks the sound through a chain of
 * thresholds. Higher intensity unlocks the earlier, rarer branches. When a branch's intensity
 * check fails, the same roll falls through to the later bands. Any intensity of at least 1 allows
 * the event.
 */
package com.g280.hreturn.events;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class CreepySoundEvent implements ParanormalEvent {

    @Override
    public String getId() {
        return "creepy_sound";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return 15;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        return intensity >= 1;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Generate position 5-15 blocks away in a random direction
        double dist = 5.0 + rng.nextDouble() * 10.0;
        // The angle is uniform over the full circle, and cos and sin scale it into a horizontal
        // offset of length dist.
        double angle = rng.nextDouble() * Math.PI * 2;
        double sx = player.getX() + Math.cos(angle) * dist;
        // The upper bound is exclusive, so the vertical offset is a whole number from -3 to 3.
        double sy = player.getY() + rng.nextInt(-3, 4);
        double sz = player.getZ() + Math.sin(angle) * dist;

        // Pick sound based on intensity
        int choice = rng.nextInt(100);

        // A roll of 30 at intensity 4 skips the first two branches and lands on the phantom, since
        // 30 < 45. At intensity 2 the same roll falls through to the ghast, because the phantom
        // branch needs intensity 3. Passing null as the excluded player means every nearby player
        // hears the sound, the target included.
        if (intensity >= 7 && choice < 10) {
            // Warden ambient (very high intensity)
            world.playSound(null, sx, sy, sz,
                    SoundEvents.WARDEN_AMBIENT, SoundSource.HOSTILE, 0.4f, 0.6f);
        } else if (intensity >= 5 && choice < 25) {
            // Enderman stare
            world.playSound(null, sx, sy, sz,
                    SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 0.3f, 0.5f);
        } else if (intensity >= 3 && choice < 45) {
            // Phantom ambient
            world.playSound(null, sx, sy, sz,
                    SoundEvents.PHANTOM_AMBIENT, SoundSource.HOSTILE, 0.4f, 0.7f);
        } else if (choice < 65) {
            // Ghast moan (low)
            world.playSound(null, sx, sy, sz,
                    SoundEvents.GHAST_AMBIENT, SoundSource.HOSTILE, 0.3f, 0.8f);
        } else if (choice < 80) {
            // Quiet, low enderman scream
            world.playSound(null, sx, sy, sz,
                    SoundEvents.ENDERMAN_SCREAM, SoundSource.HOSTILE, 0.15f, 0.4f);
        } else {
            // Cave ambience
            world.playSound(null, sx, sy, sz,
                    SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.7f, 0.8f);
        }
    }
}
