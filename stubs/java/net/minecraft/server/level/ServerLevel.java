package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's ServerLevel: a level on the server, with its players, its tick (time
 * and entities) and its sounds and particles. A sound reaches each player of the level within
 * earshot, and the console shows it as they hear it; the last sounds are kept so that they can be
 * looked at.
 */
public class ServerLevel extends Level {

    /** How many played sounds are remembered. */
    private static final int SOUND_MEMORY = 1024;

    /** One sound played in this level, at a server tick. */
    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z, int tick) {}

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final Deque<PlayedSound> sounds = new ArrayDeque<>();
    private long particles;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, boolean flat) {
        super(dimension, flat);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> players() { return players; }

    public DamageSources damageSources() { return damageSources; }

    /** Adds a player arriving in this level. */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        players.remove(entity);
    }

    /** Plays a sound to each player within 16 blocks, or 16 times the volume when it is above 1. */
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (sounds.size() == SOUND_MEMORY) sounds.removeFirst();
        sounds.addLast(new PlayedSound(sound, source, x, y, z, server.getTickCount()));
        double range = volume > 1 ? 16 * volume : 16;
        for (ServerPlayer player : players) {
            if (player != except && player.distanceToSqr(x, y, z) < range * range) {
                server.sendToConsole(String.format("[%s hears] %s at %.1f, %.1f, %.1f",
                        player.getName().getString(), sound, x, y, z));
            }
        }
    }

    /** The most recent sounds played here, oldest first. */
    public List<PlayedSound> recentSounds() { return List.copyOf(sounds); }

    /** Counts the particles; there is nobody to show them to. */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        particles += count;
        return players.size();
    }

    public long particleCount() { return particles; }

    /** One game tick: time passes and every entity ticks. */
    public void tick() {
        setDayTime(getDayTime() + 1);
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) entity.tick();
        }
    }
}
