package com.g280.hreturn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/**
 * Job 9: {@code herobrine shrine [player]} builds a shrine; a shrine built by hand is found by the
 * scan every 200 ticks around each player (on a 2-block grid from the player's block) and starts
 * or raises the haunting of the players near it, once per shrine.
 */
class ShrineTest extends HostTestBase {

    private static final String AWAKEN = "You feel a dark presence awaken...";

    @Test
    void shrineCommandBuildsTheColumnAndTorchesFiveBlocksAhead() {
        assertEquals(1, run("herobrine shrine Steve"));
        assertEquals("Herobrine shrine generated at 0, 64, 5", lastLine());
        Block[] column = {Blocks.GOLD_BLOCK, Blocks.GOLD_BLOCK, Blocks.NETHERRACK, Blocks.FIRE};
        for (int i = 0; i < 4; i++) assertTrue(block(overworld(), 0, 64 + i, 5).is(column[i]), "level " + i);
        for (int[] side : new int[][] {{0, 4}, {0, 6}, {1, 5}, {-1, 5}}) {
            assertTrue(block(overworld(), side[0], 64, side[1]).is(Blocks.REDSTONE_TORCH));
        }
    }

    /**
     * Activator: darkness, message, haunted at 3 (then +3, capped at 10); a player within 30
     * blocks at 2 (then +2); one beyond 50 untouched; each shrine only once.
     */
    @Test
    void scanActivatesAHandBuiltShrineOnceForThePlayersNearIt() {
        ServerPlayer alex = server.getPlayerList().join("Alex");
        alex.teleportTo(10.5, 64, 6.5);
        ServerPlayer bob = server.getPlayerList().join("Bob");
        bob.teleportTo(60.5, 64, 0.5);
        build(0, 6, 4);
        tick(200);
        assertTrue(steve().hasEffect(MobEffects.DARKNESS));
        assertTrue(steve().getMessages().stream().anyMatch(m -> m.getString().contains(AWAKEN)));
        assertTrue(alex.hasEffect(MobEffects.DARKNESS));
        assertEquals(3, HauntingEngine.getIntensity(steve().getUUID()));
        assertEquals(2, HauntingEngine.getIntensity(alex.getUUID()));
        assertFalse(HauntingEngine.isHaunted(bob.getUUID()));
        assertFalse(bob.hasEffect(MobEffects.DARKNESS));
        assertTrue(bob.getMessages().isEmpty());

        tick(200);
        assertEquals(3, HauntingEngine.getIntensity(steve().getUUID()), "the same shrine again");
        assertEquals(2, HauntingEngine.getIntensity(alex.getUUID()));

        run("herobrine intensity Steve 8");
        build(0, -6, 4);
        tick(200);
        assertEquals(10, HauntingEngine.getIntensity(steve().getUUID()));
        assertEquals(4, HauntingEngine.getIntensity(alex.getUUID()));
    }

    /** Three torches are not a shrine; the fourth completes it. */
    @Test
    void shrineNeedsAllFourTorches() {
        build(2, 6, 3);
        tick(400);
        assertFalse(HauntingEngine.isHaunted(steve().getUUID()));
        assertTrue(steve().getMessages().isEmpty());
        run("setblock 1 64 6 redstone_torch");
        tick(200);
        assertEquals(3, HauntingEngine.getIntensity(steve().getUUID()));
    }

    /** Builds by hand the column on (x, 64, z) and its first {@code torches} torches (N, S, E, W). */
    private void build(int x, int z, int torches) {
        String[] column = {"gold_block", "gold_block", "netherrack", "fire"};
        for (int i = 0; i < 4; i++) {
            assertEquals(1, run("setblock " + x + " " + (64 + i) + " " + z + " " + column[i]), lastLine());
        }
        int[][] sides = {{0, -1}, {0, 1}, {1, 0}, {-1, 0}};
        for (int i = 0; i < torches; i++) {
            assertEquals(1, run("setblock " + (x + sides[i][0]) + " 64 " + (z + sides[i][1]) + " redstone_torch"));
        }
    }
}
