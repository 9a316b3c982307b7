/*
 * Builds a round black concrete room around a center position and surrounds the player in it with
 * eight spawned figures that stare inward. The scenario runs build, then start (spawns the
 * figures, applies slowness and darkness, plays opening sounds), then tick once per game tick
 * until isComplete reaches the 500-tick limit, then cleanup. build records every block it places
 * in builtBlocks and start records the spawned figures in watchers; cleanup consumes both lists.
 * Each tick re-aims every figure at the player and now and then jerks a head to a random angle.
 */
package com.g280.hreturn.nightmare.scenarios;

import com.g280.hreturn.HerobrineManager;
import com.g280.hreturn.nightmare.NightmareScenario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.phys.Vec3;

/**
 * THE WATCHERS
 * Player encerrado em câmara circular. 8 Herobrines de pé ao redor,
 * TODOS olhando para ele.
 * Entidades fazem head-rotation glitches periódicos.
 */
public class WatchersNightmare implements NightmareScenario {

    /**
     * RADIUS is the air radius in blocks, and the wall shell fills distances above it up to RADIUS
     * + 1. HEIGHT is the number of air layers between the floor (dy 0) and the ceiling (dy HEIGHT
     * + 1).
     */
    private static final int RADIUS = 10;
    private static final int HEIGHT = 6;
    private static final int HEROBRINE_COUNT = 8;

    private final List<BlockPos> builtBlocks = new ArrayList<>();
    private final List<Mannequin> watchers = new ArrayList<>();
    /**
     * Kept index-aligned with watchers, because both lists are appended only when a spawn
     * succeeds.
     */
    private final List<Float> baseYaws = new ArrayList<>();

    @Override
    public String getId() { return "watchers"; }

    @Override
    public String getDisplayName() { return "The Watchers"; }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        // Cleared so cleanup later removes only the blocks from this build.
        builtBlocks.clear();

