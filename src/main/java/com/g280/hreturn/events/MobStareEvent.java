package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/**
 * Makes nearby mobs stop and stare at the player.
 * Mobs freeze their path and look directly at the player.
 */
public class MobStareEvent implements ParanormalEvent {

    @Override
    public String getId() {
        return "mob_stare";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return 7;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (intensity < 2) return false;
        // Need at least 2 nearby mobs
        AABB area = player.getBoundingBox().inflate(20);
        List<Mob> mobs = world.getEntitiesOfClass(Mob.class, area);
        return mobs.size() >= 2;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        double radius = 15 + intensity * 2;
        // Inflating the bounding box gives a box, not a sphere, so corner mobs beyond the radius
        // are included.
        AABB area = player.getBoundingBox().inflate(radius);
        List<Mob> mobs = world.getEntitiesOfClass(Mob.class, area);
        if (mobs.isEmpty()) return;

        int affected = 0;
        for (Mob mob : mobs) {
            // Make the mob turn toward the player
            mob.getLookControl().setLookAt(player, 360f, 90f);
            mob.lookAt(player, 360f, 90f);

            // Freeze path navigation
            mob.getNavigation().stop();

            affected++;
        }

        // Enderman stare sound for dramatic effect
        if (intensity >= 4) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 0.3f, 0.2f);
        }

        Hreturn.LOGGER.debug("Mob stare: {} mobs now staring at {}", affected, player.getName().getString());
    }
}
