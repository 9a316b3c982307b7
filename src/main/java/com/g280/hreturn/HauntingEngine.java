/*
 * Runs timed paranormal events against haunted players from the server tick loop. init fills the
 * event registry and hooks server start, server stop and end-of-tick. Each tick advances a shared
 * counter and ticks Herobrine, and every 200 ticks it scans all players for shrines. Every 100
 * ticks it walks the haunted-player map, raises each online player's intensity by elapsed time,
 * and, once that player's next-event tick is reached, fires one weighted-random eligible event and
 * schedules the next one. Per-player HauntState tick values are all measured against tickCounter,
 * which the lifecycle hooks reset to 0 along with the map.
 */
package com.g280.hreturn;

import com.g280.hreturn.events.AnimalSlaughterEvent;
import com.g280.hreturn.events.BriefGlimpseEvent;
import com.g280.hreturn.events.CreepySoundEvent;
import com.g280.hreturn.events.CropTrampleEvent;
import com.g280.hreturn.events.CrypticBookEvent;
import com.g280.hreturn.events.DoorManipulationEvent;
import com.g280.hreturn.events.FakePlayerSoundEvent;
import com.g280.hreturn.events.FollowWhisperEvent;
import com.g280.hreturn.events.FurnaceEvent;
import com.g280.hreturn.events.GravelPyramidEvent;
import com.g280.hreturn.events.HerobrineBehindYouEvent;
import com.g280.hreturn.events.LightningEvent;
import com.g280.hreturn.events.MobStareEvent;
import com.g280.hreturn.events.ParanormalEvent;
import com.g280.hreturn.events.RedstoneTorchEvent;
import com.g280.hreturn.events.SignMessageEvent;
import com.g280.hreturn.events.StalkEvent;
import com.g280.hreturn.events.StripLeavesEvent;
import com.g280.hreturn.events.TorchSnuffEvent;
import com.g280.hreturn.events.TunnelEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tied to server tick. Dispatches events at intervals based on intensity.
 * Supports weighted random selection from the event registry.
 */
public final class HauntingEngine {

    /**
     * List order sets the order of the cumulative ranges in weighted selection. The map is keyed
     * by getId, so a repeated id would replace the map entry while both events stayed in the list.
     */
    private static final List<ParanormalEvent> EVENTS = new ArrayList<>();
    private static final Map<String, ParanormalEvent> EVENTS_BY_ID = new HashMap<>();
    /**
     * ConcurrentHashMap iterators don't throw ConcurrentModificationException, so command calls
     * that put or remove entries while tick loops over entrySet don't break that loop.
     */
    private static final Map<UUID, HauntState> HAUNTED_PLAYERS = new ConcurrentHashMap<>();

    /**
     * Escalation and firing are only evaluated on multiples of this, so a nextEventTick of 3450
     * actually fires at 3500.
     */
    private static final int CHECK_INTERVAL = 100; // ticks (5 seconds)

    // Intensity escalation: intensity increases by 1 step every 10 real-world minutes
    // during an active haunting. 10 minutes = 10 * 60 * 20 = 12000 ticks
    private static final int ESCALATION_INTERVAL = 12000;
    /**
     * Also bounds the index into the 11-entry baseCooldowns table.
     */
    private static final int MAX_INTENSITY = 10;

    /**
     * Counts END_SERVER_TICK callbacks since server start, not world time; every HauntState tick
     * value is compared against it.
     */
    private static long tickCounter = 0;

    private HauntingEngine() {}

