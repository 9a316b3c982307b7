/*
 * Builds a walled 47-by-47 grid of yellow rooms around center, then runs a 700-tick scenario
 * inside it. build records the blocks it places, the cell centres and the light positions. tick
 * uses those lists to flicker lights and to keep up to three Herobrine copies in distant cells
 * staring at the player. cleanup discards the copies and turns each recorded position back to air.
 * The lists are instance state, and build clears them, so one instance serves one run at a time:
 * build, start, the tick calls, then cleanup.
 */
package com.g280.hreturn.nightmare.scenarios;

import com.g280.hreturn.HerobrineManager;
import com.g280.hreturn.nightmare.NightmareScenario;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * "The Backrooms" — the player is placed inside a grid of yellow rooms with
 * randomly placed partial walls, lit by flickering ceiling lanterns. During
 * the scenario the lights flicker, a hum plays, and Herobrine copies appear
 * in distant cells and stare at the player.
 */
public class BackroomsNightmare implements NightmareScenario {

    // Cell grid: 9x9 cells, each cell is a 5x5 room.
    private static final int GRID = 9;
    private static final int CELL_SIZE = 5;
    private static final int HEIGHT = 4;
    /**
     * The floor loop runs from -HALF-1 to HALF+1, which is 47 blocks per side. The outer wall ring
     * sits at offset ±23, and cell centres reach ±20 inside it.
     */
    private static final int HALF = (GRID * CELL_SIZE) / 2; // 22

    private static final int MAX_HEROBRINES = 3;
    /**
     * tick flickers a light when ticksElapsed and SEED_SALT*ticksElapsed leave the same remainder
     * mod 40. The product fits in a long for any non-negative int tick. With this value the test
     * passes on every multiple of 5, tick 0 included.
     */
    private static final long SEED_SALT = 3133964297L;

    /**
     * Positions set to a solid block by build or placeWall, which cleanup sets back to air. The
     * air carved inside the room is not recorded here.
     */
    private final List<BlockPos> builtBlocks = new ArrayList<>();
    /**
     * The 25 lantern positions that tick toggles.
     */
    private final List<BlockPos> ceilingLights = new ArrayList<>();
    private final List<Mannequin> wanderers = new ArrayList<>();
    /**
     * The 80 cell centres one block above the floor; the middle cell is excluded.
     */
    private final List<BlockPos> openCells = new ArrayList<>();

    @Override
    public String getId() {
        return "backrooms";
    }

    @Override
    public String getDisplayName() {
        return "The Backrooms";
    }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        // Without clearing, a second build would keep the previous run's positions.
        builtBlocks.clear();
        ceilingLights.clear();
        openCells.clear();
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        BlockState floor = Blocks.YELLOW_WOOL.defaultBlockState();
        BlockState ceiling = Blocks.WHITE_CONCRETE.defaultBlockState();
        BlockState wall = Blocks.YELLOW_TERRACOTTA.defaultBlockState();
        BlockState light = Blocks.SEA_LANTERN.defaultBlockState();

