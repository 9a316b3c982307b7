package net.minecraft.server.permissions;

/**
 * Stand-in for Minecraft's PermissionSet: the rights a command source holds.
 */
public interface PermissionSet {

    boolean hasPermission(Permission permission);

    /** The rights of an operator level (0 for a player who is not op, 4 for the console). */
    static PermissionSet ofLevel(int level) {
        return permission -> level >= permission.level();
    }
}
