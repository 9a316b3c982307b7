package net.minecraft.world.entity.animal.cow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Cow: a mob of that kind.
 */
public class Cow extends Mob {

    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
