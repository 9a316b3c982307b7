package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's Item: an item kind, known by its id.
 */
public record Item(String id) {

    @Override
    public String toString() { return "minecraft:" + id; }
}