    /**
     * Initialize the engine and register all events.
     */
    public static void init() {
        // Each call appends every event to EVENTS again and adds another tick listener.
        registerEvents();

        // Clearing at start stops states from a previous session from carrying tick values that no
        // longer match the reset counter.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            HreturnConfig.load();
            tickCounter = 0;
            HAUNTED_PLAYERS.clear();
        });

        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            HAUNTED_PLAYERS.clear();
            HerobrineManager.reset();
            HerobrineShrine.reset();
            tickCounter = 0;
        });

        ServerTickEvents.END_SERVER_TICK.register(HauntingEngine::tick);
    }

    // ── Event Registration ───────────────────────────────

    private static void registerEvents() {
        register(new StalkEvent());
        register(new SignMessageEvent());
        register(new StripLeavesEvent());
        register(new RedstoneTorchEvent());
        register(new LightningEvent());
        register(new TorchSnuffEvent());
        register(new DoorManipulationEvent());
        register(new GravelPyramidEvent());
        register(new CropTrampleEvent());
        register(new FollowWhisperEvent());
        register(new MobStareEvent());
        register(new AnimalSlaughterEvent());
        register(new CreepySoundEvent());
        register(new BriefGlimpseEvent());
        register(new TunnelEvent());
        register(new FurnaceEvent());
        register(new FakePlayerSoundEvent());
        register(new HerobrineBehindYouEvent());
        register(new CrypticBookEvent());
    }

    private static void register(ParanormalEvent event) {
        EVENTS.add(event);
        EVENTS_BY_ID.put(event.getId(), event);
    }

    // ── Haunting Control ─────────────────────────────────

    /**
     * Start haunting a player at the given base intensity.
     */
    public static void enableHaunting(UUID playerId, int intensity) {
        // Clamps to 1..10, so 0 becomes 1 and 15 becomes 10. put replaces any existing state,
        // which restarts the escalation clock and the cooldown.
        intensity = Math.max(1, Math.min(MAX_INTENSITY, intensity));
        HAUNTED_PLAYERS.put(playerId, new HauntState(intensity, tickCounter));
        Hreturn.LOGGER.info("Haunting enabled for {} at intensity {}", playerId, intensity);
    }

    /**
     * Stop haunting a player.
     */
    public static void disableHaunting(UUID playerId) {
        HAUNTED_PLAYERS.remove(playerId);
        Hreturn.LOGGER.info("Haunting disabled for {}", playerId);
    }

    /**
     * Disable all hauntings.
     */
    public static void disableAll(MinecraftServer server) {
        HAUNTED_PLAYERS.clear();
        HerobrineManager.despawnHerobrine(server);
        Hreturn.LOGGER.info("All hauntings stopped");
    }

    /**
     * Manually set the intensity of an active haunting.
     */
    public static void setIntensity(UUID playerId, int intensity) {
        HauntState state = HAUNTED_PLAYERS.get(playerId);
        if (state != null) {
            // startTick is left unchanged, so escalation can raise this again. A haunting started
            // 30000 ticks ago computes 1 + 30000/12000 = 3, so setIntensity(1) is back to 3 at the
            // next check.
            state.intensity = Math.max(1, Math.min(MAX_INTENSITY, intensity));
            state.nextEventTick = tickCounter + calculateCooldown(state.intensity);
        }
    }

    /**
     * Get the current intensity for an active haunting, or 0 if not haunted.
     */
    public static int getIntensity(UUID playerId) {
        HauntState state = HAUNTED_PLAYERS.get(playerId);
        // The 0 result is what triggerEvent uses to detect an unhaunted player.
        return state != null ? state.intensity : 0;
    }

    /**
     * Check if a player is actively being haunted.
     */
    public static boolean isHaunted(UUID playerId) {
        return HAUNTED_PLAYERS.containsKey(playerId);
    }

    /**
     * Manually trigger a specific event by ID for a player.
     * @return true if the event was found and executed
     */
    public static boolean triggerEvent(String eventId, ServerPlayer player) {
        ParanormalEvent event = EVENTS_BY_ID.get(eventId);
        if (event == null) return false;

        ServerLevel world = player.level();
        int intensity = getIntensity(player.getUUID());
        // Manual triggers skip canExecute, leave the schedule alone and, unlike tryFireEvent, let
        // exceptions from execute reach the caller.
        if (intensity == 0) intensity = 5; // default for manual triggers

        event.execute(player, world, intensity);
        return true;
    }

    /**
     * Get all registered event IDs.
     */
    public static Collection<String> getEventIds() {
        // A read-only view over the live key set rather than a snapshot.
        return Collections.unmodifiableCollection(EVENTS_BY_ID.keySet());
    }

    /**
     * Get a read-only view of all haunted player UUIDs.
     */
    public static Set<UUID> getHauntedPlayers() {
        return Collections.unmodifiableSet(HAUNTED_PLAYERS.keySet());
    }

    // ── Main Tick ────────────────────────────────────────

    private static void tick(MinecraftServer server) {
        tickCounter++;

        // Tick Herobrine every server tick
        HerobrineManager.tick(server);

        // Periodic block-scan for Herobrine shrines (every 200 ticks = 10s)
        if (tickCounter % 200 == 0) {
            for (ServerLevel world : server.getAllLevels()) {
                for (ServerPlayer player : world.players()) {
                    HerobrineShrine.checkForShrines(world, player);
                }
            }
        }

        if (tickCounter % CHECK_INTERVAL != 0) return;

        for (var entry : HAUNTED_PLAYERS.entrySet()) {
            UUID playerId = entry.getKey();
            HauntState state = entry.getValue();

            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            // Offline players keep their state and elapsed time keeps growing, so they can return
            // at a higher intensity.
            if (player == null || player.isRemoved()) continue;

            // Intensity escalation
            long elapsed = tickCounter - state.startTick;
            // With elapsed = 25000, this is 1 + 2 = 3. The check below only ever raises intensity,
            // never lowers it.
            int escalatedIntensity = 1 + (int) (elapsed / ESCALATION_INTERVAL);
            if (escalatedIntensity > state.intensity && state.intensity < MAX_INTENSITY) {
                state.intensity = Math.min(escalatedIntensity, MAX_INTENSITY);
                Hreturn.LOGGER.debug("Intensity escalated to {} for {}", state.intensity, playerId);
            }

            if (tickCounter < state.nextEventTick) continue;

            // Pick and fire an event
            tryFireEvent(player, player.level(), state);
            // Set even when tryFireEvent found nothing eligible, so an empty round still waits a
            // full cooldown.
            state.lastEventTick = tickCounter;
            state.nextEventTick = tickCounter + calculateCooldown(state.intensity);
        }
    }

    /**
     * Builds parallel lists of eligible events and their positive weights, then picks one with
     * probability weight/total.
     */
    private static void tryFireEvent(ServerPlayer player, ServerLevel world, HauntState state) {
        // Gather eligible events with their weights
        List<ParanormalEvent> eligible = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        int totalWeight = 0;

        for (ParanormalEvent event : EVENTS) {
            if (event.canExecute(player, world, state.intensity)) {
                int w = event.getWeight(player, state.intensity);
                if (w > 0) {
                    eligible.add(event);
                    weights.add(w);
                    totalWeight += w;
                }
            }
        }

        // With no eligible event nothing fires this round; the caller still reschedules.
        if (eligible.isEmpty() || totalWeight == 0) return;

        // Weighted random selection
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // With weights [3, 5, 2] and a total of 10, rolls 0–2 pick the first event, 3–7 the second
        // and 8–9 the third. A roll of 6 passes cumulative 3 and stops at 8, which selects the
        // second.
        int roll = rng.nextInt(totalWeight);
        int cumulative = 0;

        for (int i = 0; i < eligible.size(); i++) {
            cumulative += weights.get(i);
            if (roll < cumulative) {
                ParanormalEvent selected = eligible.get(i);
                // The catch keeps one failing event from aborting the loop over the other haunted
                // players. Only the message is logged.
                try {
                    selected.execute(player, world, state.intensity);
                    Hreturn.LOGGER.debug("Fired event '{}' for {} (intensity {})",
                        selected.getId(), player.getName().getString(), state.intensity);
                } catch (Exception e) {
                    Hreturn.LOGGER.error("Error executing event '{}': {}",
                        selected.getId(), e.getMessage());
                }
                return;
            }
        }
    }

    // ── Cooldown Calculation ─────────────────────────────

    /**
     * Calculate ticks until the next event based on intensity.
     * Base cooldown: 15 minutes at intensity 1, shrinking with each intensity step.
     * Intensity 10 = roughly 1 minute between events.
     * Adds random jitter of ±30%.
     */
    private static long calculateCooldown(int intensity) {
        // intensity 1 = 15 min (18000 ticks), intensity 10 = ~1 min (1200 ticks)
        int[] baseCooldowns = {
            0, 18000, 12000, 8400, 6000, 4800, 3600, 3000, 2400, 1800, 1200
            //  1      2      3     4     5     6     7     8     9    10
        };

        // Index 0 is a placeholder; the clamp keeps the index within 1..10.
        int base = baseCooldowns[Math.max(1, Math.min(MAX_INTENSITY, intensity))];

        // Add ±30% jitter
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // For intensity 5, base 4800 gives 3360 to 6240 ticks. The cast below truncates the
        // fraction.
        double jitter = 0.7 + rng.nextDouble() * 0.6; // 0.7 to 1.3

        return (long) (base * jitter);
    }

    // ── Intensity State ──────────────────────────────────

    private static final class HauntState {
        /**
         * Mutated by tick and setIntensity. startTick anchors escalation and nextEventTick gates
         * firing.
         */
        int intensity;
        long lastEventTick;
        long nextEventTick;
        long startTick;

        HauntState(int intensity, long currentTick) {
            this.intensity = intensity;
            this.startTick = currentTick;
            this.lastEventTick = currentTick;
            // The first event waits a full cooldown; at intensity 1 that is 12600 to 23400 ticks.
            this.nextEventTick = currentTick + calculateCooldown(intensity);
        }
    }
}