        // Floors + ceilings
        for (int dx = -HALF - 1; dx <= HALF + 1; dx++) {
            for (int dz = -HALF - 1; dz <= HALF + 1; dz++) {
                BlockPos f = center.offset(dx, 0, dz);
                // Flag 3 notifies neighbours and sends the change to clients.
                world.setBlock(f, floor, 3);
                builtBlocks.add(f);
                BlockPos c = center.offset(dx, HEIGHT + 1, dz);
                world.setBlock(c, ceiling, 3);
                builtBlocks.add(c);
                // The four layers between floor and ceiling become air so that placeWall sees
                // every inner position as free.
                for (int dy = 1; dy <= HEIGHT; dy++) {
                    BlockPos air = center.offset(dx, dy, dz);
                    world.setBlock(air, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        // Outer walls
        for (int d = -HALF - 1; d <= HALF + 1; d++) {
            for (int dy = 1; dy <= HEIGHT; dy++) {
                // Corner columns are reached by two of these calls. The second call finds a wall
                // and skips it, so those corners are recorded once.
                placeWall(world, center.offset(d, dy, -HALF - 1), wall);
                placeWall(world, center.offset(d, dy, HALF + 1), wall);
                placeWall(world, center.offset(-HALF - 1, dy, d), wall);
                placeWall(world, center.offset(HALF + 1, dy, d), wall);
            }
        }

        // Maze: each (gx, gz) cell is a 5x5 room; partial walls with a doorway
        // are placed at random on the east and south edges of the cells.
        // The center cell gets no walls and is not a spawn cell.
        int cellsHalf = GRID / 2;
        for (int gx = -cellsHalf; gx <= cellsHalf; gx++) {
            for (int gz = -cellsHalf; gz <= cellsHalf; gz++) {
                // Cell centres are multiples of 5 from -20 to 20. Requiring gx or gz below
                // cellsHalf keeps segments off the outermost cells, whose next line at ±23 is the
                // outer wall.
                int cx = gx * CELL_SIZE;
                int cz = gz * CELL_SIZE;

                // Maybe a wall east of this cell
                if (gx < cellsHalf && !(gx == 0 && gz == 0) && rng.nextFloat() < 0.45f) {
                    // wx is one block past the cell's east edge at cx+2. The segment spans wz from
                    // cz-2 to cz+1, and indices gap and gap+1 are skipped. For example, gap=1
                    // leaves blocks at cz-2 and cz+1. When gap=3 only index 3 is skipped, so three
                    // blocks stand and the opening is one block wide.
                    int wx = cx + 2 + 1;
                    // 4-block wall segment with a 2-wide doorway
                    int len = 4;
                    int gap = rng.nextInt(len);
                    for (int i = 0; i < len; i++) {
                        if (i == gap || i == gap + 1) continue; // doorway
                        int wz = cz - len / 2 + i;
                        for (int dy = 1; dy <= HEIGHT; dy++) {
                            placeWall(world, center.offset(wx, dy, wz), wall);
                        }
                    }
                }
                // Maybe a wall south of this cell
                if (gz < cellsHalf && !(gx == 0 && gz == 0) && rng.nextFloat() < 0.45f) {
                    // Mirrors the east case on the z axis, with wx spanning cx-2 to cx+1.
                    int wz = cz + 2 + 1;
                    int len = 4;
                    int gap = rng.nextInt(len);
                    for (int i = 0; i < len; i++) {
                        if (i == gap || i == gap + 1) continue;
                        int wx = cx - len / 2 + i;
                        for (int dy = 1; dy <= HEIGHT; dy++) {
                            placeWall(world, center.offset(wx, dy, wz), wall);
                        }
                    }
                }
                // y is offset by 1 so that spawns stand on the floor.
                if (gx != 0 || gz != 0) openCells.add(center.offset(cx, 1, cz));
            }
        }

        // Ceiling lights — sea lanterns at every other cell center
        for (int gx = -cellsHalf; gx <= cellsHalf; gx += 2) {
            for (int gz = -cellsHalf; gz <= cellsHalf; gz += 2) {
                // gx and gz step through -4, -2, 0, 2, 4, giving 25 lights at dy 4 just under the
                // ceiling. Wall blocks lie at offset 3 mod 5 on one axis, while lights sit at 0
                // mod 5 on both axes, so setBlock here never overwrites a wall.
                BlockPos lp = center.offset(gx * CELL_SIZE, HEIGHT, gz * CELL_SIZE);
                world.setBlock(lp, light, 3);
                builtBlocks.add(lp);
                ceilingLights.add(lp);
            }
        }
    }

    /**
     * Only fills air and records only what it fills. It never replaces the floor, ceiling or an
     * earlier wall, and overlapping segments are not listed twice.
     */
    private void placeWall(ServerLevel world, BlockPos pos, BlockState wall) {
        if (world.getBlockState(pos).isAir()) {
            world.setBlock(pos, wall, 3);
            builtBlocks.add(pos);
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // The effects last 750 ticks, 50 beyond the 700-tick run.
        int duration = getMaxDuration() + 50;
        // Mining fatigue and slowness for the whole scenario.
        player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, duration, 2, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, duration, 0, false, false));
        // Nausea covers only the first 100 ticks; tick reapplies it near the end.
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0, false, false));
        player.sendSystemMessage(Component.literal("§e§oYou've no-clipped out of reality..."));
        // A null player means everyone nearby hears the sound, including the player.
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_AMBIENT, SoundSource.AMBIENT, 0.6f, 0.5f);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Periodic hum
        if (ticksElapsed % 60 == 0) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BEACON_AMBIENT, SoundSource.AMBIENT, 0.5f, 0.6f);
        }

        // Random ceiling lights flicker (off→on or on→off)
        if (!ceilingLights.isEmpty() && ticksElapsed % 40 == (int) (SEED_SALT * ticksElapsed % 40)) {
            // The light is chosen at random, so the same light can toggle repeatedly.
            BlockPos lp = ceilingLights.get(rng.nextInt(ceilingLights.size()));
            // A lit lantern turns off with a click, and an unlit one comes back silently. Either
            // way the position stays in builtBlocks for cleanup.
            if (world.getBlockState(lp).is(Blocks.SEA_LANTERN)) {
                world.setBlock(lp, Blocks.AIR.defaultBlockState(), 3);
                world.playSound(null, lp.getX(), lp.getY(), lp.getZ(),
                        SoundEvents.STONE_BUTTON_CLICK_OFF, SoundSource.BLOCKS, 0.4f, 1.6f);
            } else {
                world.setBlock(lp, Blocks.SEA_LANTERN.defaultBlockState(), 3);
            }
        }

        // New wanderer every ~6s in a far-ish cell, max 3
        if (ticksElapsed > 60 && ticksElapsed % 120 == 0 && !openCells.isEmpty()) {
            // Cull dead or too-close wanderers
            wanderers.removeIf(m -> {
                // 36 is 6 blocks squared. Culling runs before the count, so dead or close copies
                // free their slots. Spawn rounds fall on ticks 120, 240 and so on up to 600.
                if (!m.isAlive() || m.distanceToSqr(player) < 36.0) {
                    HerobrineManager.discardExtra(m);
                    return true;
                }
                return false;
            });

            if (wanderers.size() < MAX_HEROBRINES) {
                // Returns null when no sampled cell lies beyond 12 blocks. That round then spawns
                // nothing, and the next try comes 120 ticks later.
                BlockPos spawn = pickFarCell(player, rng);
                if (spawn != null) {
                    // Adding 0.5 centres the spawn in the block, and y is the standing level above
                    // the floor.
                    Vec3 spawnVec = new Vec3(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D);
                    // The initial heading comes from the horizontal offset between spawn and
                    // player. lookAtTarget re-aims the copy on every tick after that.
                    float yaw = (float) (Math.toDegrees(Math.atan2(player.getX() - spawnVec.x, spawnVec.z - player.getZ())));
                    Mannequin m = HerobrineManager.spawnExtraHerobrine(world, spawnVec, yaw);
                    // Only copies that were actually created are tracked and later discarded.
                    if (m != null) {
                        wanderers.add(m);
                        world.playSound(null, spawnVec.x, spawnVec.y, spawnVec.z,
                                SoundEvents.WOOL_STEP, SoundSource.HOSTILE, 0.7f, 0.6f);
                    }
                }
            }
        }

        // Wanderers always look at player
        for (Mannequin m : wanderers) HerobrineManager.lookAtTarget(m, player);

        // Distant footsteps and breathing
        if (rng.nextInt(160) == 0) {
            // A 1-in-160 chance per tick, placed up to 15 blocks away on each horizontal axis.
            double offX = (rng.nextDouble() - 0.5) * 30;
            double offZ = (rng.nextDouble() - 0.5) * 30;
            world.playSound(null, player.getX() + offX, player.getY(), player.getZ() + offZ,
                    rng.nextBoolean() ? SoundEvents.WOOL_STEP : SoundEvents.PLAYER_BREATH,
                    SoundSource.HOSTILE, 0.4f, 0.7f);
        }

        // Ash particles around the player
        if (ticksElapsed % 8 == 0) {
            // Every 8 ticks, three particles appear within a 6-block square, 1.5 to 2.5 blocks
            // above the feet.
            world.sendParticles(ParticleTypes.WHITE_ASH,
                    player.getX() + (rng.nextDouble() - 0.5) * 6,
                    player.getY() + 1.5 + rng.nextDouble(),
                    player.getZ() + (rng.nextDouble() - 0.5) * 6,
                    3, 0.5, 0.3, 0.5, 0.0);
        }

        // During the last 100 ticks: recurring nausea and a louder hum.
        if (ticksElapsed > getMaxDuration() - 100 && ticksElapsed % 40 == 0) {
            // Ticks above 600 that divide by 40 are 640 and 680, so this fires twice before
            // completion.
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 60, 0, false, false));
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BEACON_AMBIENT, SoundSource.AMBIENT, 1.0f, 0.4f);
        }
    }

    private BlockPos pickFarCell(ServerPlayer player, ThreadLocalRandom rng) {
        // Try a few times to find a cell at least 12 blocks from the player
        BlockPos best = null;
        double bestDistSq = 0;
        // There are at most 8 draws, and exactly 8 with 80 cells. Repeated indices are skipped, so
        // fewer distinct cells may be checked.
        int samples = Math.min(8, openCells.size());
        Set<Integer> tried = new HashSet<>();
        for (int i = 0; i < samples; i++) {
            // nextInt needs a positive bound; the caller only calls this when openCells is
            // non-empty.
            int idx = rng.nextInt(openCells.size());
            if (!tried.add(idx)) continue;
            BlockPos p = openCells.get(idx);
            // The distance is measured from the cell block's centre point.
            double d = p.distToCenterSqr(player.getX(), player.getY(), player.getZ());
            // 144 is 12 squared. The farthest qualifying sample wins, and if none qualifies, best
            // stays null.
            if (d > bestDistSq && d > 12.0 * 12.0) {
                bestDistSq = d;
                best = p;
            }
        }
        return best;
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        // Completion comes at tick 700, 50 ticks before start's long effects expire.
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 700; // ~35 seconds
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Copies are discarded before the list is cleared, so none are left in the world
        // untracked.
        for (Mannequin m : wanderers) HerobrineManager.discardExtra(m);
        wanderers.clear();
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        builtBlocks.clear();
        // Emptying these lists means a stray tick after cleanup flickers and spawns nothing.
        ceilingLights.clear();
        openCells.clear();
    }
}
