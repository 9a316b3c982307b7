package com.g280.hreturn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g280.hreturn.events.CrypticBookEvent;
import com.g280.hreturn.events.FakePlayerSoundEvent;
import com.g280.hreturn.events.FurnaceEvent;
import com.g280.hreturn.events.HerobrineBehindYouEvent;
import com.g280.hreturn.events.ParanormalEvent;
import com.g280.hreturn.events.TunnelEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 7's engine: haunted players get events by themselves at their intensity's pace, the
 * intensity escalates over time, and the weighted pick only draws events that can run (the config
 * toggles among their conditions).
 */
class HauntingTest extends HostTestBase {

    private static final Pattern FIRED = Pattern.compile("Fired event '(\\w+)'");

    @AfterEach
    void restoreConfig() {
        run("herobrine config crypticBooks false");
        run("herobrine config tunnels false");
        run("herobrine config randomFurnaces true");
        run("herobrine config fakePlayerSounds true");
        run("herobrine config behindYou true");
    }

    /** Intensity 1 waits at least 12,600 ticks for its first event; intensity 10 840 to 1,560. */
    @Test
    void eventsFireByThemselvesAtTheCooldownOfTheirIntensity() {
        run("herobrine haunt Steve 1");
        assertEquals(List.of(), firedDuring(12_000));
        run("herobrine haunt Steve 10");
        assertEquals(List.of(), firedDuring(800));
        assertFalse(firedDuring(800).isEmpty());
    }

    /** +1 intensity per 12,000 ticks from the start; a lowered intensity is pushed back up. */
    @Test
    void intensityEscalatesOverTimeAndALoweredOneIsRaisedAgain() {
        run("herobrine haunt Steve 1");
        tick(11_900);
        run("herobrine status Steve");
        assertEquals("Steve: haunted (intensity 1)", lastLine());
        tick(100);
        run("herobrine status Steve");
        assertEquals("Steve: haunted (intensity 2)", lastLine());
        run("herobrine intensity Steve 1");
        run("herobrine status Steve");
        assertEquals("Steve: haunted (intensity 1)", lastLine());
        tick(100);
        run("herobrine status Steve");
        assertEquals("Steve: haunted (intensity 2)", lastLine());
    }

    /**
     * With the five toggles off and no leaves, torches, doors, crops, mobs or animals around, the
     * automatic picker fires only the events that can run; each toggle alone decides its event.
     */
    @Test
    void pickerSkipsEventsThatCannotRunAndEachToggleGatesItsEvent() {
        Map<String, ParanormalEvent> toggles = Map.of("crypticBooks", new CrypticBookEvent(),
                "tunnels", new TunnelEvent(), "randomFurnaces", new FurnaceEvent(),
                "fakePlayerSounds", new FakePlayerSoundEvent(), "behindYou", new HerobrineBehindYouEvent());
        toggles.keySet().forEach(key -> run("herobrine config " + key + " false"));
        run("setblock 2 64 2 chest");
        run("herobrine haunt Steve 10");
        List<String> fired = firedDuring(12_000);
        assertTrue(fired.size() >= 5, fired.toString());
        List<String> cannotRun = new ArrayList<>(List.of("strip_leaves", "torch_snuff",
                "door_manipulation", "crop_trample", "mob_stare", "animal_slaughter"));
        toggles.values().forEach(event -> cannotRun.add(event.getId()));
        assertTrue(fired.stream().noneMatch(cannotRun::contains), fired.toString());
        assertTrue(IntStream.rangeClosed(-20, 20).allMatch(x -> IntStream.rangeClosed(-20, 20)
                .noneMatch(z -> block(overworld(), x, 64, z).is(Blocks.FURNACE))), "a furnace appeared");

        // Each toggle on and off (Herobrine gone, intensity 10, a chest at an even offset, dirt
        // and stone below); cryptic books also roll 8%, so they get 200 chances.
        run("herobrine stop");
        toggles.forEach((key, event) -> {
            run("herobrine config " + key + " true");
            assertTrue(IntStream.range(0, 200).anyMatch(i -> event.canExecute(steve(), overworld(), 10)), key);
            run("herobrine config " + key + " false");
            assertTrue(IntStream.range(0, 200).noneMatch(i -> event.canExecute(steve(), overworld(), 10)), key);
        });
    }

    /** Ticks the server with System.out captured, and returns the ids of the events fired. */
    private List<String> firedDuring(int ticks) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            tick(ticks);
        } finally {
            System.setOut(out);
        }
        Matcher m = FIRED.matcher(log.toString());
        return m.results().map(r -> r.group(1)).toList();
    }
}
