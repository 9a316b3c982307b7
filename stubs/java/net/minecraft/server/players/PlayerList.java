package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's PlayerList: the players online, joining, leaving and respawning.
 * Players join and respawn at the overworld spawn, (0.5, 64, 0.5) facing +Z.
 */
public class PlayerList {

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getName().getString().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A player connects and appears at spawn. */
    public ServerPlayer join(String name) {
        ServerPlayer player = atSpawn(name);
        players.add(player);
        server.sendToConsole(name + " joined the game");
        return player;
    }

    /**
     * A player disconnects: Fabric's DISCONNECT fires while they are still in their level, then
     * they are off the player list and out of their level.
     */
    public void remove(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        players.remove(player);
        player.discard();
        server.sendToConsole(player.getName().getString() + " left the game");
    }

    /**
     * Replaces a dead player with a fresh one at spawn, as the game does after death, and fires
     * Fabric's AFTER_RESPAWN.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean alive) {
        old.discard();
        ServerPlayer fresh = atSpawn(old.getName().getString());
        fresh.restoreFrom(old);
        players.set(players.indexOf(old), fresh);
        server.sendToConsole(old.getName().getString() + " died and respawned");
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, alive);
        return fresh;
    }

    /** A new player in the overworld at spawn. */
    private ServerPlayer atSpawn(String name) {
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, name);
        player.snapTo(0.5, 64, 0.5, 0, 0);
        overworld.addPlayer(player);
        return player;
    }
}
