/*
 * Builds a ruined village around a centre point, places a still, silent villager at its middle,
 * and replaces that villager with a Herobrine figure once the player comes close. build resets the
 * per-run fields, places every block and records each position in builtBlocks, then spawns the
 * villager. start moves the player onto the south road and applies effects. Each tick plays
 * ambient effects, turns the villager toward the player and, at most once per run, calls
 * doTransformation. cleanup discards both entities and sets every recorded position to air, so it
 * must follow build.
 */
package com.g280.hreturn.nightmare.scenarios;

import com.g280.hreturn.HerobrineManager;
import com.g280.hreturn.nightmare.NightmareScenario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Last Villager nightmare.
 *
 * A dead village — ruined houses (mossy / charred cobble), mossy cobblestone roads,
 * an abandoned farm. One villager stands in the village center like a statue.
 * No AI, invulnerable and silent.
 *
 * When a player comes within 4 blocks, the villager vanishes in a burst of soul
 * particles and a Herobrine stands where it was, watching the player.
 */
public class LastVillagerNightmare implements NightmareScenario {

    /**
     * Radius of the circular ground disc; roads run 18 blocks out (r below RADIUS - 4) and smoke
     * spreads up to half this, 11 blocks, either side of the centre.
     */
    private static final int RADIUS = 22;
    private static final int HOUSE_COUNT = 5;
    /**
     * Compared squared in tick, so the trigger is a squared distance below 16.
     */
    private static final double TRANSFORM_DISTANCE = 4.0;

    /**
     * Every position build sets, in placement order. It can hold duplicates (the centre is added
     * by the ground, all four roads at r = 0 and the square), which cleanup simply sets to air
     * again.
     */
    private final List<BlockPos> builtBlocks = new ArrayList<>();
    private Villager   villager             = null;
    private Mannequin  transformedHerobrine = null;
    private boolean    transformed          = false;
    private BlockPos   villagerPos          = null;

