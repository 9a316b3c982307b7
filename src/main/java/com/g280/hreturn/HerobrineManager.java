package com.g280.hreturn;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Manages the lifecycle of the Herobrine entity.
 *
 * <p>A {@link Mannequin} with the Herobrine skin is spawned in the world. The entity:
 * <ul>
 *   <li>Turns every tick to face its target player</li>
 *   <li>Vanishes with particles when the target comes within the vanish distance</li>
 *   <li>Vanishes when its target is gone</li>
 *   <li>Vanishes after a configurable max lifetime</li>
 * </ul>
 */
public final class HerobrineManager {

    /**
     * Tried as a fallback only: the skin profile is built from this name when the profile built
     * from the UUID below has no name.
     */
    private static final String HEROBRINE_PROFILE_NAME = "MHF_Herobrine";
    private static final UUID HEROBRINE_PROFILE_ID = UUID.fromString("9586e5ab-157a-4658-ad80-b07552a9ca63");

    /** The UUID of the currently active Herobrine, if any. */
    private static volatile UUID activeHerobrineId = null;

    /** The player being targeted by the active Herobrine. */
    private static volatile UUID targetPlayerId = null;

    /** Set of all Herobrine entity IDs, active and extra. */
    private static final Set<UUID> HEROBRINE_IDS = ConcurrentHashMap.newKeySet();

    // ── Configuration ──

    /** Default max lifetime in ticks (30 seconds). */
    private static final int DEFAULT_MAX_LIFETIME = 600;

    /** Max lifetime for the current entity. */
    private static int maxLifetimeTicks = DEFAULT_MAX_LIFETIME;

    /** Tick counter for the current entity. */
    private static int lifetimeTicks = 0;

    /** Distance threshold (squared) for vanishing when the target comes close. */
    private static int vanishDistanceSq = 100; // 10 blocks, squared

    private HerobrineManager() {}

    // ═══ Query Methods ═══

    /** Checks whether the given entity UUID is a Herobrine entity. */
    public static boolean isHerobrine(UUID uuid) {
        return uuid != null && HEROBRINE_IDS.contains(uuid);
    }

    /** Returns true if a Herobrine is currently active. */
    public static boolean hasActiveHerobrine() {
        return activeHerobrineId != null;
    }

    /** Returns the UUID of the active Herobrine, or null. */
    public static UUID getActiveHerobrineId() {
        return activeHerobrineId;
    }

    // ═══ Spawning ═══

    /**
     * Spawns the active Herobrine at the specified position, replacing any previous one.
     *
     * @param world    the server world
     * @param position the spawn position
     * @param yaw      the initial yaw
     * @return the spawned Mannequin entity, or null if spawning failed
     */
    public static Mannequin spawnHerobrine(ServerLevel world, Vec3 position, float yaw) {
        // Despawn any existing Herobrine first
        despawnHerobrine(world.getServer());
        // The previous active Herobrine is already gone at this point, so any failure below leaves
        // no Herobrine active.
        Mannequin mannequin = Mannequin.create(EntityType.MANNEQUIN, world);
        if (mannequin == null) return null;
        // Position
        mannequin.teleportTo(position.x, position.y, position.z);
        // Yaw is written to body and head as well so the whole model faces the same way from the
        // first frame.
        mannequin.setYRot(yaw);
        mannequin.setYBodyRot(yaw);
        mannequin.setYHeadRot(yaw);
        // Set the Herobrine profile
        ResolvableProfile profile = buildHerobrineProfile();
        if (profile != null) mannequin.setProfile(profile);
        // Hide the name
        mannequin.setCustomNameVisible(false);
        mannequin.setHideDescription(true);
        // Spawn
        if (!world.addFreshEntity(mannequin)) return null;
        // Track
        activeHerobrineId = mannequin.getUUID();
        // Added only after addFreshEntity succeeds, so a failed spawn is never reported by
        // isHerobrine.
        HEROBRINE_IDS.add(mannequin.getUUID());
        // Reset lifetime
        lifetimeTicks = 0;
        // Per-spawn settings go back to their defaults here, so setLifetime and setVanishDistance
        // only take effect when called after the spawn.
        maxLifetimeTicks = DEFAULT_MAX_LIFETIME;
        vanishDistanceSq = 100; // 10 blocks squared
        return mannequin;
    }

