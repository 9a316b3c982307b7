package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Villager: a mob of that kind.
 */
public class Villager extends Mob {

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }
}
