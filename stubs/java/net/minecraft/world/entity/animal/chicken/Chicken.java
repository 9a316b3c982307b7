package net.minecraft.world.entity.animal.chicken;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Chicken: a mob of that kind.
 */
public class Chicken extends Mob {

    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
    }
}
