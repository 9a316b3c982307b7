package net.minecraft.commands;

/**
 * Stand-in for Minecraft's CommandBuildContext: the registry access handed to command builders.
 * The stand-in registries are static, so it carries nothing.
 */
public final class CommandBuildContext {
}
