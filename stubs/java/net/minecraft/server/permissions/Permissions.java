package net.minecraft.server.permissions;

/**
 * Stand-in for Minecraft's Permissions: the command rights by operator level.
 */
public final class Permissions {

    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands.gamemaster", 2);
    public static final Permission COMMANDS_ADMIN = new Permission("commands.admin", 3);
    public static final Permission COMMANDS_OWNER = new Permission("commands.owner", 4);

    private Permissions() {}
}
