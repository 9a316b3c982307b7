/*
 * Drives the /herobrine commands through a server started via HostTestBase, checking each
 * command's result (1 on success, 0 on failure) and its last output line, then the world or saved
 * state left behind. The tests share one run directory and the HreturnConfig.get() object, so the
 * config values they change are reset after every test. restart stops the server and starts it on
 * a given directory to check what a new start reads back. Herobrine is found by entity type, as a
 * Mannequin.
 */
package com.g280.hreturn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g280.hreturn.nightmare.NightmareManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The {@code /herobrine} commands as typed: config (job 2), summon (3), vanish (5), haunting (7),
 * completion (15), admin only (16) and server stop (17), with the rules and error paths under them.
 */
class CommandsTest extends HostTestBase {

    /**
     * Short keys typed in commands; the file stores each one under its field name, as tunnels is
     * saved as tunnelsEnabled.
     */
    private static final List<String> KEYS = List.of("crypticBooks", "tunnels", "randomFurnaces", "fakePlayerSounds", "behindYou");

    @AfterEach
    void restoreConfigDefaults() {
        // The fields written here are the ones a test sets in memory or through commands, so
        // without this reset one test's toggles would leak into the next. The values are the
        // starting state the config test assumes, with tunnels reading false before it is set.
        HreturnConfig c = HreturnConfig.get();
        c.crypticBooksEnabled = false;
        c.tunnelsEnabled = false;
        c.randomFurnacesEnabled = true;
        c.fakePlayerSoundsEnabled = true;
        c.behindYouEnabled = true;
    }

    private Path configFile() {
        return runDir.resolve("config/hreturn.json");
    }

    /**
     * A directory other than runDir starts with no config file, which is the missing-file case.
     */
    private void restart(Path dir) {
        server.stopServer();
        startServer(dir);
    }

    private List<Mannequin> mannequins(ServerLevel level) {
        return level.getAllEntities().stream().filter(e -> e instanceof Mannequin).map(e -> (Mannequin) e).toList();
    }

    /** Job 2: list, show, set (saved under field names, read back at the next start), unknown key. */
    @Test
    void configListsShowsSetsAndReadsBackAfterRestart() throws IOException {
        // The listing must hold every key as "key = ", all on the last output line.
        assertEquals(1, run("herobrine config"));
        for (String key : KEYS) assertTrue(lastLine().contains(key + " = "), key);
        assertEquals(1, run("herobrine config tunnels"));
        assertEquals("tunnels = false", lastLine());

        assertEquals(1, run("herobrine config tunnels true"));
        assertTrue(Files.readString(configFile()).contains("\"tunnelsEnabled\": true"), Files.readString(configFile()));
        // Clearing the field while the server is down means only the file read at the next start
        // can bring back true.
        server.stopServer();
        HreturnConfig.get().tunnelsEnabled = false;
        startServer(runDir);
        run("herobrine config tunnels");
        assertEquals("tunnels = true", lastLine(), "read from the file at start");

        // An unknown key fails both when shown and when set, and it is never written to the file.
        assertEquals(0, run("herobrine config ghosts"));
        assertEquals("Unknown config key: ghosts", lastLine());
        assertEquals(0, run("herobrine config ghosts true"));
        assertEquals("Unknown config key: ghosts", lastLine());
        assertFalse(Files.readString(configFile()).contains("ghosts"));
    }

    /** Config file rules: a missing file is written with current values; empty or broken ones keep the values. */
    @Test
    void configFileMissingEmptyOrBroken(@TempDir Path freshDir) throws IOException {
        // The fresh directory has no file, so the start writes one holding this in-memory true.
        HreturnConfig.get().crypticBooksEnabled = true;
        restart(freshDir);
        String written = Files.readString(freshDir.resolve("config/hreturn.json"));
        assertTrue(written.contains("\"crypticBooksEnabled\": true"), written);

        // With an empty file the value set before the start must survive.
        Files.writeString(configFile(), "");
        restart(runDir);
        assertTrue(HreturnConfig.get().crypticBooksEnabled, "empty file: values kept");

        // The JSON is cut off after a trailing comma, so neither value is applied: crypticBooks
        // stays true and tunnels keeps its reset false.
        String broken = "{\"crypticBooksEnabled\": false, \"tunnelsEnabled\": true,";
        Files.writeString(configFile(), broken);
        restart(runDir);
        run("herobrine config");
        assertTrue(lastLine().contains("crypticBooks = true") && lastLine().contains("tunnels = false"), lastLine());
        assertEquals(broken, Files.readString(configFile()), "a broken file is left untouched");
    }

