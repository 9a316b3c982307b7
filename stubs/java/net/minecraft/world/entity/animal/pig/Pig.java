package net.minecraft.world.entity.animal.pig;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Pig: a mob of that kind.
 */
public class Pig extends Mob {

    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
    }
}
