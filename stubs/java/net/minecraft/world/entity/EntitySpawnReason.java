package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's EntitySpawnReason: why an entity was made.
 */
public enum EntitySpawnReason {
    NATURAL, COMMAND, MOB_SUMMONED, TRIGGERED
}
