package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's CommandSource: where command feedback goes.
 */
public interface CommandSource {

    void sendSystemMessage(Component message);
}
