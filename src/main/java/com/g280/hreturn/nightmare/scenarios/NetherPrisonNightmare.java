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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.phys.Vec3;

/**
 * Nightmare: The Nether Prison
 *
 * A nether-brick cage prison with soul sand floor.
 * Lava drops from above into the cage. Herobrine stares from beyond the bars.
 * Chains rattle.
 * Duration: ~23 seconds (460 ticks)
 */
public class NetherPrisonNightmare implements NightmareScenario {

    /**
     * The cage spans dx and dz from -5 to 5: 11 blocks across with a 9x9 interior. HEIGHT puts the
     * floor at dy 0, the ceiling at dy 6 and the walls on dy 1 to 5.
     */
    private static final int CELL_SIZE = 5; // Half-width of the cage
    private static final int HEIGHT = 6;

    /**
     * Cleanup turns every position listed here to air. Cells later overwritten inside the box,
     * such as magma and lava, are already listed from the cage loop.
     */
    private final List<BlockPos> builtBlocks = new ArrayList<>();
    private int lavaDropProgress = 0;

    @Override
    public String getId() { return "nether_prison"; }

    @Override
    public String getDisplayName() { return "The Nether Prison"; }

    @Override
    public void build(ServerLevel world, BlockPos center) {
        // Reset so a reused instance neither clears old positions nor starts with lava drops
        // already counted.
        builtBlocks.clear();
        lavaDropProgress = 0;

        // Build cage: 11x11 outer, 9x9 inner
        for (int dx = -CELL_SIZE; dx <= CELL_SIZE; dx++) {
            for (int dz = -CELL_SIZE; dz <= CELL_SIZE; dz++) {
                for (int dy = 0; dy <= HEIGHT; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);

                    boolean isEdge = (dx == -CELL_SIZE || dx == CELL_SIZE ||
                                      dz == -CELL_SIZE || dz == CELL_SIZE);
                    boolean isFloor = (dy == 0);
                    boolean isCeiling = (dy == HEIGHT);

                    // Floor and ceiling are tested before the edge, so the wall columns get soul
                    // sand at the bottom and netherrack at the top instead of brick.
                    if (isFloor) {
                        world.setBlock(pos, Blocks.SOUL_SAND.defaultBlockState(), 3);
                    } else if (isCeiling) {
                        world.setBlock(pos, Blocks.NETHERRACK.defaultBlockState(), 3);
                    } else if (isEdge) {
                        // Iron bar front wall, nether brick elsewhere
                        if (dz == CELL_SIZE && Math.abs(dx) <= 2 && dy >= 2 && dy <= 4) {
                            world.setBlock(pos, Blocks.IRON_BARS.defaultBlockState(), 3);
                        } else {
                            world.setBlock(pos, Blocks.NETHER_BRICKS.defaultBlockState(), 3);
                        }
                    } else {
                        // Inner air
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                    // Air cells are recorded too, so each build lists 11 x 11 x 7 = 847 positions.
                    builtBlocks.add(pos);
                }
            }
        }

        // Corridor from front
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = 1; dy < HEIGHT; dy++) {
                // The corridor row at dz 6 is 7 wide and open from dy 1 to 5. Its brick floor is
                // laid once per column, on the dy 1 pass.
                BlockPos pos = center.offset(dx, dy, CELL_SIZE + 1);
                world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                builtBlocks.add(pos);
                if (dy == 1) {
                    BlockPos floor = center.offset(dx, 0, CELL_SIZE + 1);
                    world.setBlock(floor, Blocks.NETHER_BRICKS.defaultBlockState(), 3);
                    builtBlocks.add(floor);
                }
            }
            // Back wall behind corridor
            for (int dy = 0; dy <= HEIGHT; dy++) {
                // Closes the corridor at dz 7 over the full height, dy 0 to 6.
                BlockPos back = center.offset(dx, dy, CELL_SIZE + 2);
                world.setBlock(back, Blocks.NETHER_BRICKS.defaultBlockState(), 3);
                builtBlocks.add(back);
            }
        }

        // Wall torches inside cage (few, dim lighting)
        placeWallTorch(world, center.offset(-CELL_SIZE + 1, HEIGHT - 3, -2), Direction.EAST);
        placeWallTorch(world, center.offset(-CELL_SIZE + 1, HEIGHT - 3, 2), Direction.EAST);
        placeWallTorch(world, center.offset(CELL_SIZE - 1, HEIGHT - 3, -2), Direction.WEST);
        placeWallTorch(world, center.offset(CELL_SIZE - 1, HEIGHT - 3, 2), Direction.WEST);

        // Soul torch on the back wall
        placeWallTorch(world, center.offset(0, HEIGHT - 3, -CELL_SIZE + 1), Direction.SOUTH);

        // Iron bar "chains" hanging from ceiling (placed as iron bars at different heights)
        for (int i = 0; i < 4; i++) {
            // i = 0..3 gives the four corners (±2, ±2). Each chain is two bars, at dy 5 and 4,
            // hanging under the ceiling.
            int cx = (i % 2 == 0) ? -2 : 2;
            int cz = (i < 2) ? -2 : 2;
            for (int dy = HEIGHT - 1; dy >= HEIGHT - 2; dy--) {
                BlockPos chainPos = center.offset(cx, dy, cz);
                world.setBlock(chainPos, Blocks.IRON_BARS.defaultBlockState(), 3);
                builtBlocks.add(chainPos);
            }
        }

        // Magma rows on the front and back floor edges
        for (int dx = -(CELL_SIZE - 1); dx <= CELL_SIZE - 1; dx++) {
            // dx -4..4 on rows dz -4 and 4 replaces soul sand just inside the walls. These cells
            // are not added again because the cage loop already listed them.
            BlockPos magma1 = center.offset(dx, 0, -(CELL_SIZE - 1));
            BlockPos magma2 = center.offset(dx, 0, CELL_SIZE - 1);
            world.setBlock(magma1, Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
            world.setBlock(magma2, Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
        }
    }

    /**
     * Torch cells were already listed by the cage loop, so this adds duplicates, which cleanup
     * simply sets to air twice. FACING points away from the supporting wall, e.g. EAST for dx -4
     * against the wall at dx -5.
     */
    private void placeWallTorch(ServerLevel world, BlockPos pos, Direction facing) {
        world.setBlock(pos, Blocks.SOUL_WALL_TORCH.defaultBlockState()
            .setValue(WallTorchBlock.FACING, facing), 3);
        builtBlocks.add(pos);
    }

    @Override
    public void start(ServerPlayer player, ServerLevel world, BlockPos center) {
        // Herobrine stands outside the cage, staring through the bars
        Vec3 heroPos = new Vec3(center.getX() + 0.5, center.getY() + 1,
            center.getZ() + CELL_SIZE + 1.5);
        // Herobrine stands centred on corridor cell (0, 1, 6), on its brick floor, just outside
        // the bars. The lifetime of 510 ticks runs 50 past the scenario.
        HerobrineManager.spawnHerobrineStaring(world, heroPos, player);
        HerobrineManager.setLifetime(getMaxDuration() + 50);
        HerobrineManager.setVanishDistance(2);

        // Effects
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, getMaxDuration() + 50, 0, false, false));
        // Slowness ends with the 460-tick scenario, while fire resistance lasts 510 ticks. Neither
        // effect shows particles.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, getMaxDuration(), 0, false, false));

        world.playSound(null, center.getX(), center.getY(), center.getZ(),
            SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 0.7F, 0.4F);
    }

    @Override
    public void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Lava drops from ceiling (progressive)
        if (ticksElapsed % 45 == 0 && ticksElapsed > 30) {
            // Drops happen at ticks 45, 90, ... 450, ten in all, and the >30 guard skips tick 0.
            // Progress counts every drop, even when the same cell is picked twice.
            lavaDropProgress++;
            // The upper bound of nextInt is exclusive, so dx and dz range from -4 to 4. The lava
            // never lands on the wall ring and always replaces a ceiling cell that cleanup already
            // lists.
            int dx = rng.nextInt(-(CELL_SIZE - 1), CELL_SIZE);
            int dz = rng.nextInt(-(CELL_SIZE - 1), CELL_SIZE);
            BlockPos ceilHole = center.offset(dx, HEIGHT, dz);
            world.setBlock(ceilHole, Blocks.LAVA.defaultBlockState(), 3);
            world.sendParticles(ParticleTypes.DRIPPING_LAVA, ceilHole.getX() + 0.5, ceilHole.getY() - 0.5,
                ceilHole.getZ() + 0.5, 10, 0.3, 0.1, 0.3, 0.01);
            world.playSound(null, ceilHole.getX(), ceilHole.getY(), ceilHole.getZ(),
                SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS, 0.6F, 0.7F);
        }

        // Chain rattle
        if (ticksElapsed % 70 == 35) {
            world.playSound(null, center.getX() + rng.nextDouble(-4, 4), center.getY() + 4,
                center.getZ() + rng.nextDouble(-4, 4), SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.5F, 0.3F);
        }

        // Soul fire particles inside the cage
        if (ticksElapsed % 12 == 0) {
            world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, center.getX(), center.getY() + 3,
                center.getZ(), 4, 2.0, 0.2, 2.0, 0.01);
        }

        // Lava drip particles
        if (ticksElapsed % 5 == 0) {
            // A spread of CELL_SIZE / 2.0 = 2.5 blocks keeps the drips over the interior. The 2.0
            // forces floating-point division.
            world.sendParticles(ParticleTypes.DRIPPING_LAVA, center.getX(), center.getY() + HEIGHT - 0.5,
                center.getZ(), 3, CELL_SIZE / 2.0, 0, CELL_SIZE / 2.0, 0);
        }

        // Heartbeat
        if (ticksElapsed % 50 == 25) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.5F, 0.6F);
        }

        // Darkness effect when more lava drops
        if (lavaDropProgress > 4 && ticksElapsed % 80 == 40) {
            // Progress passes 4 at the fifth drop (tick 225), so darkness pulses at ticks 280, 360
            // and 440, lasting 15 ticks each time.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 15, 0, false, false));
        }

        // Periodic lava damage at high lava level
        if (lavaDropProgress > 5 && ticksElapsed % 30 == 0) {
            // The sixth drop is counted earlier in this same tick 270. From then on this hits
            // every 30 ticks from 270 to 450, seven calls in all. Magic damage gets through the
            // fire resistance granted at start, which would ward off lava damage.
            player.hurt(world.damageSources().magic(), 2.0F);
        }

        // Faint fire roar
        if (ticksElapsed % 100 == 0) {
            world.playSound(null, center.getX(), center.getY(), center.getZ(),
                SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS, 0.4F, 0.5F);
        }
    }

    @Override
    public boolean isComplete(int ticksElapsed) {
        return ticksElapsed >= getMaxDuration();
    }

    @Override
    public int getMaxDuration() {
        return 460; // ~23 seconds
    }

    @Override
    public void cleanup(ServerLevel world, BlockPos center) {
        // Every recorded cell becomes air, floor and walls included. The list is then emptied, so
        // a second call does nothing.
        // Cleared without neighbour updates, so nothing resting on a cleared block breaks and
        // drops as an item before its own turn.
        for (BlockPos pos : builtBlocks) {
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        builtBlocks.clear();
    }
}
