package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's ModInitializer: the {@code main} entrypoint a mod names in its
 * {@code fabric.mod.json}, called once when the mod is loaded.
 */
@FunctionalInterface
public interface ModInitializer {

    void onInitialize();
}