    /**
     * Convenience: spawns the active Herobrine at the given location, facing and
     * staring at the target player.
     *
     * @param world        the server world
     * @param position     the spawn position
     * @param target       the player being targeted
     * @return the spawned entity, or null
     */
    public static Mannequin spawnHerobrineStaring(ServerLevel world, Vec3 position, ServerPlayer target) {
        // Face the Herobrine toward the player
        Vec3 diff = target.position().subtract(position);
        // Converts the horizontal offset to Minecraft yaw, where 0 faces +Z. A target due south
        // (dx 0, dz 1) gives atan2 90° minus 90 = 0; a target due east (dx 1, dz 0) gives -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(diff.z, diff.x)) - 90.0);
        Mannequin mannequin = spawnHerobrine(world, position, yaw);
        if (mannequin != null) {
            // The target is recorded only on a successful spawn. Plain spawnHerobrine leaves it
            // null, so tick then applies only the lifetime limit.
            targetPlayerId = target.getUUID();
            // Set head pitch to stare at the player
            double horiz = Math.sqrt(diff.x * diff.x + diff.z * diff.z);
            // Minecraft pitch is negative when looking up. The target's y is lowered by 0.4 before
            // the angle is taken. Example: 10 blocks away and 10.4 higher gives atan2(10, 10) =
            // 45°, so pitch is -45. The result is clamped to ±45°.
            float pitch = (float) -Math.toDegrees(Math.atan2(diff.y - 0.4, Math.max(0.001, horiz)));
            mannequin.setXRot(Mth.clamp(pitch, -45.0f, 45.0f));
        }
        return mannequin;
    }

    /**
     * Spawns an additional Herobrine without overwriting the tracked one.
     *
     * @param world    the server world
     * @param position the spawn position
     * @param yaw      the initial yaw
     * @return the spawned entity, or null
     */
    public static Mannequin spawnExtraHerobrine(ServerLevel world, Vec3 position, float yaw) {
        // Extras are never the active Herobrine: tick, the lifetime counter and vanish ignore
        // them. They are removed only through discardExtra or vanishWithEffects, and isHerobrine
        // stays true for them until then.
        Mannequin mannequin = Mannequin.create(EntityType.MANNEQUIN, world);
        if (mannequin == null) return null;
        mannequin.teleportTo(position.x, position.y, position.z);
        mannequin.setYRot(yaw);
        mannequin.setYBodyRot(yaw);
        mannequin.setYHeadRot(yaw);
        ResolvableProfile profile = buildHerobrineProfile();
        if (profile != null) mannequin.setProfile(profile);
        mannequin.setCustomNameVisible(false);
        mannequin.setHideDescription(true);
        if (!world.addFreshEntity(mannequin)) return null;
        HEROBRINE_IDS.add(mannequin.getUUID());
        return mannequin;
    }

    /**
     * Makes a Mannequin look at a target player.
     *
     * @param mannequin the Mannequin to orient
     * @param target    the target player
     */
    public static void lookAtTarget(Mannequin mannequin, ServerPlayer target) {
        lookAt(mannequin, target);
    }

    /**
     * Discards an extra (non-tracked) Herobrine.
     *
     * @param mannequin the Mannequin to discard
     */
    public static void discardExtra(Mannequin mannequin) {
        if (mannequin == null) return;
        HEROBRINE_IDS.remove(mannequin.getUUID());
        mannequin.discard();
    }

    // ═══ Despawning ═══

