package com.g280.hreturn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persistent configuration toggles for Herobrine behaviors.
 *
 * <p>Backed by {@code hreturn.json} in {@link FabricLoader}'s config directory.</p>
 */
public final class HreturnConfig {

    /** Toggle for cryptic books. */
    public boolean crypticBooksEnabled = false;

    /** Toggle for tunnels. */
    public boolean tunnelsEnabled = false;

    /** Toggle for random furnaces. */
    public boolean randomFurnacesEnabled = true;

    /** Toggle for fake player sounds. */
    public boolean fakePlayerSoundsEnabled = true;

    /** Toggle for the behind-you behavior. */
    public boolean behindYouEnabled = true;

    /**
     * Eager singleton. The field defaults apply until load copies values in.
     */
    private static final HreturnConfig INSTANCE = new HreturnConfig();
    private static Path configFile;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private HreturnConfig() {
    }

    /**
     * Returns the live config instance.
     *
     * @return singleton config object
     */
    public static HreturnConfig get() {
        return INSTANCE;
    }

    /**
     * Loads config from disk, creating defaults if the file doesn't exist yet.
     */
    public static void load() {
        // A missing file is created with the current values and nothing is read.
        configFile = FabricLoader.getInstance().getConfigDir().resolve("hreturn.json");
        if (!Files.exists(configFile)) {
            save();
            return;
        }
        try (Reader r = Files.newBufferedReader(configFile)) {
            // Gson returns null for an empty file. Keys missing from the JSON keep the defaults
            // set in the constructor.
            HreturnConfig loaded = GSON.fromJson(r, HreturnConfig.class);
            if (loaded != null) {
                // Fields are copied into the existing instance so references obtained from get()
                // stay valid.
                INSTANCE.crypticBooksEnabled = loaded.crypticBooksEnabled;
                INSTANCE.tunnelsEnabled = loaded.tunnelsEnabled;
                INSTANCE.randomFurnacesEnabled = loaded.randomFurnacesEnabled;
                INSTANCE.fakePlayerSoundsEnabled = loaded.fakePlayerSoundsEnabled;
                INSTANCE.behindYouEnabled = loaded.behindYouEnabled;
            }
            Hreturn.LOGGER.info("Loaded hreturn config from {}", configFile);
        } catch (IOException | JsonParseException e) {
            // On failure the in-memory values stay as they were and the file is left untouched.
            Hreturn.LOGGER.error("Failed to load hreturn config; using defaults", e);
        }
    }

    /**
     * Writes the current config state to disk.
     */
    public static void save() {
        // Lets save run before load has resolved the path.
        if (configFile == null) {
            configFile = FabricLoader.getInstance().getConfigDir().resolve("hreturn.json");
        }
        try {
            Files.createDirectories(configFile.getParent());
            try (Writer w = Files.newBufferedWriter(configFile)) {
                // Only instance fields are written, under their field names (e.g.
                // "crypticBooksEnabled"). These differ from the short keys used by snapshot and
                // setKey.
                GSON.toJson(INSTANCE, w);
            }
        } catch (IOException e) {
            // A failed write is only logged. The in-memory value is already changed.
            Hreturn.LOGGER.error("Failed to save hreturn config", e);
        }
    }

    /**
     * Returns a snapshot of all toggles.
     *
     * @return ordered map of toggle name -> enabled
     */
    public Map<String, Boolean> snapshot() {
        Map<String, Boolean> m = new LinkedHashMap<>();
        m.put("crypticBooks", crypticBooksEnabled);
        m.put("tunnels", tunnelsEnabled);
        m.put("randomFurnaces", randomFurnacesEnabled);
        m.put("fakePlayerSounds", fakePlayerSoundsEnabled);
        m.put("behindYou", behindYouEnabled);
        return m;
    }

    /**
     * Sets a toggle by name and persists immediately.
     *
     * @param key   toggle name (case-sensitive)
     * @param value new value
     * @return true if the key was recognized
     */
    public boolean setKey(String key, boolean value) {
        // Keys are matched exactly. An unknown key returns false without saving.
        switch (key) {
            case "crypticBooks" -> crypticBooksEnabled = value;
            case "tunnels" -> tunnelsEnabled = value;
            case "randomFurnaces" -> randomFurnacesEnabled = value;
            case "fakePlayerSounds" -> fakePlayerSoundsEnabled = value;
            case "behindYou" -> behindYouEnabled = value;
            default -> {
                return false;
            }
        }
        save();
        return true;
    }
}
