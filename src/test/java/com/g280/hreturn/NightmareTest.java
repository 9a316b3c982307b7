package com.g280.hreturn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g280.hreturn.nightmare.NightmareManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/**
 * Jobs 10 to 14: nightmares by command, waking up, the chain of all nightmares, sleeping while
 * haunted and dying in a nightmare; then the rules they rest on (a chain dropped when its player
 * leaves, a nightmare cancelled when its dimension is missing).
 */
class NightmareTest extends HostTestBase {

    /** The scenarios in registration (chain) order, with their durations in ticks. */
    static final String[] IDS = {"void_chasm", "herobrine_chamber", "endless_corridor", "burning_forest",
            "mirror_room", "falling_tower", "graveyard", "blood_library", "pendulum_pit", "sculk_abyss",
            "nether_prison", "frozen_catacomb", "clock_tower", "watchers", "backrooms", "corrupted_dimension",
            "corridor_of_candles", "last_villager"};
    static final int[] DURATIONS = {300, 400, 500, 350, 440, 400, 480, 420, 500, 600, 460, 480, 520, 500, 700,
            600, 600, 700};

    ServerLevel dream() {
        return level(NightmareManager.NIGHTMARE_DIMENSION);
    }

    /** Non-air blocks in a box around arena slot n (x 200 n, y 64, z 0) wide enough for every build. */
    int arenaBlocks(int slot) {
        int count = 0;
        for (int x = 200 * slot - 40; x <= 200 * slot + 40; x++) {
            for (int y = 44; y <= 104; y++) {
                for (int z = -30; z <= 60; z++) {
                    if (!dream().getBlockState(new BlockPos(x, y, z)).isAir()) count++;
                }
            }
        }
        return count;
    }

    /** The "Nightmare n/18" lines Steve was sent. */
    List<String> chainMessages() {
        return steve().getMessages().stream().map(Component::getString)
                .filter(s -> s.startsWith("§6[§eNightmare ")).toList();
    }

    void assertSteveAt(double x, double y, double z) {
        assertEquals(x, steve().getX(), 1e-9);
        assertEquals(y, steve().getY(), 1e-9);
        assertEquals(z, steve().getZ(), 1e-9);
    }

    // Job 10: every scenario pulls the player in after 70 ticks, builds, ticks, ends on time,
    // cleans its arena and puts the player back where he was.
    @Test
    void everyScenarioIsEnteredBuiltTickedEndedCleanedAndLeftWhereThePlayerWas() {
        steve().setInvulnerable(true);
        for (int slot = 0; slot < IDS.length; slot++) {
            String id = IDS[slot];
            run("tp Steve 7.5 64 -3.5");
            assertEquals(1, run("herobrine nightmare " + id + " Steve"), id);
            assertEquals("Nightmare '" + id + "' triggered for Steve", lastLine());
            tick(69);
            assertSame(overworld(), steve().level(), id);
            tick(1);
            assertSame(dream(), steve().level(), id + " pulls Steve in after 70 ticks");
            assertTrue(arenaBlocks(slot) > 0, id + " builds its arena at x " + 200 * slot);
            long particles = dream().particleCount();
            tick(DURATIONS[slot] - 1);
            assertSame(dream(), steve().level(), id + " lasts its whole duration");
            assertTrue(dream().particleCount() > particles, id + " ticks");
            tick(1);
            assertSame(overworld(), steve().level(), id + " ends after " + DURATIONS[slot] + " ticks");
            assertSteveAt(7.5, 64, -3.5);
            assertEquals(0, arenaBlocks(slot), id + " leaves no block in its arena");
        }
    }

    // Error paths: an unknown scenario, a player already in a nightmare, waking one who is not.
    @Test
    void nightmareCommandsRefuseUnknownScenarioPlayerAlreadyInOneAndWakingOneWhoIsNot() {
        steve().setInvulnerable(true);
        assertEquals(0, run("herobrine nightmare no_such_dream Steve"));
        assertEquals("Unknown nightmare scenario: no_such_dream", lastLine());
        assertEquals(0, run("herobrine wakeup Steve"));
        assertEquals("Steve is not in a nightmare", lastLine());
        tick(70);
        assertSame(overworld(), steve().level(), "nothing was scheduled");

        run("herobrine nightmare void_chasm Steve");
        tick(70);
        assertEquals(0, run("herobrine nightmare graveyard Steve"));
        assertEquals("Steve is already in a nightmare", lastLine());
        assertEquals(0, run("herobrine nightmareall Steve"));
        assertEquals("Steve is already in a nightmare", lastLine());
        tick(300);
        assertSame(overworld(), steve().level(), "the void chasm ends on time");
        tick(200);
        assertSame(overworld(), steve().level(), "no refused nightmare follows");
        assertEquals(0, arenaBlocks(1));
    }

