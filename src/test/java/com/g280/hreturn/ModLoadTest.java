/*
 * Checks, after the server from HostTestBase has started, that loading the mod registered its
 * haunting events, nightmare scenarios, the herobrine command, the nightmare dimension and the
 * woven hurt handler; it relies on Launcher.loadMod running before startup.
 */
package com.g280.hreturn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g280.hreturn.nightmare.NightmareManager;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/**
 * Job 1: the host reads {@code fabric.mod.json}, calls {@code Hreturn.onInitialize()} and weaves
 * {@code hreturn.mixins.json}.
 */
class ModLoadTest extends HostTestBase {

    @Test
    void modLoadsThroughItsEntrypointWithEventsScenariosCommandsAndMixin() {
        assertEquals(19, HauntingEngine.getEventIds().size());
        // 18 matches the chain listed in NightmareTest.IDS, so both change together.
        assertEquals(18, NightmareManager.getScenarioList().size());
        assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("herobrine"));
        // getLevel gives null for an unloaded dimension.
        assertNotNull(server.getLevel(NightmareManager.NIGHTMARE_DIMENSION), "the mod's data adds hreturn:nightmare");
        // Woven by Mixin: the class holding hurtServer carries the mixin's handler.
        assertTrue(java.util.Arrays.stream(net.minecraft.world.entity.LivingEntity.class.getDeclaredMethods())
                .anyMatch(m -> m.getName().contains("herobrineHurt")));
        // steve() looks him up by name, proving startServer joined him.
        assertInstanceOf(ServerPlayer.class, steve());
    }
}
