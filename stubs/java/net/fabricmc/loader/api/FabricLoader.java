package net.fabricmc.loader.api;

import java.nio.file.Path;

/**
 * Stand-in for Fabric Loader's FabricLoader: where the game runs and where mods keep their
 * config. The stand-in server sets the game folder when it is made.
 */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    /** The {@code config} folder inside the game folder. */
    public Path getConfigDir() { return gameDir.resolve("config"); }

    /** Set by the host when a server is made in a run folder. */
    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }
}