    // Job 11: wakeup ends the nightmare at once, cleans the arena and restores the player.
    @Test
    void wakeupEndsTheNightmareCleansTheArenaAndBringsThePlayerBack() {
        run("tp Steve 7.5 64 -3.5");
        run("herobrine nightmare sculk_abyss Steve");
        tick(170);
        run("damage Steve 5");
        assertTrue(steve().hasEffect(MobEffects.SLOWNESS));

        assertEquals(1, run("herobrine wakeup Steve"));
        assertEquals("Steve has been awakened", lastLine());
        assertSame(overworld(), steve().level());
        assertSteveAt(7.5, 64, -3.5);
        assertEquals(0, arenaBlocks(0));
        assertTrue(steve().getActiveEffects().isEmpty());
        assertEquals(steve().getMaxHealth(), steve().getHealth());

        tick(600);
        assertSteveAt(7.5, 64, -3.5);
        assertTrue(steve().getActiveEffects().isEmpty(), "the ended nightmare does not end again");
        assertEquals(0, arenaBlocks(0));
    }

    // Job 12: nightmareall runs the 18 in registration order, each 60 ticks after the last ends,
    // announcing 2/18 to 18/18.
    @Test
    void nightmareAllRunsTheEighteenInOrderSixtyTicksApartWithNumberedMessages() {
        steve().setInvulnerable(true);
        assertEquals(1, run("herobrine nightmareall Steve"));
        assertEquals("Starting all 18 nightmares in sequence for Steve", lastLine());
        for (int n = 0; n < IDS.length; n++) {
            if (n > 0) {
                tick(59);
                assertEquals(n - 1, chainMessages().size(), "next one not before 60 ticks");
                tick(1);
                assertEquals("§6[§eNightmare " + (n + 1) + "/18§6] §f" + IDS[n], chainMessages().getLast());
            }
            tick(69);
            assertSame(overworld(), steve().level(), IDS[n]);
            tick(1);
            assertSame(dream(), steve().level(), IDS[n]);
            assertTrue(arenaBlocks(n) > 0, IDS[n]);
            tick(DURATIONS[n] - 1);
            assertSame(dream(), steve().level(), IDS[n] + " runs its own duration");
            tick(1);
            assertSame(overworld(), steve().level(), IDS[n]);
        }
        tick(200);
        assertEquals(17, chainMessages().size(), "the chain stops after 18/18");
        assertSame(overworld(), steve().level());
    }

    // Job 13: not haunted, nothing; at intensity 10 always a nightmare; at a lower intensity, by
    // chance, Herobrine beside the bed when the player is woken 60 ticks later.
    @Test
    void sleepingWhileHauntedBringsANightmareOrHerobrineAtTheBedside() {
        run("tp Steve 7.5 64 -3.5");
        run("sleep Steve");
        tick(100);
        assertTrue(steve().isSleeping(), "not haunted: the night passes");
        assertSame(overworld(), steve().level());
        assertTrue(steve().getActiveEffects().isEmpty());
        steve().stopSleepInBed(true, false);

        run("herobrine haunt Steve 10");
        run("sleep Steve");
        tick(39);
        assertTrue(steve().isSleeping());
        tick(1);
        assertFalse(steve().isSleeping(), "woken for the nightmare after 40 ticks");
        assertTrue(steve().hasEffect(MobEffects.DARKNESS) && steve().hasEffect(MobEffects.BLINDNESS));
        tick(30);
        assertSame(dream(), steve().level(), "intensity 10 always brings a nightmare");
        run("herobrine wakeup Steve");
        assertSteveAt(7.5, 64, -3.5);
        run("herobrine vanish"); // the nightmare's Herobrine outlives it and would bar the apparition

        boolean appeared = false;
        for (int attempt = 0; attempt < 40 && !appeared; attempt++) {
            run("herobrine haunt Steve 5"); // restarts the event cooldown, so no event fires meanwhile
            run("sleep Steve");
            tick(59);
            if (!steve().isSleeping()) { // a nightmare was drawn
                tick(11);
                run("herobrine wakeup Steve");
                run("herobrine vanish");
                continue;
            }
            tick(1);
            if (steve().isSleeping()) steve().stopSleepInBed(true, false); // nothing was drawn
            else appeared = true;
        }
        assertTrue(appeared, "intensity 5 gives Herobrine at the bedside 37.5% of the time");
        List<Mannequin> herobrine = overworld().getEntitiesOfClass(Mannequin.class,
                new AABB(0.5, 63, -10.5, 14.5, 66, 3.5));
        assertEquals(1, herobrine.size(), "Herobrine within 7 blocks of the bed");
        assertEquals(64, herobrine.getFirst().getY(), 1e-9, "standing on the ground");
        assertTrue(steve().hasEffect(MobEffects.DARKNESS));
        assertFalse(steve().hasEffect(MobEffects.BLINDNESS), "not the nightmare's wake-up");
        assertSame(overworld(), steve().level());
    }

