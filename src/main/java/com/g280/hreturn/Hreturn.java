package com.g280.hreturn;

import com.g280.hreturn.nightmare.NightmareManager;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main mod entry point for Hreturn, a Herobrine haunting mod for Fabric.
 *
 * <p>Initializes the haunting engine, the nightmare system and the commands.</p>
 */
public class Hreturn implements ModInitializer {

    /** Namespace used for registry and network identifiers. */
    public static final String MOD_ID = "hreturn";

    /** Logger for runtime diagnostics. */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Commands are registered last, after both systems have been initialized.
        LOGGER.info("Initializing Hreturn — Herobrine haunting system");

        // 1. Initialize haunting engine
        HauntingEngine.init();

        // 2. Initialize nightmare system
        NightmareManager.init();

        // 3. Command registration
        HerobrineCommands.register();

        LOGGER.info("Hreturn initialized. Use /herobrine to begin haunting.");
    }
}
