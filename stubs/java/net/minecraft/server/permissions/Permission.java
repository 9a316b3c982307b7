package net.minecraft.server.permissions;

/**
 * Stand-in for Minecraft's Permission: a named right, granted from an operator level up.
 */
public record Permission(String id, int level) {
}
