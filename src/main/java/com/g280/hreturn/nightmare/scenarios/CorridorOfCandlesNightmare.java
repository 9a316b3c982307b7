package com.g280.hreturn.nightmare.scenarios;

import com.g280.hreturn.HerobrineManager;
import com.g280.hreturn.nightmare.NightmareScenario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Corridor of Candles
 * <p>
 * Player walks down a long blackstone corridor. Candles flicker along the walls.
 * As the player advances, candles go out behind them one by one. Near the end a
 * Herobrine figure appears at a fixed point and watches the player, after which
 * the remaining lights die out.
 */
public class CorridorOfCandlesNightmare implements NightmareScenario {

    private static final int LENGTH = 40; // corridor length (Z)
    private static final int WIDTH = 3; // corridor half-width (X)
    private static final int HEIGHT = 4; // corridor height
    private static final int CANDLE_SPACING = 2; // blocks between candles

    private final List<BlockPos> builtBlocks = new ArrayList<>();
    /**
     * Filled left then right for each step along Z, so indices 2k and 2k+1 are the pair at one
     * depth and the order runs from entrance to end. With the sizes here dz runs 2, 4 … 38, giving
     * 19 pairs or 38 candles.
     */
    private final List<BlockPos> candles = new ArrayList<>();
    /**
     * Index into candles: every entry below it counts as snuffed, whether or not it was actually
     * lit.
     */
    private int candlesSnuffed = 0;
    private Mannequin endHerobrine = null;

    @Override
    public String getId() {
        return "corridor_of_candles";
    }

    @Override
    public String getDisplayName() {
        return "The Corridor of Candles";
    }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        // Resetting all state lets one instance be built again after cleanup.
        builtBlocks.clear();
        candles.clear();
        candlesSnuffed = 0;
        endHerobrine = null;

        BlockState floor = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        BlockState wall = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState ceiling = Blocks.BLACKSTONE.defaultBlockState();
        BlockState pillar = Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState();

        // Build corridor shell
        for (int dz = -2; dz <= LENGTH; dz++) {
            for (int dx = -WIDTH; dx <= WIDTH; dx++) {
                // Floor
                BlockPos f = center.offset(dx, 0, dz);
                world.setBlock(f, floor, 3);
                builtBlocks.add(f);
                // Ceiling
                BlockPos c = center.offset(dx, HEIGHT, dz);
                world.setBlock(c, ceiling, 3);
                builtBlocks.add(c);
                // Clear interior
                for (int dy = 1; dy < HEIGHT; dy++) {
                    // Interior air is not recorded in builtBlocks, so cleanup leaves these
                    // positions untouched.
                    world.setBlock(center.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 3);
                }
                // Side walls
                if (dx == -WIDTH || dx == WIDTH) {
                    for (int dy = 1; dy < HEIGHT; dy++) {
                        world.setBlock(center.offset(dx, dy, dz), wall, 3);
                        builtBlocks.add(center.offset(dx, dy, dz));
                    }
                }
            }
        }
        // End wall
        for (int dx = -WIDTH; dx <= WIDTH; dx++) {
            for (int dy = 1; dy < HEIGHT; dy++) {
                BlockPos p = center.offset(dx, dy, LENGTH);
                // The shell loop already placed side wall blocks at both corners of this row, so
                // those positions appear twice in builtBlocks, which does no harm to cleanup.
                world.setBlock(p, wall, 3);
                builtBlocks.add(p);
            }
        }
        // Back wall
        for (int dx = -WIDTH; dx <= WIDTH; dx++) {
            for (int dy = 1; dy < HEIGHT; dy++) {
                BlockPos p = center.offset(dx, dy, -2);
                world.setBlock(p, wall, 3);
                builtBlocks.add(p);
            }
        }

        // Place candles along side walls (interior side positions)
        for (int dz = 2; dz < LENGTH - 1; dz += CANDLE_SPACING) {
            // Left wall candle holder
            BlockPos leftPillarBase = center.offset(-(WIDTH - 1), 1, dz);
            world.setBlock(leftPillarBase, pillar, 3);
            builtBlocks.add(leftPillarBase);
            BlockPos leftCandlePos = leftPillarBase.above();
            world.setBlock(leftCandlePos, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 3);
            builtBlocks.add(leftCandlePos);
            candles.add(leftCandlePos);

            // Right wall candle holder
            BlockPos rightPillarBase = center.offset(WIDTH - 1, 1, dz);
            world.setBlock(rightPillarBase, pillar, 3);
            builtBlocks.add(rightPillarBase);
            BlockPos rightCandlePos = rightPillarBase.above();
            world.setBlock(rightCandlePos, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 3);
            builtBlocks.add(rightCandlePos);
            candles.add(rightCandlePos);
        }

