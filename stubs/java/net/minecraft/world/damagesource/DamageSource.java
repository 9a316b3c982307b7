package net.minecraft.world.damagesource;

/**
 * Stand-in for Minecraft's DamageSource: the kind of a hit, by its damage type id.
 */
public record DamageSource(String type, boolean bypassesInvulnerability) {

    @Override
    public String toString() { return "DamageSource (" + type + ")"; }
}
