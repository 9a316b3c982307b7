package com.g280.hreturn.nightmare;

import com.g280.hreturn.HauntingEngine;
import com.g280.hreturn.HerobrineManager;
import com.g280.hreturn.Hreturn;
import com.g280.hreturn.nightmare.scenarios.BackroomsNightmare;
import com.g280.hreturn.nightmare.scenarios.BloodLibraryNightmare;
import com.g280.hreturn.nightmare.scenarios.BurningForestNightmare;
import com.g280.hreturn.nightmare.scenarios.ClockTowerNightmare;
import com.g280.hreturn.nightmare.scenarios.CorridorOfCandlesNightmare;
import com.g280.hreturn.nightmare.scenarios.CorruptedDimensionNightmare;
import com.g280.hreturn.nightmare.scenarios.EndlessCorridorNightmare;
import com.g280.hreturn.nightmare.scenarios.FallingTowerNightmare;
import com.g280.hreturn.nightmare.scenarios.FrozenCatacombNightmare;
import com.g280.hreturn.nightmare.scenarios.GraveyardNightmare;
import com.g280.hreturn.nightmare.scenarios.HerobrineChamberNightmare;
import com.g280.hreturn.nightmare.scenarios.LastVillagerNightmare;
import com.g280.hreturn.nightmare.scenarios.MirrorRoomNightmare;
import com.g280.hreturn.nightmare.scenarios.NetherPrisonNightmare;
import com.g280.hreturn.nightmare.scenarios.PendulumPitNightmare;
import com.g280.hreturn.nightmare.scenarios.SculkAbyssNightmare;
import com.g280.hreturn.nightmare.scenarios.VoidChasmNightmare;
import com.g280.hreturn.nightmare.scenarios.WatchersNightmare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Manages the lifecycle of nightmare instances.
 * <p>
 * A <em>nightmare</em> is a horror sequence that may be triggered when a
 * haunted player sleeps. The player is teleported to a dedicated nightmare
 * dimension where a scripted scenario unfolds. When the scenario is survived
 * the player is returned to their original location.
 * <p>
 * Each nightmare instance is independent &mdash; multiple players can be in
 * separate nightmare sequences simultaneously.
 */
public final class NightmareManager {