    @Override public String getId()          { return "last_villager"; }
    @Override public String getDisplayName() { return "The Last Villager"; }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        // Clears state left from an earlier run so the transformation can fire again when the
        // instance is reused.
        builtBlocks.clear();
        villager             = null;
        transformedHerobrine = null;
        transformed          = false;

        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // ── Ground — mottled dirt, coarse dirt, podzol, gravel ────────────────────
        BlockState[] ground = {
                Blocks.COARSE_DIRT.defaultBlockState(),
                Blocks.PODZOL.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(),
                Blocks.GRAVEL.defaultBlockState(),
        };
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // Keeps only cells inside the circle: dx = 15, dz = 16 gives 225 + 256 = 481 ≤ 484
                // and is built, while dx = dz = 16 gives 512 and is skipped.
                if (dx * dx + dz * dz <= RADIUS * RADIUS) {
                    BlockPos groundPos = center.offset(dx, 0, dz);
                    // Flag 3 notifies neighbours and sends the change to clients.
                    world.setBlock(groundPos, ground[rng.nextInt(ground.length)], 3);
                    builtBlocks.add(groundPos);
                    // Occasional soul soil — unseen rot
                    if (rng.nextFloat() < 0.05f) {
                        // Overwrites the block just placed at the same position, which is already
                        // recorded, so no second add is needed.
                        world.setBlock(groundPos, Blocks.SOUL_SOIL.defaultBlockState(), 3);
                    }
                }
            }
        }

        // ── Roads — mossy cobblestone from the center in four directions ─────────
        for (int r = 0; r < RADIUS - 4; r++) {
            // At r = 0 all four positions are the centre, and the first three steps of each road
            // are later paved over by the central square.
            BlockPos s = center.offset( 0, 0,  r);
            BlockPos n = center.offset( 0, 0, -r);
            BlockPos e = center.offset( r, 0,  0);
            BlockPos w = center.offset(-r, 0,  0);
            for (BlockPos p : new BlockPos[]{s, n, e, w}) {
                world.setBlock(p, Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 3);
                builtBlocks.add(p);
            }
        }

        // ── Central square — cracked stone bricks ────────────────────────────────
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = center.offset(dx, 0, dz);
                // Placed after the roads, so this 5×5 patch replaces road and ground at y + 0.
                world.setBlock(p, Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), 3);
                builtBlocks.add(p);
            }
        }
        // Fence post at the square's corner
        BlockPos fencePost = center.offset(2, 1, 2);
        // The post stands one block above the floor on the square's (+2, +2) corner and is two
        // fences tall.
        world.setBlock(fencePost, Blocks.OAK_FENCE.defaultBlockState(), 3);
        world.setBlock(fencePost.above(), Blocks.OAK_FENCE.defaultBlockState(), 3);
        builtBlocks.add(fencePost);
        builtBlocks.add(fencePost.above());

        // ── Ruined houses — 5, scattered around the village ─────────────────────
        for (int i = 0; i < HOUSE_COUNT; i++) {
            // Houses are spread 72° apart, each nudged by up to 0.3 radians. With i = 0, no jitter
            // and dist = 10, hx = 10 and hz = 0; the int casts truncate toward zero.
            double angle = (2 * Math.PI * i / HOUSE_COUNT)
                    + rng.nextDouble() * 0.3;
            int dist = 10 + rng.nextInt(8);
            int hx = (int)(Math.cos(angle) * dist);
            int hz = (int)(Math.sin(angle) * dist);
            // The offset is the house's corner one block above the ground, and the house grows
            // toward +x and +z from there.
            buildRuinedHouse(world, center.offset(hx, 1, hz), rng);
        }

        // ── Trees scattered around ───────────────────────────────────────────────
        for (int i = 0; i < 6; i++) {
            // Picks tx and tz in -22..21; the next two checks drop points beyond radius 20 and
            // points in the 7×7 block around the centre. Skipped points are not retried, so up to
            // six trees appear.
            int tx = rng.nextInt(RADIUS * 2) - RADIUS;
            int tz = rng.nextInt(RADIUS * 2) - RADIUS;
            if (tx * tx + tz * tz > 400) continue;
            if (Math.abs(tx) <= 3 && Math.abs(tz) <= 3) continue; // don't block village
            // Trunks are 3 to 5 logs tall, with no leaves.
            int height = 3 + rng.nextInt(3);
            for (int dy = 1; dy <= height; dy++) {
                BlockPos p = center.offset(tx, dy, tz);
                world.setBlock(p, Blocks.OAK_LOG.defaultBlockState(), 3);
                builtBlocks.add(p);
            }
        }

        // ── Abandoned farm — farmland, dead bushes ───────────────────────────────
        for (int dx = 4; dx <= 8; dx++) {
            // A 5×4 farmland patch in the +x, +z quadrant, set at ground level.
            for (int dz = 4; dz <= 7; dz++) {
                BlockPos p = center.offset(dx, 0, dz);
                world.setBlock(p, Blocks.FARMLAND.defaultBlockState(), 3);
                builtBlocks.add(p);
                if (rng.nextFloat() < 0.6f) {
                    world.setBlock(p.above(), Blocks.DEAD_BUSH.defaultBlockState(), 3);
                    builtBlocks.add(p.above());
                }
            }
        }

        // ── The villager — village center ────────────────────────────────────────
        villagerPos = center.offset(0, 1, 0);
        // If create returns null nothing is spawned, villager stays null and the tick trigger
        // never fires.
        villager = EntityType.VILLAGER.create(world, EntitySpawnReason.MOB_SUMMONED);
        if (villager != null) {
            // The half-block offsets stand the villager in the middle of its block, with yaw and
            // pitch zero.
            villager.snapTo(villagerPos.getX() + 0.5, villagerPos.getY(), villagerPos.getZ() + 0.5, 0f, 0f);
            villager.setNoAi(true);
            villager.setInvulnerable(true);
            villager.setSilent(true);
            villager.setPersistenceRequired();
            world.addFreshEntity(villager);
        }
    }

    /**
     * Builds a small ruined house: mossy cobblestone walls with gaps, a partial
     * dark oak roof, and scattered charred blackstone.
     */
    private void buildRuinedHouse(ServerLevel world, BlockPos corner, ThreadLocalRandom rng) {
        // Footprint is 4 or 5 blocks per side and walls are 3 or 4 high; the roof sits at dy = sy,
        // directly on the walls.
        int sx = 4 + rng.nextInt(2);
        int sz = 4 + rng.nextInt(2);
        int sy = 3 + rng.nextInt(2);

        BlockState wall    = Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        BlockState charred = Blocks.BLACKSTONE.defaultBlockState();
        BlockState plank   = Blocks.DARK_OAK_PLANKS.defaultBlockState();

        // Walls
        for (int dx = 0; dx < sx; dx++) {
            for (int dz = 0; dz < sz; dz++) {
                for (int dy = 0; dy < sy; dy++) {
                    // Only perimeter cells become wall, and each is then skipped with 35% chance;
                    // 40% of those placed are blackstone.
                    boolean isEdge = dx == 0 || dx == sx - 1 || dz == 0 || dz == sz - 1;
                    if (!isEdge) continue;          // hollow: only walls
                    // Random gaps in walls — ruined, not sealed
                    if (rng.nextFloat() < 0.35f)   continue;
                    BlockPos p = corner.offset(dx, dy, dz);
                    BlockState s = rng.nextFloat() < 0.4f ? charred : wall;
                    world.setBlock(p, s, 3);
                    builtBlocks.add(p);
                }
            }
        }

        // Partial roof
        for (int dx = 0; dx < sx; dx++) {
            for (int dz = 0; dz < sz; dz++) {
                if (rng.nextFloat() < 0.5f) continue; // holes in roof
                BlockPos p = corner.offset(dx, sy, dz);
                BlockState s = rng.nextFloat() < 0.3f ? charred : plank;
                world.setBlock(p, s, 3);
                builtBlocks.add(p);
            }
        }

        // Campfire in the middle of some houses
        if (rng.nextBoolean()) {
            // sx / 2 and sz / 2 are 2 for both sizes 4 and 5, so the campfire always lands on an
            // interior cell, on the house's floor level.
            BlockPos fire = corner.offset(sx / 2, 0, sz / 2);
            world.setBlock(fire, Blocks.CAMPFIRE.defaultBlockState(), 3);
            builtBlocks.add(fire);
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Start on the road 8 blocks south, beyond TRANSFORM_DISTANCE. No house reaches this
        // cell, though a random tree still can.
        player.teleportTo(center.getX() + 0.5, center.getY() + 1, center.getZ() + 8.5);

        // Apply slowness — player moves heavily
        int duration = getMaxDuration() + 50;
        // Slowness lasts 750 ticks (getMaxDuration() + 50), so it outlasts the run; both false
        // flags make it non-ambient and hide its particles.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, duration, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 80, 0, false, false));

        player.sendSystemMessage(Component.literal(
                "§7§oA village. Empty… almost."));

        // A null player means every nearby player hears the sound, the one in the scenario
        // included.
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.6f, 0.4f);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // ── Ambient sounds ───────────────────────────────────────────────────────
        if (ticksElapsed % 120 == 0) {
            // Every 120 ticks, which includes tick 0 when counting starts there.
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.5f, 0.4f);
        }

        // ── Ambient particles — smoke ────────────────────────────────────────────
        if (ticksElapsed % 6 == 0) {
            // Smoke appears within ±11 blocks of the centre horizontally and 2 to 4 blocks above
            // it.
            world.sendParticles(ParticleTypes.LARGE_SMOKE,
                    center.getX() + (rng.nextDouble() - 0.5) * RADIUS,
                    center.getY() + 2 + rng.nextDouble() * 2,
                    center.getZ() + (rng.nextDouble() - 0.5) * RADIUS,
                    1, 0.1, 0.3, 0.1, 0.0);
        }

        // ── Trigger: player within TRANSFORM_DISTANCE of villager ────────────────
        if (villager != null && villager.isAlive() && !transformed) {
            // Keep villager facing the player
            double dx = player.getX() - villager.getX();
            double dz = player.getZ() - villager.getZ();
            // Yaw 0 faces +z: a player straight south (dx = 0, dz = 5) gives 0°, one due east (dx
            // = 5, dz = 0) gives atan2(-5, 0) = -90°.
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            villager.setYRot(yaw);
            villager.setYHeadRot(yaw);
            villager.yBodyRot  = yaw;
            // Setting the previous-tick rotations too stops the client from interpolating from an
            // old angle.
            villager.yHeadRotO = yaw;
            villager.yRotO     = yaw;

            // Ambient unsettling flicker — soul particles near villager
            if (ticksElapsed > 100 && ticksElapsed % 30 == 0) {
                world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        villager.getX(), villager.getY() + 1.0, villager.getZ(),
                        1, 0.1, 0.2, 0.1, 0.0);
            }

            // The player starts 8 blocks from the villager's block centre, so the trigger needs
            // them to walk at least 4 blocks closer.
            if (player.distanceToSqr(villager) < TRANSFORM_DISTANCE * TRANSFORM_DISTANCE) {
                doTransformation(world, player);
            }
        }

        // Once transformed: keep Herobrine facing player, watching
        if (transformed && transformedHerobrine != null && transformedHerobrine.isAlive()) {
            // Runs every tick after the transformation for as long as the figure is alive.
            HerobrineManager.lookAtTarget(transformedHerobrine, player);
        }
    }

    private void doTransformation(ServerLevel world, ServerPlayer player) {
        // Setting transformed before anything else keeps this sequence from running twice.
        if (transformed || villager == null) return;
        transformed = true;

        // Position and facing are read before discard so the Herobrine takes exactly the
        // villager's place and heading.
        Vec3  pos = villager.position();
        float yaw = villager.getYRot();

        // Particle burst — soul fire flash (looks like a glitch)
        world.sendParticles(ParticleTypes.SOUL,
                pos.x, pos.y + 1.0, pos.z, 60, 0.4, 1.0, 0.4, 0.1);
        world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                pos.x, pos.y + 1.0, pos.z, 30, 0.3, 0.8, 0.3, 0.05);
        world.sendParticles(ParticleTypes.SMOKE,
                pos.x, pos.y + 1.0, pos.z, 40, 0.4, 1.0, 0.4, 0.1);

        world.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 1.3f, 0.5f);
        world.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.VILLAGER_DEATH, SoundSource.HOSTILE, 1.0f, 0.5f);
        world.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 1.2f, 0.4f);

        // Remove the villager, spawn Herobrine in its place
        villager.discard();
        // Nulling the field also makes the tick trigger's null check fail from now on.
        villager = null;

        transformedHerobrine = HerobrineManager.spawnExtraHerobrine(world, pos, yaw);

        // Player receives the transformation punishment
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA,   100, 0, false, false));
        // Amplifier 2 is Slowness III, for 3 seconds at 20 ticks per second.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 2, false, false));

        player.sendSystemMessage(Component.literal(
                "§4§oHe was never a villager."));
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        // 700 ticks, 35 seconds at 20 ticks per second.
        return ticksElapsed >= getMaxDuration();
    }

    @Override public int getMaxDuration() { return 700; }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        if (villager != null && villager.isAlive()) {
            villager.discard();
            villager = null;
        }
        // The Herobrine is handed back to HerobrineManager rather than discarded here.
        if (transformedHerobrine != null) {
            HerobrineManager.discardExtra(transformedHerobrine);
            transformedHerobrine = null;
        }
        // Cleared without neighbour updates, so nothing resting on a cleared block breaks and
        // drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        builtBlocks.clear();
        // villager and transformedHerobrine are already null here when they were set, so the
        // instance is back to its pre-build state.
        transformed = false;
        villagerPos = null;
    }
}
