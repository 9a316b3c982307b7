package net.minecraft.server;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.HostCommands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's MinecraftServer (the host's part and no more): its levels, players,
 * commands and tick. The overworld is flat; one empty level is made for each
 * {@code data/<namespace>/dimension/<name>.json} on the class path. Fabric's lifecycle, tick and
 * command-registration events fire where the game fires them.
 */
public class MinecraftServer implements CommandSource {

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private Consumer<String> console = System.out::println;
    private Thread serverThread;
    private int tickCount;
    private volatile boolean running;

    /**
     * @param gameDir the run folder; the config folder lies inside it
     */
    public MinecraftServer(Path gameDir) {
        FabricLoader.getInstance().setGameDir(gameDir);
    }

    // ── Lifecycle ────────────────────────────────────────

    /** Creates the levels, fires the start events, builds the commands and lets players join. */
    public void start(List<String> playerNames) {
        serverThread = Thread.currentThread();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, true));
        for (Identifier id : dataDimensions()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            levels.put(key, new ServerLevel(this, key, false));
        }
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        commands = new Commands();
        HostCommands.register(commands.getDispatcher());
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext(),
                Commands.CommandSelection.DEDICATED);
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        for (String name : playerNames) playerList.join(name);
    }

    /** One game tick: every level ticks, then END_SERVER_TICK fires, then queued tasks run. */
    public void tickServer() {
        serverThread = Thread.currentThread();
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Fires the stop events; the players leave. */
    public void stopServer() {
        running = false;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (var player : new ArrayList<>(playerList.getPlayers())) playerList.remove(player);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** Asks the running server to stop after the current command. */
    public void halt() { running = false; }

    public boolean isRunning() { return running; }

    /** Runs a task on the server thread: at once when already on it, else at the end of the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else tasks.add(task);
    }

    public int getTickCount() { return tickCount; }

    // ── Levels, players, commands ────────────────────────

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    /** The console's command source, with full permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, PermissionSet.ofLevel(4), this, "Server");
    }

    /** Runs a line typed on the console. */
    public int runCommand(String line) {
        return commands.performPrefixedCommand(createCommandSourceStack(), line);
    }

    // ── Console ──────────────────────────────────────────

    @Override
    public void sendSystemMessage(Component message) { sendToConsole(message.getString()); }

    public void sendToConsole(String line) { console.accept(line); }

    /** Where console lines go (standard output unless changed). */
    public void setConsole(Consumer<String> console) { this.console = console; }

    /** The ids of the {@code data/<namespace>/dimension/<name>.json} files on the class path. */
    private static List<Identifier> dataDimensions() {
        List<Identifier> ids = new ArrayList<>();
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            for (URL root : Collections.list(roots)) {
                URI uri = root.toURI();
                FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                try (Stream<Path> files = Files.walk(Path.of(uri), 3)) {
                    files.map(Path::toString).map(s -> s.replace('\\', '/'))
                            .filter(s -> s.matches(".*/data/[^/]+/dimension/[^/]+\\.json"))
                            .forEach(s -> {
                                String[] parts = s.substring(s.lastIndexOf("/data/") + 6).split("/");
                                ids.add(Identifier.fromNamespaceAndPath(parts[0], parts[2].replace(".json", "")));
                            });
                } finally {
                    if (jar != null) jar.close();
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot list the data dimensions", e);
        }
        return ids;
    }
}