        // Scans the 23×23 square and tests each column's horizontal distance from the center. For
        // example, dx 7, dz 8 gives about 10.63, which is a wall column, while dx 6, dz 8 gives
        // exactly 10, which stays inside.
        for (int dx = -RADIUS - 1; dx <= RADIUS + 1; dx++) {
            for (int dz = -RADIUS - 1; dz <= RADIUS + 1; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                BlockPos floor = center.offset(dx, 0, dz);
                // The floor and ceiling discs reach RADIUS + 1, so wall columns sit on the floor
                // and under the ceiling.
                if (dist <= RADIUS + 1) {
                    world.setBlock(floor, Blocks.BLACK_CONCRETE.defaultBlockState(), 3);
                    builtBlocks.add(floor);
                }
                BlockPos ceiling = center.offset(dx, HEIGHT + 1, dz);
                if (dist <= RADIUS + 1) {
                    world.setBlock(ceiling, Blocks.BLACK_CONCRETE.defaultBlockState(), 3);
                    builtBlocks.add(ceiling);
                }
                if (dist > RADIUS && dist <= RADIUS + 1) {
                    for (int dy = 1; dy <= HEIGHT; dy++) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        world.setBlock(pos, Blocks.BLACK_CONCRETE.defaultBlockState(), 3);
                        builtBlocks.add(pos);
                    }
                }
                // Clears any existing terrain from the interior so the room is hollow.
                if (dist <= RADIUS) {
                    for (int dy = 1; dy <= HEIGHT; dy++) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }

        // Redstone torches on the walls
        Direction[] cardinals = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        // The torches sit at mid-height of the six air layers.
        int torchY = 3;
        for (Direction dir : cardinals) {
            // On an axis column the distance is exactly 11, so wallPos is a wall block. The torch
            // one step inward is at distance 10, inside the carved air and facing the center. It
            // is placed after carving, because the air pass would otherwise erase it.
            BlockPos wallPos = center.offset(dir.getStepX() * (RADIUS + 1), torchY,
                    dir.getStepZ() * (RADIUS + 1));
            BlockPos torchPos = wallPos.relative(dir.getOpposite());
            world.setBlock(torchPos,
                    Blocks.REDSTONE_WALL_TORCH.defaultBlockState()
                            .setValue(WallTorchBlock.FACING, dir.getOpposite()),
                    3);
            builtBlocks.add(torchPos);
        }
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        watchers.clear();
        baseYaws.clear();
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // 550 ticks, so slowness (amplifier 1, level II) outlasts the 500-tick scenario.
        int duration = getMaxDuration() + 50;
        // Player consegue mover devagar; escuridão inicial
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, duration, 1, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, false));

        // The +0.5 offsets center on the block, and cy is the top of the floor.
        double cx = center.getX() + 0.5;
        double cy = center.getY() + 1;
        double cz = center.getZ() + 0.5;

        for (int i = 0; i < HEROBRINE_COUNT; i++) {
            // The figures are spaced at 45° steps, with a radius between 7.7 and 8.5 blocks.
            double angle = (double) i / HEROBRINE_COUNT * Math.PI * 2;
            double r = RADIUS - 1.5 - rng.nextDouble() * 0.8;
            double x = cx + Math.cos(angle) * r;
            double z = cz + Math.sin(angle) * r;
            // Calcular yaw: olhar para o centro (cara do Herobrine olha para o player no centro)
            float yaw = (float) (Math.toDegrees(Math.atan2(cz - z, cx - x)) - 90);
            Mannequin m = HerobrineManager.spawnExtraHerobrine(world, new Vec3(x, cy, z), yaw);
            // A failed spawn is skipped, so fewer than eight figures may exist.
            if (m != null) {
                watchers.add(m);
                baseYaws.add(yaw);
            }
        }

        world.playSound(null, cx, cy, cz, SoundEvents.WARDEN_EMERGE,
                SoundSource.HOSTILE, 1.0f, 0.2f);
        world.playSound(null, cx, cy, cz, SoundEvents.ENDERMAN_STARE,
                SoundSource.HOSTILE, 0.8f, 0.3f);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Maintain darkness pulses
        if (ticksElapsed % 120 == 60) {
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 30, 0, false, false));
        }

        // Todo tick: re-aim; a cada 10 ticks (defasado por watcher): possível GLITCH (head jump)
        for (int i = 0; i < watchers.size(); i++) {
            Mannequin m = watchers.get(i);
            if (m == null || m.isRemoved()) continue;
            HerobrineManager.lookAtTarget(m, player);

            // Read after re-aiming, so the jitter is centered on the direction toward the player.
            float baseYaw = m.getYHeadRot();
            // Head-rotation glitch - alguns deles "olham de relance"
            if (((ticksElapsed + i * 7) % 10) == 0) {
                int glitchRoll = rng.nextInt(100);
                // Figures 0, 3 and 6 glitch on 35% of checks and the others on 12%.
                int glitchChance = (i % 3 == 0) ? 35 : 12; // alguns watchers glitcham mais
                if (glitchRoll < glitchChance) {
                    // Yaw swings up to ±90° from the aim, and pitch stays within ±45°.
                    float jitterYaw = baseYaw + (rng.nextFloat() - 0.5f) * 180f;
                    float jitterPitch = (rng.nextFloat() - 0.5f) * 90f;
                    m.setYHeadRot(jitterYaw);
                    m.setXRot(Mth.clamp(jitterPitch, -80f, 80f));
                    // Soul wisp burst
                    world.sendParticles(ParticleTypes.SOUL, m.getX(), m.getEyeY(), m.getZ(),
                            2, 0.1, 0.1, 0.1, 0.0);
                    // Since 3 is below either chance, a glitch plays this sound on 3% of checks.
                    if (glitchRoll < 3) {
                        world.playSound(null, m.getX(), m.getY(), m.getZ(),
                                SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.25f, 0.4f);
                    }
                }
            }
        }

        // Heartbeat horror pulse
        if (ticksElapsed % 80 == 0) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.7f, 0.4f);
        }

        // Whisper random (vindo de uma direção aleatória)
        if (ticksElapsed % 140 == 70) {
            double angle = rng.nextDouble() * Math.PI * 2;
            double sx = player.getX() + Math.cos(angle) * 6;
            double sz = player.getZ() + Math.sin(angle) * 6;
            world.playSound(null, sx, player.getY(), sz,
                    SoundEvents.ENDERMAN_AMBIENT, SoundSource.HOSTILE, 0.3f, 0.5f);
        }

        // Soul particles espalhados na câmara
        if (ticksElapsed % 8 == 0) {
            // Spreads 4 particles up to 6 blocks horizontally around a point two blocks above the
            // floor center.
            world.sendParticles(ParticleTypes.SOUL,
                    center.getX() + 0.5, center.getY() + 2, center.getZ() + 0.5,
                    4, RADIUS - 4, 1.5, RADIUS - 4, 0.005);
        }

        // Crescendo final
        if (ticksElapsed > getMaxDuration() - 80 && ticksElapsed % 20 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 15, 0, false, false));
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.9f, 0.3f);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() { return 500; }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Figures are removed before the blocks so none are left in the space being cleared.
        for (Mannequin m : watchers) HerobrineManager.discardExtra(m);
        watchers.clear();
        baseYaws.clear();

        // Cleared without neighbour updates, so nothing resting on a cleared block breaks and
        // drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // A second pass over the whole 23×23×8 box sets any block that is still not air to air,
        // with neighbour updates. This includes blocks placed inside during the scenario and the
        // corner columns outside the disc that build never touched.
        for (int dx = -RADIUS - 1; dx <= RADIUS + 1; dx++) {
            for (int dz = -RADIUS - 1; dz <= RADIUS + 1; dz++) {
                for (int dy = 0; dy <= HEIGHT + 1; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (!world.getBlockState(pos).isAir()) {
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
        // Emptied so a later cleanup without a new build clears nothing twice.
        builtBlocks.clear();
    }
}