    /**
     * Removes the active Herobrine from the world.
     *
     * @param server the Minecraft server (used to find the entity)
     */
    public static void despawnHerobrine(MinecraftServer server) {
        // Only the UUID is stored, so every level is searched. Tracking is cleared even when no
        // entity is found, for example when it is unloaded.
        if (activeHerobrineId == null || server == null) return;
        UUID id = activeHerobrineId;
        // Find the entity in any world
        for (ServerLevel world : server.getAllLevels()) {
            Entity entity = world.getEntity(id);
            if (entity instanceof Mannequin mannequin) {
                mannequin.discard();
                break;
            }
        }
        HEROBRINE_IDS.remove(id);
        activeHerobrineId = null;
        targetPlayerId = null;
        lifetimeTicks = 0;
    }

    /**
     * Vanishes the active Herobrine with particle effects.
     *
     * @param server the Minecraft server
     */
    public static void vanish(MinecraftServer server) {
        // Tracking is cleared inside vanishWithEffects when the entity is found in some level, and
        // by despawnHerobrine when it is not, for example when it was removed or unloaded.
        if (activeHerobrineId == null || server == null) return;
        for (ServerLevel world : server.getAllLevels()) {
            Entity entity = world.getEntity(activeHerobrineId);
            if (entity instanceof Mannequin mannequin) {
                vanishWithEffects(world, mannequin);
                break;
            }
        }
        despawnHerobrine(server);
    }