    public static final ResourceKey<Level> NIGHTMARE_DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("hreturn", "nightmare")
    );

    /**
     * Registration order is the queue order and the numbering shown in chain messages. Both
     * collections are filled once in init and only read afterwards.
     */
    private static final List<NightmareScenario> SCENARIOS = new ArrayList<>();
    /**
     * Keyed by getId. A duplicate id replaces the earlier map entry while the list keeps both.
     */
    private static final Map<String, NightmareScenario> SCENARIOS_BY_ID = new HashMap<>();

    /**
     * Concurrent maps let the tick loops remove through their iterators and add entries while
     * iterating without a ConcurrentModificationException.
     */
    private static final Map<UUID, ActiveNightmare> ACTIVE_NIGHTMARES = new ConcurrentHashMap<>();

    private static final Map<UUID, PendingNightmare> PENDING_NIGHTMARES = new ConcurrentHashMap<>();

    /** Pending bedside apparition — Herobrine appears near the player's bed. */
    private static final Map<UUID, BedApparition> PENDING_APPARITIONS = new ConcurrentHashMap<>();

    /** Queued scenarios per player for sequential nightmare chains. */
    private static final Map<UUID, LinkedList<String>> NIGHTMARE_QUEUE = new ConcurrentHashMap<>();

    private static final Map<UUID, QueuedNext> PENDING_QUEUE_ADVANCE = new ConcurrentHashMap<>();

    /**
     * Arena slot n sits at x = 200 n, y 64, z 0. Slots are not reused until the server stops.
     */
    private static int nextSlotX = 0;
    private static final int SLOT_SPACING = 200;

    /**
     * Counts END_SERVER_TICK callbacks since init or the last stop. Every scheduled and start tick
     * is an absolute value of this counter.
     */
    private static long tickCounter = 0;

    private NightmareManager() {}

    private static final class PendingNightmare {
        final BlockPos bedPos;
        final ResourceKey<Level> originDimension;
        final Vec3 originPos;
        final long scheduledTick;
        final NightmareScenario scenario;
        /**
         * Phase 2 is set only just before the entry is removed, so the loop only ever finds 0 or
         * 1.
         */
        int phase; // 0 = waiting, 1 = woken with portal effects, 2 = teleported

        PendingNightmare(BlockPos bedPos, ResourceKey<Level> originDim, Vec3 originPos,
                         long scheduledTick, NightmareScenario scenario) {
            this.bedPos = bedPos;
            this.originDimension = originDim;
            this.originPos = originPos;
            this.scheduledTick = scheduledTick;
            this.scenario = scenario;
            this.phase = 0;
        }
    }

    private static final class ActiveNightmare {
        final NightmareScenario scenario;
        final BlockPos arenaCenter;
        final ResourceKey<Level> originDimension;
        final Vec3 originPos;
        final long startTick;

        ActiveNightmare(NightmareScenario scenario, BlockPos arenaCenter,
                        ResourceKey<Level> originDim, Vec3 originPos, long startTick) {
            this.scenario = scenario;
            this.arenaCenter = arenaCenter;
            this.originDimension = originDim;
            this.originPos = originPos;
            this.startTick = startTick;
        }
    }

    /** Bedside apparition — Herobrine appears near the player's bed without a nightmare. */
    private static final class BedApparition {
        final BlockPos bedPos;
        /**
         * An absolute value of tickCounter.
         */
        final long wakeTick;     // when the player wakes up
        /**
         * Phase 1 is set in the same tick the entry is removed.
         */
        int phase;               // 0 = waiting for wake, 1 = Herobrine spawned

        BedApparition(BlockPos bedPos, long wakeTick) {
            this.bedPos = bedPos;
            this.wakeTick = wakeTick;
            this.phase = 0;
        }
    }

    /** Queued next scenario for sequential nightmare chains. */
    private static final class QueuedNext {
        final String scenarioId;
        /**
         * An absolute value of tickCounter, 60 ticks after the previous nightmare ended.
         */
        final long triggerTick;

        QueuedNext(String scenarioId, long triggerTick) {
            this.scenarioId = scenarioId;
            this.triggerTick = triggerTick;
        }
    }

    /**
     * Call this once. A second call registers every handler again and adds each scenario to the
     * list a second time.
     */
    public static void init() {
        registerScenarios();

        // Sleep — may schedule a nightmare or an apparition for haunted players
        EntitySleepEvents.START_SLEEPING.register((entity, sleepingPos) -> {
            if (entity instanceof ServerPlayer player) {
                onPlayerSleep(player, sleepingPos);
            }
        });

        // Handle player death during nightmare
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // The alive flag is not checked, so any respawn of a player with an active nightmare
            // ends it through the death path.
            onPlayerRespawn(newPlayer);
        });

        // A player who leaves during a nightmare is brought back before he is saved, so he rejoins
        // where he was and not in the emptied arena
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> endNightmare(handler.getPlayer()));

        // Clean up all state when the server stops
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // All state is dropped without arena cleanup, and slots start again at x = 0 on the
            // next start.
            ACTIVE_NIGHTMARES.clear();
            PENDING_NIGHTMARES.clear();
            PENDING_APPARITIONS.clear();
            NIGHTMARE_QUEUE.clear();
            PENDING_QUEUE_ADVANCE.clear();
            tickCounter = 0L;
            nextSlotX = 0;
        });

        ServerTickEvents.END_SERVER_TICK.register(NightmareManager::tick);
    }

    /**
     * Register all nightmare scenario types in the order they are queued.
     */
    private static void registerScenarios() {
        register(new VoidChasmNightmare());
        register(new HerobrineChamberNightmare());
        register(new EndlessCorridorNightmare());
        register(new BurningForestNightmare());
        register(new MirrorRoomNightmare());
        register(new FallingTowerNightmare());
        register(new GraveyardNightmare());
        register(new BloodLibraryNightmare());
        register(new PendulumPitNightmare());
        register(new SculkAbyssNightmare());
        register(new NetherPrisonNightmare());
        register(new FrozenCatacombNightmare());
        register(new ClockTowerNightmare());
        register(new WatchersNightmare());
        register(new BackroomsNightmare());
        register(new CorruptedDimensionNightmare());
        register(new CorridorOfCandlesNightmare());
        register(new LastVillagerNightmare());
    }

    private static void register(NightmareScenario scenario) {
        SCENARIOS.add(scenario);
        SCENARIOS_BY_ID.put(scenario.getId(), scenario);
    }

    // ------------------------------------------------------------------
    //  Explicit trigger
    // ------------------------------------------------------------------

    public static boolean triggerNightmare(ServerPlayer player, String scenarioId) {
        NightmareScenario scenario;
        // A null or empty id picks a random scenario, and an unknown id returns false.
        if (scenarioId != null && !scenarioId.isEmpty()) {
            scenario = SCENARIOS_BY_ID.get(scenarioId);
        } else {
            scenario = pickRandomScenario();
        }
        if (scenario == null) return false;

        // The player's current block is passed as the bed position, and any pending nightmare for
        // this player is replaced.
        scheduleNightmare(player, player.blockPosition(), scenario);
        return true;
    }

    public static boolean isInNightmare(UUID playerId) {
        // True only once the player is in the arena, not during the two pending phases.
        return ACTIVE_NIGHTMARES.containsKey(playerId);
    }

    public static Collection<String> getScenarioIds() {
        // This is an unmodifiable view of the map keys in no defined order. getScenarioList gives
        // registration order.
        return Collections.unmodifiableCollection(SCENARIOS_BY_ID.keySet());
    }

    public static List<String> getScenarioList() {
        List<String> ids = new ArrayList<>();
        for (NightmareScenario s : SCENARIOS) {
            ids.add(s.getId());
        }
        return ids;
    }

    // ------------------------------------------------------------------
    //  Full nightmare queue
    // ------------------------------------------------------------------

    /**
     * Start a chain of ALL nightmares in order.
     * The first nightmare is scheduled immediately. When each nightmare ends
     * (survived or death), the next one is triggered 3 seconds later.
     *
     * @return true if the first nightmare was scheduled, false if already in or pending a nightmare
     */
    public static boolean triggerAllNightmares(ServerPlayer player) {
        UUID id = player.getUUID();
        // Only active and pending nightmares block a new chain. An existing queue is replaced.
        if (isInNightmare(id) || hasPending(id)) return false;

        LinkedList<String> queue = new LinkedList<>(getScenarioList());
        if (queue.isEmpty()) return false;

        // The first id is taken before storing, so the stored queue holds only the rest: 17 of 18.
        String first = queue.poll();
        NIGHTMARE_QUEUE.put(id, queue);
        return triggerNightmare(player, first);
    }

    /** Cancel any active nightmare queue for this player. */
    public static void cancelNightmareQueue(UUID playerId) {
        NIGHTMARE_QUEUE.remove(playerId);
    }

    /** Check if the player has a nightmare queue pending. */
    public static boolean hasNightmareQueue(UUID playerId) {
        LinkedList<String> q = NIGHTMARE_QUEUE.get(playerId);
        // An empty list counts as no queue.
        return q != null && !q.isEmpty();
    }

    /**
     * Covers only pending nightmares, not bedside apparitions.
     */
    public static boolean hasPending(UUID playerId) {
        return PENDING_NIGHTMARES.containsKey(playerId);
    }

    // ------------------------------------------------------------------
    //  Force end
    // ------------------------------------------------------------------

    /**
     * Force-end a player's active nightmare. The player is warped to their
     * original location, effects are cleared, health is restored and the
     * nightmare queue is canceled. No-op if the player is not in a nightmare.
     */
    public static void endNightmare(ServerPlayer player) {
        // Removing first makes repeat calls a no-op and keeps onPlayerRespawn and processActive
        // from handling the same nightmare again.
        ActiveNightmare active = ACTIVE_NIGHTMARES.remove(player.getUUID());
        if (active == null) return;

        // Cancel any nightmare queue
        cancelNightmareQueue(player.getUUID());
        // This also drops an already scheduled next scenario, which would otherwise start 60 ticks
        // later.
        PENDING_QUEUE_ADVANCE.remove(player.getUUID());

        MinecraftServer server = player.level().getServer();
        if (server != null) {
            // Clean up nightmare arena
            ServerLevel nightmareWorld = server.getLevel(NIGHTMARE_DIMENSION);
            if (nightmareWorld != null) {
                active.scenario.cleanup(nightmareWorld, active.arenaCenter);
            }

            // Warp to origin world
            ServerLevel originWorld = server.getLevel(active.originDimension);
            if (originWorld != null) {
                teleportPlayer(player, originWorld, active.originPos);
                player.removeAllEffects();
                player.clearFire();
                player.setHealth(player.getMaxHealth());
                originWorld.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.AMBIENT, 0.8f, 0.6f);
            }
        }

        Hreturn.LOGGER.info("Nightmare ended for {}", player.getName().getString());
    }

    // ------------------------------------------------------------------
    //  Event handlers
    // ------------------------------------------------------------------

    private static void onPlayerSleep(ServerPlayer player, BlockPos bedPos) {
        UUID id = player.getUUID();

        // Already in a nightmare or pending? Skip.
        if (PENDING_NIGHTMARES.containsKey(id) || ACTIVE_NIGHTMARES.containsKey(id)) return;
        if (PENDING_APPARITIONS.containsKey(id)) return;

        // Must be haunted
        if (!HauntingEngine.isHaunted(id)) return;

        int intensity = HauntingEngine.getIntensity(id);

        // Probability of nightmare rises with intensity (0.1 per level)
        float chance = intensity * 0.10f;
        if (ThreadLocalRandom.current().nextFloat() < chance) {
            NightmareScenario scenario = pickRandomScenario();
            if (scenario != null) {
                scheduleNightmare(player, bedPos, scenario);
                return;
            }
        }

        // No nightmare — chance for Herobrine to appear beside the bed upon waking
        float apparitionChance = intensity * 0.15f;
        if (!HerobrineManager.hasActiveHerobrine()
                && ThreadLocalRandom.current().nextFloat() < apparitionChance) {
            // Wake the player after 3 seconds (60 ticks), then appear
            PENDING_APPARITIONS.put(id, new BedApparition(bedPos, tickCounter + 60L));
            Hreturn.LOGGER.info("Bedside apparition scheduled for {}", player.getName().getString());
        }
    }

    private static void scheduleNightmare(ServerPlayer player, BlockPos bedPos, NightmareScenario scenario) {
        UUID id = player.getUUID();
        ResourceKey<Level> originDim = player.level().dimension();
        Vec3 originPos = player.position();
        // Each nightmare runs on its own instance: a scenario keeps its arena's blocks and counters,
        // which two players in the same scenario must not share.
        NightmareScenario own;
        try {
            own = scenario.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create nightmare scenario " + scenario.getId(), e);
        }
        // Phase 1 starts 40 ticks (2 s) after sleeping and the teleport follows 30 ticks later, 70
        // ticks in all. The origin is the position at scheduling time, which is in the bed.
        PENDING_NIGHTMARES.put(id, new PendingNightmare(bedPos, originDim, originPos, tickCounter + 40L, own));
        Hreturn.LOGGER.info("Nightmare '{}' scheduled for {}", scenario.getId(), player.getName().getString());
    }

    // ------------------------------------------------------------------
    //  Tick loop
    // ------------------------------------------------------------------

    private static void tick(MinecraftServer server) {
        tickCounter++;

        // The order matters. A player moved to active here is ticked by processActive in the same
        // tick with elapsed 0. A nightmare ended in processActive schedules its successor at least
        // 60 ticks ahead, so processQueueAdvance never sees it this tick.
        processPending(server);
        processApparitions(server);
        processQueueAdvance(server);
        processActive(server);
    }

    private static void processPending(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingNightmare>> iter = PENDING_NIGHTMARES.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, PendingNightmare> entry = iter.next();
            UUID playerId = entry.getKey();
            PendingNightmare pending = entry.getValue();

            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null || player.isRemoved()) {
                // Player logged out — discard queue
                NIGHTMARE_QUEUE.remove(playerId);
                iter.remove();
                continue;
            }

            long elapsed = tickCounter - pending.scheduledTick;

            // Phase 0 → 1 at scheduledTick: wake the player with portal effects
            if (pending.phase == 0 && elapsed >= 0) {
                pending.phase = 1;
                // Wake the player so they're on the ground in the origin world
                player.stopSleepInBed(true, false);
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 1, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false));
                ServerLevel world = player.level();
                world.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.PORTAL_TRIGGER, SoundSource.AMBIENT, 1.0f, 0.5f);
                world.sendParticles(ParticleTypes.PORTAL,
                        player.getX(), player.getY() + 1, player.getZ(), 60, 0.5, 1.0, 0.5, 0.5);
                world.sendParticles(ParticleTypes.REVERSE_PORTAL,
                        player.getX(), player.getY() + 1, player.getZ(), 40, 0.5, 1.0, 0.5, 0.3);
            }

            // Phase 1 → 2 at scheduledTick + 1.5s: pull the player into the nightmare
            if (pending.phase == 1 && elapsed >= 30) {
                pending.phase = 2;

                ServerLevel nightmareWorld = server.getLevel(NIGHTMARE_DIMENSION);
                // If the dimension is missing, the wake effects are removed and the pending entry
                // is dropped.
                if (nightmareWorld == null) {
                    Hreturn.LOGGER.warn("Nightmare dimension not found, cancelling nightmare");
                    player.removeAllEffects();
                    iter.remove();
                    continue;
                }

                // Pull-in sound while in origin world
                ServerLevel playerWorld = player.level();
                playerWorld.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.PORTAL_TRAVEL, SoundSource.AMBIENT, 0.5f, 0.5f);

                // Build arena
                BlockPos arenaCenter = allocateArenaSlot();
                pending.scenario.build(nightmareWorld, arenaCenter);

                // Final teleport into nightmare dimension
                Vec3 spawnPos = new Vec3(
                        arenaCenter.getX() + 0.5,
                        arenaCenter.getY() + 1,
                        arenaCenter.getZ() + 0.5);
                teleportPlayer(player, nightmareWorld, spawnPos);

                // Start scenario
                pending.scenario.start(player, nightmareWorld, arenaCenter);

                ACTIVE_NIGHTMARES.put(playerId, new ActiveNightmare(
                        pending.scenario, arenaCenter,
                        pending.originDimension, pending.originPos, tickCounter));
                iter.remove();

                Hreturn.LOGGER.info("Player {} entered nightmare '{}'", player.getName().getString(), pending.scenario.getId());
            }
        }
    }

    private static void processApparitions(MinecraftServer server) {
        Iterator<Map.Entry<UUID, BedApparition>> iter = PENDING_APPARITIONS.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, BedApparition> entry = iter.next();
            UUID playerId = entry.getKey();
            BedApparition apparition = entry.getValue();

            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null || player.isRemoved()) {
                iter.remove();
                continue;
            }

            // Phase 0: wake the player and spawn Herobrine beside the bed
            if (apparition.phase == 0 && tickCounter >= apparition.wakeTick) {
                apparition.phase = 1;

                // Wake player from bed
                player.stopSleepInBed(true, false);
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0, false, false));

                ServerLevel world = player.level();

                Vec3 heroPos = findBedsidePosition(world, player, apparition.bedPos);
                // This is checked again because another Herobrine may have appeared in the 60
                // ticks since scheduling.
                if (heroPos != null && !HerobrineManager.hasActiveHerobrine()) {
                    HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
                    HerobrineManager.setLifetime(100);
                    HerobrineManager.setVanishDistance(4);
                    world.playSound(null, heroPos.x, heroPos.y, heroPos.z,
                            SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 0.4f, 0.30f);
                    Hreturn.LOGGER.info("Herobrine appeared at bedside for {}", player.getName().getString());
                }

                // The entry is removed whether or not Herobrine appeared, so a missing position or
                // an existing Herobrine drops the apparition with no retry.
                iter.remove();
            }
        }
    }

    /**
     * Find a standing position near the player with solid ground and clear headroom,
     * falling back to spots around the bed.
     */
    private static Vec3 findBedsidePosition(ServerLevel world, ServerPlayer player, BlockPos bedPos) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Player's facing direction on the XZ plane
        float yaw = player.getYRot();
        // Yaw 0 gives forward (0, 1), facing +Z, and yaw 90 gives (-1, 0). The second vector is
        // forward turned 90 degrees: (1, 0) at yaw 0.
        double yawRad = Math.toRadians(yaw);
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        double rightX = Math.cos(yawRad);
        double rightZ = Math.sin(yawRad);

        // Pick a random offset from the player, biased toward front/sides
        int type = rng.nextInt(5);
        double dx, dz;

        switch (type) {
            case 0: // Front, 3-5 blocks
                double distFront = 3.0 + rng.nextDouble() * 2.0;
                dx = forwardX * distFront;
                dz = forwardZ * distFront;
                break;
            case 1: // Left side
                double distLeft = 3.0 + rng.nextDouble();
                dx = -rightX * distLeft + forwardX * rng.nextDouble() * 2.0;
                dz = -rightZ * distLeft + forwardZ * rng.nextDouble() * 2.0;
                break;
            case 2: // Right side
                double distRight = 3.0 + rng.nextDouble();
                dx = rightX * distRight + forwardX * rng.nextDouble() * 2.0;
                dz = rightZ * distRight + forwardZ * rng.nextDouble() * 2.0;
                break;
            case 3: // Very close — 1.5-2 blocks to one side
                double distClose = 1.5 + rng.nextDouble() * 0.5;
                if (rng.nextBoolean()) {
                    dx = rightX * distClose;
                    dz = rightZ * distClose;
                } else {
                    dx = -rightX * distClose;
                    dz = -rightZ * distClose;
                }
                break;
            default: // Ahead, 4-6 blocks, shifted to a side
                double distAhead = 4.0 + rng.nextDouble() * 2.0;
                double sideBias = (rng.nextBoolean() ? 1 : -1) * (1.0 + rng.nextDouble());
                dx = forwardX * distAhead + rightX * sideBias;
                dz = forwardZ * distAhead + rightZ * sideBias;
                break;
        }

        // Casting truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2.
        int targetX = (int) (player.getX() + dx);
        int targetZ = (int) (player.getZ() + dz);

        // Find ground level
        int groundY = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, targetX, targetZ);

        // Try player's Y level first, then ground level
        int playerY = player.blockPosition().getY();
        // The player's own level is tried first so a spot indoors can be found. The heightmap
        // alone would give the top of the roof.
        for (int testY : new int[]{playerY, groundY}) {
            BlockPos floor = new BlockPos(targetX, testY - 1, targetZ);
            BlockPos feet = new BlockPos(targetX, testY, targetZ);
            BlockPos head = new BlockPos(targetX, testY + 1, targetZ);

            // The floor must block motion and feet and head must be air, so grass, snow layers or
            // carpet rule a spot out.
            if (!world.getBlockState(floor).blocksMotion()) continue;
            if (!world.getBlockState(feet).isAir() || !world.getBlockState(head).isAir()) continue;

            return new Vec3(targetX + 0.5, testY, targetZ + 0.5);
        }

        // Fallback: try nearby offsets around the bed
        for (int attempt = 0; attempt < 8; attempt++) {
            int ox = rng.nextInt(-3, 4);
            int oz = rng.nextInt(-3, 4);
            if (ox == 0 && oz == 0) continue;

            BlockPos feet = bedPos.offset(ox, 0, oz);
            BlockPos head = bedPos.offset(ox, 1, oz);
            BlockPos floor = bedPos.offset(ox, -1, oz);

            if (!world.getBlockState(floor).blocksMotion()) continue;
            if (!world.getBlockState(feet).isAir() || !world.getBlockState(head).isAir()) continue;

            return new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
        }

        return null;
    }

    private static void processQueueAdvance(MinecraftServer server) {
        Iterator<Map.Entry<UUID, QueuedNext>> iter = PENDING_QUEUE_ADVANCE.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, QueuedNext> entry = iter.next();
            UUID playerId = entry.getKey();
            QueuedNext queued = entry.getValue();

            // When not yet due, the entry stays and the player is not looked up.
            if (tickCounter < queued.triggerTick) continue;

            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null || player.isRemoved()) {
                // Player logged out — discard queue
                NIGHTMARE_QUEUE.remove(playerId);
                iter.remove();
                continue;
            }

            if (!isInNightmare(playerId) && !hasPending(playerId)) {
                // The entry is removed before triggering, because a failed trigger calls
                // advanceNightmareQueue, which puts a fresh entry under the same key. Removing it
                // afterwards would drop that new entry and stall the chain.
                iter.remove();
                // Trigger the queued scenario
                int totalScenarios = SCENARIOS.size();
                LinkedList<String> remaining = NIGHTMARE_QUEUE.get(playerId);
                int remainingCount = remaining != null ? remaining.size() : 0;
                int currentIndex = totalScenarios - remainingCount - 1;

                player.sendSystemMessage(Component.literal("§6[§eNightmare " + (currentIndex + 1) + "/" + totalScenarios + "§6] §f" + queued.scenarioId));
                boolean success = triggerNightmare(player, queued.scenarioId);
                if (!success) {
                    player.sendSystemMessage(Component.literal("§cFailed to trigger: " + queued.scenarioId));
                    // A failed trigger moves on to the next scenario after another 60 ticks
                    // instead of ending the chain.
                    advanceNightmareQueue(player);
                }
            }
            // If still in a nightmare, retry next tick
        }
    }

    private static void processActive(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ActiveNightmare>> iter = ACTIVE_NIGHTMARES.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, ActiveNightmare> entry = iter.next();
            UUID playerId = entry.getKey();
            ActiveNightmare active = entry.getValue();

            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            // A dead player is removed from his level before he respawns; AFTER_RESPAWN ends his
            // nightmare then, through the death path.
            if (player != null && player.isDeadOrDying()) continue;
            if (player == null || player.isRemoved()) {
                // Player disconnected in nightmare — cleanup and discard queue
                NIGHTMARE_QUEUE.remove(playerId);
                ServerLevel nightmareWorld = server.getLevel(NIGHTMARE_DIMENSION);
                if (nightmareWorld != null) active.scenario.cleanup(nightmareWorld, active.arenaCenter);
                iter.remove();
                continue;
            }

            // Ticks since the player entered, which is 0 on the first processActive pass.
            int elapsed = (int) (tickCounter - active.startTick);

            // Completion is checked before ticking, so the scenario never ticks on its ending
            // tick. With a max duration of 1200, tick sees elapsed 0 through 1199 and the
            // nightmare ends at 1200.
            if (active.scenario.isComplete(elapsed) || elapsed > active.scenario.getMaxDuration()) {
                endNightmareSuccess(server, player, active);
                iter.remove();
                continue;
            }

            // Tick the scenario
            ServerLevel nightmareWorld = server.getLevel(NIGHTMARE_DIMENSION);
            if (nightmareWorld != null) {
                // Only exceptions from tick are caught. The ending goes through the survival path,
                // so the queue still advances.
                try {
                    active.scenario.tick(player, nightmareWorld, active.arenaCenter, elapsed);
                } catch (Exception e) {
                    Hreturn.LOGGER.error("Error ticking nightmare '{}': {}", active.scenario.getId(), e.getMessage());
                    // Don't crash the server — just end the nightmare
                    endNightmareSuccess(server, player, active);
                    iter.remove();
                }
            }
        }
    }

    // ------------------------------------------------------------------
    //  Ending
    // ------------------------------------------------------------------

    private static void endNightmareSuccess(MinecraftServer server, ServerPlayer player, ActiveNightmare active) {
        // Cleanup nightmare arena
        ServerLevel nightmareWorld = server.getLevel(NIGHTMARE_DIMENSION);
        if (nightmareWorld != null) {
            active.scenario.cleanup(nightmareWorld, active.arenaCenter);
        }

        // Wake-up sound in nightmare
        ServerLevel playerWorld = player.level();
        playerWorld.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PORTAL_TRAVEL, SoundSource.AMBIENT, 0.4f, 0.7f);
        playerWorld.sendParticles(ParticleTypes.PORTAL,
                player.getX(), player.getY() + 1, player.getZ(), 40, 0.5, 1.0, 0.5, 0.5);

        // Teleport back to origin
        ServerLevel originWorld = server.getLevel(active.originDimension);
        if (originWorld != null) {
            teleportPlayer(player, originWorld, active.originPos);
        }

        // Fire resistance goes with the effects, so any fire still on the player goes too.
        player.removeAllEffects();
        player.clearFire();
        player.setHealth(player.getMaxHealth());

        // Brief disorientation — darkness
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 1, false, false));

        Hreturn.LOGGER.info("Player {} survived nightmare '{}'", player.getName().getString(), active.scenario.getId());

        // If queue active, trigger next nightmare 3 seconds later
        advanceNightmareQueue(player);
    }

    /**
     * The death path does not teleport. The player stays where the game respawned them, and only
     * the arena is cleaned up.
     */
    private static void onPlayerRespawn(ServerPlayer newPlayer) {
        UUID id = newPlayer.getUUID();
        ActiveNightmare active = ACTIVE_NIGHTMARES.remove(id);
        if (active == null) return;

        MinecraftServer server = newPlayer.level().getServer();
        if (server != null) {
            ServerLevel nightmareWorld = server.getLevel(NIGHTMARE_DIMENSION);
            if (nightmareWorld != null) {
                active.scenario.cleanup(nightmareWorld, active.arenaCenter);
            }
        }

        // Apply darkness after dying in the nightmare
        newPlayer.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0, false, false));

        Hreturn.LOGGER.info("Player {} died in nightmare '{}'", newPlayer.getName().getString(), active.scenario.getId());

        // If queue active, trigger next nightmare after the regular 3s delay
        advanceNightmareQueue(newPlayer);
    }

    /**
     * If the player has a nightmare queue, schedule the next nightmare with the
     * standard 3-second (60-tick) delay. Called from both survival and death paths.
     */
    private static void advanceNightmareQueue(ServerPlayer player) {
        UUID id = player.getUUID();
        LinkedList<String> queue = NIGHTMARE_QUEUE.get(id);
        if (queue == null || queue.isEmpty()) {
            NIGHTMARE_QUEUE.remove(id);
            return;
        }

        String nextId = queue.poll();
        if (queue.isEmpty()) NIGHTMARE_QUEUE.remove(id);

        int remaining = queue != null ? queue.size() : 0;
        Hreturn.LOGGER.info("Nightmare queue: triggering '{}' for {} ({} remaining)",
                nextId, player.getName().getString(), remaining);

        // Schedule the next nightmare 60 ticks (3 seconds) later
        PENDING_QUEUE_ADVANCE.put(id, new QueuedNext(nextId, tickCounter + 60));
    }

    // ------------------------------------------------------------------
    //  Helpers
    // ------------------------------------------------------------------

    private static NightmareScenario pickRandomScenario() {
        // An empty registry gives null, which every caller treats as no nightmare.
        if (SCENARIOS.isEmpty()) return null;
        return SCENARIOS.get(ThreadLocalRandom.current().nextInt(SCENARIOS.size()));
    }

    /**
     * Arenas are 200 blocks apart along X. A build reaching more than 100 blocks from its center
     * along X would overlap the next slot's.
     */
    private static BlockPos allocateArenaSlot() {
        int x = nextSlotX;
        nextSlotX += SLOT_SPACING;
        return new BlockPos(x, 64, 0);
    }

    /**
     * Velocity is zeroed and the player's current rotation is kept across the teleport.
     */
    private static void teleportPlayer(ServerPlayer player, ServerLevel destination, Vec3 pos) {
        TeleportTransition transition = new TeleportTransition(
                destination, pos, Vec3.ZERO,
                player.getYRot(), player.getXRot(),
                TeleportTransition.DO_NOTHING);
        player.teleport(transition);
    }
}
