package net.minecraft.core.component;

/**
 * Stand-in for Minecraft's DataComponentType: the key of a typed item component.
 */
public record DataComponentType<T>(String id) {
}
