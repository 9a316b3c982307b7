package com.g280.hreturn.events;

import com.g280.hreturn.HerobrineManager;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Shows a staring Herobrine behind or beside the player for a few seconds, then lets it vanish.
 */
public class BriefGlimpseEvent implements ParanormalEvent {

    @Override
    public String getId() {
        return "brief_glimpse";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return 12;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        // Can only trigger if Herobrine isn't already around
        return !HerobrineManager.hasActiveHerobrine() && intensity >= 2;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Spawn behind or to the side and stare
        // Taken from the yaw alone, so the rotated offset stays level with the player and keeps
        // its length when he looks straight up or down.
        Vec3 horizontal = Vec3.directionFromRotation(0, player.getYRot());

        // Pick a direction that's behind or to the side
        // 50% behind, 25% left, 25% right
        double angleDeg;
        // Angles are measured from the look direction: 150-210 is centred on 180, directly behind,
        // while 70-110 and 250-290 are the two sides.
        if (rng.nextBoolean()) {
            angleDeg = 150 + rng.nextDouble() * 60;  // Behind-ish
        } else {
            angleDeg = rng.nextBoolean() ? 70 + rng.nextDouble() * 40 : 250 + rng.nextDouble() * 40;  // Sides
        }

        double angle = Math.toRadians(angleDeg);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Rotates the horizontal look vector by the angle in the x/z plane; at 180 degrees cos is
        // -1 and sin is 0, giving the reverse of the look direction.
        double dx = horizontal.x * cos - horizontal.z * sin;
        double dz = horizontal.x * sin + horizontal.z * cos;

        double distance = 10 + rng.nextDouble() * 8;  // 10-18 blocks
        Vec3 spawnPos = new Vec3(
                player.getX() + dx * distance,
                player.getY(),
                player.getZ() + dz * distance
        );

        // Find ground in the column of that spot; if it is not open ground, the event does nothing.
        int gx = Mth.floor(spawnPos.x);
        int gz = Mth.floor(spawnPos.z);
        int gy = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz);
        if (!world.getBlockState(new BlockPos(gx, gy - 1, gz)).blocksMotion()
                || !world.getBlockState(new BlockPos(gx, gy, gz)).isAir()
                || !world.getBlockState(new BlockPos(gx, gy + 1, gz)).isAir()) return;
        Vec3 groundPos = new Vec3(gx + 0.5, gy, gz + 0.5);

        // Spawn and make him stare
        Mannequin mannequin = HerobrineManager.spawnHerobrineStaring(world, groundPos, player);
        // A failed spawn returns before the lifetime and vanish distance are set.
        if (mannequin == null) return;

        // Set short lifetime (2-5 seconds for a brief glimpse)
        int lifetime = 40 + rng.nextInt(60);  // 40-99 ticks = 2-5 seconds
        HerobrineManager.setLifetime(lifetime);
        HerobrineManager.setVanishDistance(6);  // Very close distance to vanish (so it disappears quickly if you approach)

        // Add psychological effects
        if (intensity >= 6) {
            // Darkness and a creepy sound at the spawn location
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0, false, false));
            // With a null player the sound goes to every nearby player, including this one.
            world.playSound(null, groundPos.x, groundPos.y, groundPos.z,
                    SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 0.3f, 0.4f);
        }

        // Particles at spawn location
        world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                groundPos.x, groundPos.y + 0.5, groundPos.z,
                5, 0.2, 0.3, 0.2, 0.01);
    }
}