    /**
     * Vanishes with particles and sounds.
     */
    public static void vanishWithEffects(ServerLevel world, Mannequin mannequin) {
        double x = mannequin.getX();
        double y = mannequin.getY();
        double z = mannequin.getZ();
        // Particles
        world.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 1.0, z, 25, 0.3, 0.5, 0.3, 0.02);
        // Particle arguments are count, spread on x/y/z, then speed.
        world.sendParticles(ParticleTypes.SOUL, x, y + 0.5, z, 12, 0.3, 0.4, 0.3, 0.03);
        world.sendParticles(ParticleTypes.ASH, x, y + 1.0, z, 30, 0.5, 0.8, 0.5, 0.01);
        // Sound
        world.playSound(null, x, y, z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.6f, 0.5f);
        // Remove
        UUID id = mannequin.getUUID();
        // The active fields are cleared only when this was the active Herobrine. Vanishing an
        // extra leaves the active one and its target untouched.
        mannequin.discard();
        HEROBRINE_IDS.remove(id);
        if (id.equals(activeHerobrineId)) {
            activeHerobrineId = null;
            targetPlayerId = null;
            lifetimeTicks = 0;
        }
    }

    // ═══ Interaction Handling ═══

    /**
     * Called when a Herobrine is attacked: applies darkness to nearby players,
     * plays the stare sound and vanishes with effects.
     */
    public static void onHerobrineAttacked(Mannequin mannequin) {
        // Only acts on the server side. The effects and removal below need a ServerLevel.
        if (!(mannequin.level() instanceof ServerLevel world)) return;

        // Apply darkness to all nearby players (within 15 blocks)
        for (ServerPlayer player : world.players()) {
            // 225 is 15 squared. Darkness lasts 80 ticks (4 s) at amplifier 0, without ambient
            // flag or particles.
            if (player.distanceToSqr(mannequin) < 225.0) {
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0, false, false));
            }
        }
        // Play stare sound
        world.playSound(null, mannequin.getX(), mannequin.getY(), mannequin.getZ(),
                SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 1.0f, 0.3f);
        // Vanish with effects
        vanishWithEffects(world, mannequin);
    }

    // ═══ Tick Update ═══

    /**
     * Called every server tick. Handles lifetime, stare behavior and vanish logic.
     * The Herobrine turns to face the target player and vanishes
     * once the player comes within the vanish distance.
     *
     * @param server the Minecraft server
     */
    public static void tick(MinecraftServer server) {
        if (activeHerobrineId == null) return;
        // The counter is incremented before the check, so with the default 600 the Herobrine
        // vanishes on the 601st tick.
        lifetimeTicks++;
        // Check lifetime expiry
        if (lifetimeTicks > maxLifetimeTicks) {
            vanish(server);
            return;
        }
        // Find the target player
        if (targetPlayerId == null) return;
        // The target is looked up by UUID each tick. Logging out or being removed counts as gone.
        ServerPlayer target = server.getPlayerList().getPlayer(targetPlayerId);
        if (target == null || target.isRemoved()) {
            // Target gone, despawn
            vanish(server);
            return;
        }
        // Find the Herobrine entity
        for (ServerLevel world : server.getAllLevels()) {
            // Stops after the first level that holds the entity, whether or not it vanished.
            Entity entity = world.getEntity(activeHerobrineId);
            if (!(entity instanceof Mannequin mannequin)) continue;
            // Turn to face the player
            lookAt(mannequin, target);
            // Check if the player is within the vanish distance
            double distSq = mannequin.distanceToSqr(target);
            // Both sides are squared. With the default 100, the Herobrine vanishes once the target
            // is closer than 10 blocks.
            if (distSq < vanishDistanceSq) {
                // Player is close enough. Vanish.
                vanishWithEffects(world, mannequin);
                return;
            }
            break;
        }
    }

    // ═══ Configuration ═══

    /**
     * Sets the max lifetime of the active Herobrine and restarts its counter.
     * The next spawn resets it to the default.
     *
     * @param ticks the max lifetime in server ticks (20 ticks = 1 second)
     */
    public static void setLifetime(int ticks) {
        // The counter restarts as well. A value of 0 or less makes the Herobrine vanish on the
        // next tick.
        maxLifetimeTicks = ticks;
        lifetimeTicks = 0;
    }

    /**
     * Sets the vanish distance. When the target player is within this many blocks,
     * the Herobrine vanishes. The next spawn resets it to 10 blocks.
     *
     * @param blocks the vanish distance in blocks
     */
    public static void setVanishDistance(int blocks) {
        // Stored squared so tick can compare against distanceToSqr. A negative value squares to
        // the same distance. Values above 46340 overflow int.
        vanishDistanceSq = blocks * blocks;
    }

    /**
     * Resets all tracked state.
     */
    public static void reset() {
        // Entities are not discarded and the vanish distance is not restored here. Only the
        // tracking is dropped.
        activeHerobrineId = null;
        targetPlayerId = null;
        HEROBRINE_IDS.clear();
        lifetimeTicks = 0;
        maxLifetimeTicks = DEFAULT_MAX_LIFETIME;
    }

    // ═══ Helper Methods ═══

    /**
     * Makes an entity look at a player by setting yaw and pitch.
     */
    private static void lookAt(Mannequin mannequin, ServerPlayer target) {
        // Eye to eye, so unlike spawnHerobrineStaring no extra y offset is applied. The pitch is
        // clamped to ±45° the same way.
        Vec3 mEye = new Vec3(mannequin.getX(), mannequin.getEyeY(), mannequin.getZ());
        Vec3 tEye = new Vec3(target.getX(), target.getEyeY(), target.getZ());
        Vec3 diff = tEye.subtract(mEye);
        float yaw = (float) (Math.toDegrees(Math.atan2(diff.z, diff.x)) - 90.0);
        double horiz = Math.sqrt(diff.x * diff.x + diff.z * diff.z);
        float pitch = (float) -Math.toDegrees(Math.atan2(diff.y, Math.max(0.001, horiz)));
        mannequin.setYRot(yaw);
        mannequin.setYBodyRot(yaw);
        mannequin.setYHeadRot(yaw);
        mannequin.setXRot(Mth.clamp(pitch, -45.0f, 45.0f));
    }

    /**
     * Builds an unresolved profile for the Herobrine skin: by UUID if that
     * profile carries a name, otherwise by the MHF name.
     *
     * @return the resolvable profile
     */
    private static ResolvableProfile buildHerobrineProfile() {
        ResolvableProfile profile = ResolvableProfile.createUnresolved(HEROBRINE_PROFILE_ID);
        // Falls back to the name-based profile whenever the UUID-based one carries no name.
        return profile.name().isPresent() ? profile : ResolvableProfile.createUnresolved(HEROBRINE_PROFILE_NAME);
    }

    /**
     * Finds a suitable position within the given horizontal distance range of the player,
     * on solid ground.
     *
     * @param world  the server world
     * @param player the player to spawn near
     * @param minDist minimum horizontal distance
     * @param maxDist maximum horizontal distance
     * @return a valid spawn position, or null if none found after retries
     */
    public static Vec3 findSpawnPositionNear(ServerLevel world, ServerPlayer player, int minDist, int maxDist) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // At most 12 tries. Offsets are drawn from a square and kept only if they fall inside the
        // ring. Example with min 5, max 10: (6, 8) is 10 and is kept; (8, 8) is about 11.3 and is
        // rejected.
        for (int attempt = 0; attempt < 12; attempt++) {
            int dx = rng.nextInt(-maxDist, maxDist + 1);
            int dz = rng.nextInt(-maxDist, maxDist + 1);
            // Enforce the distance range
            double hDist = Math.sqrt(dx * dx + dz * dz);
            if (hDist < minDist || hDist > maxDist) continue;
            int x = player.blockPosition().getX() + dx;
            int z = player.blockPosition().getZ() + dz;
            // The heightmap gives the first block above the highest motion-blocking block,
            // ignoring leaves. The block below it is the ground, and the feet and head positions
            // must both be air.
            int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos ground = new BlockPos(x, y - 1, z);
            BlockPos feet = new BlockPos(x, y, z);
            BlockPos head = new BlockPos(x, y + 1, z);
            if (world.getBlockState(ground).blocksMotion()
                    && world.getBlockState(feet).isAir()
                    && world.getBlockState(head).isAir()) {
                // Centered on the block horizontally.
                return new Vec3(x + 0.5, y, z + 0.5);
            }
        }
        return null;
    }

    /**
     * Finds a position within the player's field of view (±25°) at the
     * specified distance range, on solid ground.
     *
     * @param world   the server world
     * @param player  the player
     * @param minDist minimum distance (blocks)
     * @param maxDist maximum distance (blocks)
     * @return a valid spawn position in FOV, or null
     */
    public static Vec3 findPositionInPlayerFOV(ServerLevel world, ServerPlayer player, int minDist, int maxDist) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // The view direction is taken from the yaw alone, so looking straight up or down still
        // gives a direction on the ground.
        Vec3 horizontal = Vec3.directionFromRotation(0, player.getYRot());
        for (int attempt = 0; attempt < 12; attempt++) {
            // Random distance and angle within ±25° of forward
            double distance = minDist + rng.nextDouble() * (maxDist - minDist);
            // Uniform angle in [-25°, 25°) around the horizontal look direction.
            double angle = Math.toRadians(rng.nextDouble() * 50.0 - 25.0);
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            // Rotate horizontal vector by angle
            double dx = horizontal.x * cos - horizontal.z * sin;
            // Standard 2D rotation of the look vector by the angle.
            double dz = horizontal.x * sin + horizontal.z * cos;
            // The cast truncates toward zero rather than flooring.
            int tx = (int) (player.getX() + dx * distance);
            int tz = (int) (player.getZ() + dz * distance);
            int ty = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, tx, tz);
            BlockPos ground = new BlockPos(tx, ty - 1, tz);
            BlockPos feet = new BlockPos(tx, ty, tz);
            BlockPos head = new BlockPos(tx, ty + 1, tz);
            if (world.getBlockState(ground).blocksMotion()
                    && world.getBlockState(feet).isAir()
                    && world.getBlockState(head).isAir()) {
                return new Vec3(tx + 0.5, ty, tz + 0.5);
            }
        }
        return null;
    }
}