    // Job 14: death in a nightmare cleans its arena, darkens the respawned player where he
    // respawned, and the chain goes on to the next scenario.
    @Test
    void deathInANightmareCleansTheArenaDarkensTheRespawnAndTheChainGoesOn() {
        run("tp Steve 7.5 64 -3.5");
        run("herobrine nightmareall Steve");
        tick(90);
        assertSame(dream(), steve().level());
        run("kill Steve");
        assertSame(overworld(), steve().level());
        assertSteveAt(0.5, 64, 0.5);
        assertTrue(steve().hasEffect(MobEffects.DARKNESS));
        assertEquals(0, arenaBlocks(0));

        tick(59);
        assertSteveAt(0.5, 64, 0.5);
        assertTrue(chainMessages().isEmpty());
        tick(1);
        assertEquals(List.of("§6[§eNightmare 2/18§6] §fherobrine_chamber"), chainMessages());
        tick(70);
        assertSame(dream(), steve().level());
        assertTrue(arenaBlocks(1) > 0);
    }

    // A player who leaves: the arena of his nightmare is cleaned, and his chain is dropped whether
    // he left during a nightmare or while the chain waited for the next one.
    @Test
    void leavingCleansTheArenaAndDropsTheChain() {
        steve().setInvulnerable(true);
        run("herobrine nightmareall Steve");
        tick(70);
        assertTrue(arenaBlocks(0) > 0);
        ServerPlayer leaving = steve();
        server.getPlayerList().remove(leaving);
        assertSame(overworld(), leaving.level(), "brought back before he leaves, so he is saved there");
        tick(1);
        assertEquals(0, arenaBlocks(0), "arena cleaned when its player is gone");
        rejoinSurviveOneAndSeeNoChain();

        run("herobrine nightmareall Steve");
        tick(70 + 300 + 10);
        assertSame(overworld(), steve().level());
        server.getPlayerList().remove(steve());
        tick(60);
        rejoinSurviveOneAndSeeNoChain();
    }

    // Two players in the same scenario each have their own arena, cleaned when their own nightmare ends.
    @Test
    void twoPlayersInTheSameScenarioKeepTheirOwnArenas() {
        ServerPlayer alex = server.getPlayerList().join("Alex");
        run("herobrine nightmare void_chasm Steve");
        run("herobrine nightmare void_chasm Alex");
        tick(70);
        int alexSlot = alex.getX() > 100 ? 1 : 0;
        run("herobrine wakeup Steve");
        assertEquals(0, arenaBlocks(1 - alexSlot), "Steve's arena cleaned");
        assertTrue(arenaBlocks(alexSlot) > 0, "Alex's arena still stands");
        run("herobrine wakeup Alex");
        assertEquals(0, arenaBlocks(alexSlot), "Alex's arena cleaned");
    }

    /** After rejoining, a survived nightmare does not resume a dropped chain. */
    void rejoinSurviveOneAndSeeNoChain() {
        server.getPlayerList().join("Steve").setInvulnerable(true);
        run("herobrine nightmare void_chasm Steve");
        tick(70 + 300 + 200);
        assertTrue(chainMessages().isEmpty(), "the dropped chain does not resume");
        assertSame(overworld(), steve().level());
    }

    // A pending nightmare whose dimension is missing is cancelled: wake effects removed, the
    // player stays in the overworld.
    @Test
    @SuppressWarnings("unchecked")
    void pendingNightmareIsCancelledWhenItsDimensionIsMissing() throws ReflectiveOperationException {
        Field levels = MinecraftServer.class.getDeclaredField("levels");
        levels.setAccessible(true);
        ((Map<?, ?>) levels.get(server)).remove(NightmareManager.NIGHTMARE_DIMENSION);

        run("tp Steve 7.5 64 -3.5");
        assertEquals(1, run("herobrine nightmare void_chasm Steve"));
        tick(40);
        assertTrue(steve().hasEffect(MobEffects.DARKNESS));
        tick(30);
        assertTrue(steve().getActiveEffects().isEmpty(), "wake effects removed");
        assertSame(overworld(), steve().level());
        assertSteveAt(7.5, 64, -3.5);
        tick(400);
        assertSame(overworld(), steve().level());
        assertEquals(0, run("herobrine wakeup Steve"));
    }
}
