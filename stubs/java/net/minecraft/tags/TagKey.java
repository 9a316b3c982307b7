package net.minecraft.tags;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's TagKey: the name of a tag of registry values.
 */
public record TagKey<T>(Identifier location) {
}
