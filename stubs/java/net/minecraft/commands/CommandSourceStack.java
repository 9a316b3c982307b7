package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's CommandSourceStack: who runs a command, with which rights, and where
 * its feedback goes.
 */
public class CommandSourceStack {

    private final CommandSource source;
    private final Entity entity;
    private final PermissionSet permissions;
    private final MinecraftServer server;
    private final String textName;

    public CommandSourceStack(CommandSource source, Entity entity, PermissionSet permissions,
                              MinecraftServer server, String textName) {
        this.source = source;
        this.entity = entity;
        this.permissions = permissions;
        this.server = server;
        this.textName = textName;
    }

    public PermissionSet permissions() { return permissions; }

    public MinecraftServer getServer() { return server; }

    /** The entity running the command, or null for the console. */
    public Entity getEntity() { return entity; }

    /**
     * Sends feedback to the source. Broadcast feedback from a player is also written to the
     * console, as the game tells admins.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        source.sendSystemMessage(text);
        if (broadcastToAdmins && source != server) server.sendToConsole("[" + textName + ": " + text.getString() + "]");
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(message);
    }
}
