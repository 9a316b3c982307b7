package net.minecraft.world.effect;

/**
 * Stand-in for Minecraft's MobEffect: a status effect kind, known by its id.
 */
public record MobEffect(String id) {

    @Override
    public String toString() { return "minecraft:" + id; }
}
