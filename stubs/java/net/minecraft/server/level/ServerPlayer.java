package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.portal.TeleportTransition;

/**
 * Stand-in for Minecraft's ServerPlayer: a connected player with a name, an offline-mode UUID,
 * the messages it has been sent, its permission level and its level. A player who dies respawns
 * at once (the stand-in for a client pressing Respawn).
 */
public class ServerPlayer extends LivingEntity implements CommandSource {

    private final MinecraftServer server;
    private final String name;
    private final List<Component> messages = new ArrayList<>();
    private int permissionLevel;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(EntityType.PLAYER, level);
        this.server = server;
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    @Override
    public Component getName() { return Component.literal(name); }

    public MinecraftServer getServer() { return server; }

    // ── Messages and permissions ─────────────────────────

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
        server.sendToConsole("[to " + name + "] " + message.getString());
    }

    /** Every message this player has been sent, oldest first. */
    public List<Component> getMessages() { return messages; }

    public void setPermissionLevel(int level) { permissionLevel = level; }

    /** A command source for what this player types. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, PermissionSet.ofLevel(permissionLevel), server, name);
    }

    // ── Movement, sleep and death ────────────────────────

    /** Moves the player, across levels when the transition names another one. */
    public ServerPlayer teleport(TeleportTransition transition) {
        ServerLevel target = transition.newLevel();
        if (target != level()) {
            level().removeEntity(this);
            target.addPlayer(this);
        }
        setPos(transition.position().x, transition.position().y, transition.position().z);
        setYRot(transition.yRot());
        setXRot(transition.xRot());
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    /** Gets out of bed. */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        stopSleeping();
    }

    @Override
    protected void die(DamageSource source) {
        server.getPlayerList().respawn(this, false);
    }

    /** Copies what a player keeps through death into its respawned self. */
    public void restoreFrom(ServerPlayer old) {
        messages.addAll(old.messages);
        permissionLevel = old.permissionLevel;
    }
}