        // Soul torch on the end wall, facing north, away from the wall south of it
        BlockPos endTorch = center.offset(0, HEIGHT - 1, LENGTH - 1);
        world.setBlock(endTorch,
                Blocks.SOUL_WALL_TORCH.defaultBlockState().setValue(
                        WallTorchBlock.FACING, Direction.NORTH),
                3);
        builtBlocks.add(endTorch);
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // 650 ticks, so the slowness outlasts the 600-tick scenario.
        int duration = getMaxDuration() + 50;
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, duration, 0, false, false));
        player.sendSystemMessage(Component.literal("§6§oA single flame leads forward..."));
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.6f, 0.4f);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        double playerZ = player.getZ() - center.getZ();
        // Clamped to 0..1, so standing behind the centre counts as no progress.
        double progress = Math.max(0, Math.min(1.0, playerZ / LENGTH));

        // Snuff candles as player advances, keeping the 2 pairs nearest the
        // player's progress lit.
        int safetyTrailPairs = 2;
        // Example: a player 20 blocks in gives progress 0.5, so (int)(0.5 × 19) − 2 = 7 pairs,
        // which is 14 candles. The most this target can reach is 17 pairs (34 candles), and only
        // when progress is 1.0; the candles left are put out once the end Herobrine appears.
        int targetSnuffedPairs = Math.max(0,
                (int) (progress * (candles.size() / 2.0)) - safetyTrailPairs);
        int targetSnuffed = targetSnuffedPairs * 2;

        // At most one candle every 10 ticks, so the snuffing catches up gradually rather than all
        // at once.
        if (ticksElapsed % 10 == 0 && candlesSnuffed < targetSnuffed) {
            BlockPos pos = candles.get(candlesSnuffed);
            BlockState state = world.getBlockState(pos);
            if (state.is(Blocks.CANDLE) && state.getValue(CandleBlock.LIT)) {
                world.setBlock(pos, state.setValue(CandleBlock.LIT, false), 3);
                world.playSound(null, pos.getX(), pos.getY(), pos.getZ(),
                        SoundEvents.CANDLE_EXTINGUISH, SoundSource.BLOCKS, 0.8f, 0.7f);
                world.sendParticles(ParticleTypes.SMOKE,
                        pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                        4, 0.1, 0.2, 0.1, 0.01);
            }
            // Advances even if the block was broken or already out, so a missing candle never
            // stalls the sequence.
            candlesSnuffed++;
        }

        // Periodic flame particles above the candles that are still lit
        if (ticksElapsed % 30 == 0) {
            // Relies on the index rule: entries from candlesSnuffed onward are assumed lit.
            for (int i = candlesSnuffed; i < candles.size(); i++) {
                BlockPos c = candles.get(i);
                world.sendParticles(ParticleTypes.FLAME,
                        c.getX() + 0.5, c.getY() + 0.7, c.getZ() + 0.5,
                        1, 0.05, 0.05, 0.05, 0.0);
            }
        }

        // Ambient creaks as corridor gets dark
        if (candlesSnuffed > candles.size() * 0.6 && rng.nextInt(80) == 0) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.5f, 0.3f);
        }

        // Spawn Herobrine at end once player has passed 80% of the corridor
        if (endHerobrine == null && playerZ > LENGTH * 0.8) {
            Vec3 spawnPos = new Vec3(
                    center.getX() + 0.5, center.getY() + 1, center.getZ() + LENGTH - 2 + 0.5);
            float yaw = 180.0f; // facing back toward the entrance
            endHerobrine = HerobrineManager.spawnExtraHerobrine(world, spawnPos, yaw);
            if (endHerobrine != null) {
                world.playSound(null, spawnPos.x, spawnPos.y, spawnPos.z,
                        SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.8f, 0.4f);
                world.sendParticles(ParticleTypes.SOUL,
                        spawnPos.x, spawnPos.y + 0.5, spawnPos.z, 15, 0.3, 0.5, 0.3, 0.02);
                player.sendSystemMessage(Component.literal("§4§oSomething is at the end..."));
            }
        }

        // Keep Herobrine facing player
        if (endHerobrine != null) {
            HerobrineManager.lookAtTarget(endHerobrine, player);

            // Snuff all remaining candles faster while Herobrine is watching.
            if (ticksElapsed % 4 == 0 && candlesSnuffed < candles.size()) {
                BlockPos pos = candles.get(candlesSnuffed);
                BlockState state = world.getBlockState(pos);
                if (state.is(Blocks.CANDLE) && state.getValue(CandleBlock.LIT)) {
                    world.setBlock(pos, state.setValue(CandleBlock.LIT, false), 3);
                    world.playSound(null, pos.getX(), pos.getY(), pos.getZ(),
                            SoundEvents.CANDLE_EXTINGUISH, SoundSource.BLOCKS, 1.0f, 0.5f);
                }
                candlesSnuffed++;
            }

            // Jump scare: once every candle is out, the one remaining torch at
            // the end of the corridor dies, leaving the player in darkness
            // with Herobrine standing at the end and a loud roar.
            if (candlesSnuffed >= candles.size()) {
                BlockPos endTorch = center.offset(0, HEIGHT - 1, LENGTH - 1);
                // The torch is removed in this branch, so the scare fires only once.
                if (world.getBlockState(endTorch).is(Blocks.SOUL_WALL_TORCH)) {
                    world.setBlock(endTorch, Blocks.AIR.defaultBlockState(), 3);
                    world.playSound(null, endTorch.getX(), endTorch.getY(), endTorch.getZ(),
                            SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.2f, 0.4f);
                    // Darkness for 10s, Blindness for 4s.
                    player.addEffect(new MobEffectInstance(MobEffects.DARKNESS,
                            200, 0, false, false));
                    player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,
                            80, 0, false, false));
                    // Loud jump scare sound at the player's position.
                    world.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 1.4f, 0.5f);
                }
            }
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        // 600 ticks, which is 30 seconds at 20 ticks per second.
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 600;
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        if (endHerobrine != null) {
            HerobrineManager.discardExtra(endHerobrine);
            endHerobrine = null;
        }
        // Every recorded position is set to air; the blocks that were there before build are not
        // restored.
        // Cleared without neighbour updates, so nothing resting on a cleared block breaks and
        // drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        builtBlocks.clear();
        candles.clear();
        candlesSnuffed = 0;
    }
}
