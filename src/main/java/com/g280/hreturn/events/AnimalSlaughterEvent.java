/*
 * Kills one or two cows, pigs, sheep or chickens near a player and leaves smoke and soul particles
 * where each one died. canExecute requires intensity of at least 5 and at least one such animal
 * within 25 blocks. execute repeats the same search with isFarmAnimal as the filter instead of
 * relying on canExecute, and returns quietly if nothing is found. The weight is the same for every
 * player and intensity.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.phys.AABB;

public class AnimalSlaughterEvent implements ParanormalEvent {

    @Override
    public String getId() {
        return "animal_slaughter";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return 4;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (intensity < 5) return false;

        // Need animals to slaughter
        AABB area = player.getBoundingBox().inflate(25);
        // inflate(25) grows the player's box by 25 blocks on every side, so the search reaches 25
        // blocks past the player's edges.
        return !world.getEntitiesOfClass(LivingEntity.class, area, this::isFarmAnimal).isEmpty();
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        AABB area = player.getBoundingBox().inflate(25);
        // Copied into a mutable list so that each picked animal can be removed before the next
        // pick.
        List<LivingEntity> animals = new ArrayList<>(
                world.getEntitiesOfClass(LivingEntity.class, area, this::isFarmAnimal));

        if (animals.isEmpty()) return;

        // Slaughter 1 animal, or 2 at high intensity
        int toKill = Math.min(animals.size(), 1 + (intensity >= 8 ? 1 : 0));

        for (int i = 0; i < toKill; i++) {
            LivingEntity animal = animals.get(rng.nextInt(animals.size()));
            // Removing the pick stops the second pass from choosing an animal that was already
            // killed.
            animals.remove(animal);

            // The position is read before the kill so that the particles appear where the animal
            // stood.
            double x = animal.getX();
            double y = animal.getY();
            double z = animal.getZ();

            animal.kill(world);

            // Creepy death particles
            world.sendParticles(ParticleTypes.SMOKE, x, y + 0.5, z, 10, 0.3, 0.3, 0.3, 0.02);
            world.sendParticles(ParticleTypes.SOUL, x, y + 0.3, z, 5, 0.2, 0.2, 0.2, 0.01);
        }

        // toKill equals the number killed, because the loop runs exactly toKill times.
        Hreturn.LOGGER.debug("Slaughtered {} animals near {}", toKill, player.blockPosition());
    }

    private boolean isFarmAnimal(LivingEntity entity) {
        // instanceof also matches any subclass of these four types.
        return entity instanceof Cow || entity instanceof Pig || 
               entity instanceof Sheep || entity instanceof Chicken;
    }
}