    /**
     * Job 3: one Herobrine 20 to 40 blocks away in the look direction, on the ground, also when the
     * player looks straight down; fails without a player or a spot.
     */
    @Test
    void summonPlacesHerobrineInViewOnGround() {
        ServerPlayer steve = steve();
        run("tp Steve 100.5 64 100.5");
        // Yaw 90 and yaw -135 looking level, then yaw 30 with pitch 90 (straight down), where the
        // look vector has no horizontal part.
        for (float[] view : new float[][] {{90, 0}, {-135, 0}, {30, 90}}) {
            steve.setYRot(view[0]);
            steve.setXRot(view[1]);
            assertEquals(1, run("herobrine summon"));
            assertEquals("Herobrine summoned near Steve", lastLine());
            List<Mannequin> all = mannequins(overworld());
            // Each summon in the loop must leave exactly one Mannequin, so a later summon removes
            // the earlier one.
            assertEquals(1, all.size(), "a new summon replaces the old Herobrine");
            Mannequin h = all.getFirst();
            double dx = h.getX() - steve.getX(), dz = h.getZ() - steve.getZ();
            // He stands at a block centre: up to half a block off each way.
            double dist = Math.hypot(dx, dz);
            // Centring on a block moves him up to 0.5 on each axis, so up to √0.5 ≈ 0.707
            // horizontally; the allowed range is 20 − 0.71 to 40 + 0.71.
            assertTrue(dist >= 19.29 && dist <= 40.71, "distance " + dist);
            // The pitch is passed as 0 so the direction stays horizontal even when Steve looks
            // straight down.
            Vec3 look = Vec3.directionFromRotation(0, steve.getYRot());
            // atan2 of the cross and dot products gives the unsigned angle between the offset and
            // the look: an offset straight along the look gives 0, one at right angles gives 90.
            double angle = Math.toDegrees(Math.abs(Math.atan2(dx * look.z - dz * look.x, dx * look.x + dz * look.z)));
            assertTrue(angle <= 27.2, "angle " + angle);
            assertEquals(64, h.getY());
            // He must stand at y 64 on a block that blocks motion, not in the air.
            assertTrue(overworld().getBlockState(h.blockPosition().below()).blocksMotion());
        }

        // In the nightmare dimension no spot is found, so the summon fails and nothing is spawned
        // there.
        steve.teleport(new TeleportTransition(level(NightmareManager.NIGHTMARE_DIMENSION), new Vec3(0.5, 64, 0.5),
                Vec3.ZERO, 0, 0, TeleportTransition.DO_NOTHING));
        assertEquals(0, run("herobrine summon Steve"));
        assertEquals("Could not find suitable spawn position", lastLine());
        assertTrue(mannequins(level(NightmareManager.NIGHTMARE_DIMENSION)).isEmpty());

        // With no player online, a summon naming no one has no target.
        server.getPlayerList().remove(steve());
        assertEquals(0, run("herobrine summon"));
        assertEquals("No target player found", lastLine());
    }

    /** Job 5: vanish removes the active Herobrine, then fails when there is none. */
    @Test
    void vanishRemovesHerobrineAndFailsWithoutOne() {
        run("herobrine summon");
        Mannequin h = mannequins(overworld()).getFirst();
        assertEquals(1, run("herobrine vanish"));
        assertTrue(h.isRemoved());
        assertTrue(mannequins(overworld()).isEmpty());
        // A second vanish fails because the first cleared the active Herobrine.
        assertEquals(0, run("herobrine vanish"));
        assertEquals("No active Herobrine to vanish", lastLine());
    }

    /** Job 7: haunt, status, intensity and stop keep state per player; intensity needs a haunting; bounds 1 to 10. */
    @Test
    void hauntingCommandsKeepStatePerPlayer() {
        server.getPlayerList().join("Alex");
        assertEquals(1, run("herobrine haunt Steve 4"));
        assertEquals("Now haunting Steve at intensity 4", lastLine());
        // Haunting with no intensity given starts at 1, as the status line shows.
        run("herobrine haunt Alex");
        run("herobrine intensity Steve 7");
        run("herobrine status");
        assertTrue(lastLine().contains("Steve — intensity 7") && lastLine().contains("Alex — intensity 1"), lastLine());
        run("herobrine status Steve");
        assertEquals("Steve: haunted (intensity 7)", lastLine());

        // These bounds errors come from the 1-to-10 integer argument, and the failed commands
        // leave Steve's intensity at 7.
        assertEquals(0, run("herobrine haunt Steve 11"));
        assertTrue(lastLine().startsWith("Integer must not be more than 10, found 11"), lastLine());
        assertEquals(0, run("herobrine intensity Steve 0"));
        assertTrue(lastLine().startsWith("Integer must not be less than 1, found 0"), lastLine());
        run("herobrine status Steve");
        assertEquals("Steve: haunted (intensity 7)", lastLine());

        // Stopping one player leaves Alex haunted, and an intensity change then fails for Steve.
        run("herobrine stop Steve");
        run("herobrine status Steve");
        assertEquals("Steve: not haunted", lastLine());
        run("herobrine status Alex");
        assertEquals("Alex: haunted (intensity 1)", lastLine());
        assertEquals(0, run("herobrine intensity Steve 5"));
        assertEquals("Steve is not being haunted", lastLine());

        // stop with no player clears every haunting.
        run("herobrine stop");
        run("herobrine status");
        assertEquals("No players are being haunted", lastLine());
    }

