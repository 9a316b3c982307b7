package net.minecraft.core;

/**
 * Stand-in for Minecraft's Registry: only used as the type of registry keys here.
 */
public interface Registry<T> {
}
