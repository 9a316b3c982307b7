package com.g280.hreturn.events;

import com.g280.hreturn.HerobrineManager;
import com.g280.hreturn.HreturnConfig;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.phys.Vec3;

/**
 * Quick Herobrine appearance directly behind the player.
 * Spawns very close (4-7 blocks) for a short duration.
 */
public class HerobrineBehindYouEvent implements ParanormalEvent {

    @Override public String getId() { return "behind_you"; }
    /**
     * Weight rises from 5 to 8 once intensity reaches 6.
     */
    @Override public int getWeight(ServerPlayer player, int intensity) { return intensity >= 6 ? 8 : 5; }
    @Override public boolean canExecute(ServerPlayer player, ServerLevel level, int intensity) {
        if (!HreturnConfig.get().behindYouEnabled) return false;
        // Only one Herobrine may be active at a time.
        return !HerobrineManager.hasActiveHerobrine() && intensity >= 4;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Position behind the player, from the yaw alone so looking straight up or down still
        // gives a direction
        Vec3 horizontal = Vec3.directionFromRotation(0, player.getYRot());
        double distance = 4.0 + rng.nextDouble() * 3.0; // 4-7 blocks behind

        double bx = player.getX() - horizontal.x * distance;
        double bz = player.getZ() - horizontal.z * distance;

        // Find valid position near player
        Vec3 behindPos = HerobrineManager.findSpawnPositionNear(world, player,
                (int) distance - 1, (int) distance + 2);
        // If no spot is found, the fallback is the point straight behind the player at the
        // player's Y.
        if (behindPos == null) {
            behindPos = new Vec3(bx, player.getY(), bz);
        }

        // Quick, faint sound — barely perceptible
        world.playSound(null, bx, player.getY() + 1, bz,
                SoundEvents.PLAYER_BREATH, SoundSource.HOSTILE, 0.12f, 0.4f);

        Mannequin mannequin = HerobrineManager.spawnHerobrineStaring(world, behindPos, player);
        // On a failed spawn, no lifetime, particles or stare sound follow.
        if (mannequin == null) return;

        // Force very short lifetime
        int lifetime = 20 + rng.nextInt(40); // 1-3 seconds
        HerobrineManager.setLifetime(lifetime);
        HerobrineManager.setVanishDistance(3);

        // Faint soul particle
        world.sendParticles(ParticleTypes.SOUL,
                behindPos.x, behindPos.y + 0.3, behindPos.z,
                3, 0.1, 0.2, 0.1, 0.005);

        // At higher intensity, a faint enderman stare sound
        if (intensity >= 7) {
            world.playSound(null, behindPos.x, behindPos.y, behindPos.z,
                    SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 0.1f, 0.3f);
        }
    }
}