    /** Job 15: a tab completes the event ids, scenario ids and config keys. */
    @Test
    void tabCompletesEventsScenariosAndConfigKeys() {
        var source = server.createCommandSourceStack();
        List<String> events = server.getCommands().complete(source, "herobrine event ");
        // The count and the set together require the completions to be exactly the engine's event
        // ids, with no extra suggestions.
        assertEquals(19, events.size());
        assertEquals(Set.copyOf(HauntingEngine.getEventIds()), Set.copyOf(events));
        List<String> scenarios = server.getCommands().complete(source, "herobrine nightmare ");
        assertEquals(18, scenarios.size());
        assertEquals(Set.copyOf(NightmareManager.getScenarioList()), Set.copyOf(scenarios));
        assertEquals(Set.copyOf(KEYS), Set.copyOf(server.getCommands().complete(source, "herobrine config ")));
    }

    /** Job 16: refused to a player who is not op, answered once op; the player-less forms target the player typing. */
    @Test
    void commandsAreAdminOnlyAndTargetThePlayerTyping() {
        // A player without op is told the command is unknown, so the command is not even listed
        // for him.
        assertEquals(0, run("chat Steve /herobrine status"));
        assertTrue(steve().getMessages().getLast().getString().startsWith("Unknown command"),
                steve().getMessages().getLast().getString());
        run("op Steve");
        assertEquals(1, run("chat Steve /herobrine status"));
        assertEquals("No players are being haunted", steve().getMessages().getLast().getString());

        ServerPlayer alex = server.getPlayerList().join("Alex");
        run("op Alex");
        // Alex is about 500 blocks from Steve, so a Herobrine within 41 blocks of Alex can only
        // have been placed for the player who typed.
        run("tp Alex 500 64 500");
        assertEquals(1, run("chat Alex /herobrine summon"));
        assertEquals("Herobrine summoned near Alex", alex.getMessages().getLast().getString());
        Mannequin h = mannequins(overworld()).getFirst();
        assertTrue(Math.hypot(h.getX() - alex.getX(), h.getZ() - alex.getZ()) <= 41, "near Alex, not Steve");
    }

    /** Job 17: stop clears haunting, Herobrine, shrine and nightmare state for the next start. */
    @Test
    void stopClearsAllStateForTheNextStart() {
        run("herobrine haunt Steve 4");
        run("herobrine shrine");
        // The scan steps 2 blocks from the player; the shrine lies 5 ahead, so step one block forward.
        run("tp Steve 0.5 64 1.5");
        tick(200);
        // Activating the shrine takes the haunting from 4 to 7 here.
        assertEquals(7, HauntingEngine.getIntensity(steve().getUUID()), "the shrine raised the haunting");
        run("herobrine summon");
        run("herobrine nightmare void_chasm");
        // 70 ticks are given for the nightmare to take Steve in before the state is checked.
        tick(70);
        assertTrue(NightmareManager.isInNightmare(steve().getUUID()));
        assertTrue(HerobrineManager.hasActiveHerobrine());

        // The stop command succeeds and halts the server; stopServer then finishes the shutdown
        // before the new start.
        assertEquals(1, run("stop"));
        assertFalse(server.isRunning());
        server.stopServer();
        startServer(runDir);

        run("herobrine status");
        assertEquals("No players are being haunted", lastLine());
        // After the restart there is no haunting, no active Herobrine and no nightmare.
        assertEquals(0, run("herobrine vanish"), "no active Herobrine");
        assertFalse(NightmareManager.isInNightmare(steve().getUUID()));
        run("herobrine shrine");
        run("tp Steve 0.5 64 1.5");
        tick(200);
        assertEquals(Level.OVERWORLD, steve().level().dimension(), "no nightmare carried over");
        // The shrine activates again after the restart; Steve is no longer haunted, so it yields 3
        // instead of 7.
        assertEquals(3, HauntingEngine.getIntensity(steve().getUUID()), "the same shrine activates again");
    }
}
