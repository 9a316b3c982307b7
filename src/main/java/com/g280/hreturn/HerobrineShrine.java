package com.g280.hreturn;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Implements the Herobrine Shrine mechanic.
 *
 * <p>The shrine is a column, bottom to top: Gold Block, Gold Block, Netherrack, Fire,
 * with a Redstone Torch on each of the four horizontal sides of the bottom block.
 *
 * <p>Activating a shrine starts haunting on the activating player at intensity 3,
 * or raises it by 3 (up to 10). Other players within 30 blocks start at intensity 2,
 * or are raised by 2 (up to 10). Each shrine position activates only once.
 */
public final class HerobrineShrine {

    /** Tracked shrine locations that have already been activated. */
    private static final Set<BlockPos> ACTIVATED_SHRINES = new HashSet<>();

    /**
     * Static-only holder. The activated set lives in memory until reset.
     */
    private HerobrineShrine() {}

    /**
     * Places a complete shrine with its bottom block at the given position.
     *
     * @param world the server world
     * @param base  the position of the bottom gold block
     */
    public static void generateShrine(ServerLevel world, BlockPos base) {
        // Flag 3 notifies neighbors and sends the change to clients. The netherrack is placed
        // before the fire so the fire has a block beneath it.
        world.setBlock(base, Blocks.GOLD_BLOCK.defaultBlockState(), 3);
        world.setBlock(base.above(), Blocks.GOLD_BLOCK.defaultBlockState(), 3);
        world.setBlock(base.above(2), Blocks.NETHERRACK.defaultBlockState(), 3);
        world.setBlock(base.above(3), Blocks.FIRE.defaultBlockState(), 3);
        world.setBlock(base.north(), Blocks.REDSTONE_TORCH.defaultBlockState(), 3);
        world.setBlock(base.south(), Blocks.REDSTONE_TORCH.defaultBlockState(), 3);
        world.setBlock(base.east(), Blocks.REDSTONE_TORCH.defaultBlockState(), 3);
        world.setBlock(base.west(), Blocks.REDSTONE_TORCH.defaultBlockState(), 3);
    }

    /**
     * Scans around the player (on a 2-block grid) for a shrine that has not been
     * activated yet and activates the first one found.
     *
     * @param world  the server world
     * @param player the player near whom to scan
     */
    public static void checkForShrines(ServerLevel world, ServerPlayer player) {
        BlockPos center = player.blockPosition();
        // Steps of 2 on every axis: 33 × 33 × 13 = 14157 candidate bases per call. Bases at an odd
        // offset from the player's block are never checked.
        int radius = 32;
        for (int dx = -radius; dx <= radius; dx += 2) {
            for (int dz = -radius; dz <= radius; dz += 2) {
                for (int dy = -8; dy <= 16; dy += 2) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    // At most one shrine is activated per call, the first one found in scan order.
                    if (!ACTIVATED_SHRINES.contains(pos) && isShrinePattern(world, pos)) {
                        activateShrine(world, player, pos);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Checks if the given block position is the bottom of a valid Herobrine shrine pattern.
     *
     * @param world  the server world
     * @param base   the bottom of the potential shrine
     * @return true if the pattern matches
     */
    private static boolean isShrinePattern(ServerLevel world, BlockPos base) {
        // Check center column: Gold Block (base), Gold Block (base+1), Netherrack (base+2), Fire (base+3)
        if (!world.getBlockState(base).is(Blocks.GOLD_BLOCK)) return false;
        // The checks return early, so the torch checks only run on a complete column.
        if (!world.getBlockState(base.above()).is(Blocks.GOLD_BLOCK)) return false;
        if (!world.getBlockState(base.above(2)).is(Blocks.NETHERRACK)) return false;
        if (!world.getBlockState(base.above(3)).is(Blocks.FIRE)) return false;

        // Check for torches in a cross pattern around the base
        // Direction: north, south, east, west
        int torchCount = 0;
        if (isRedstoneTorch(world.getBlockState(base.north()))) torchCount++;
        if (isRedstoneTorch(world.getBlockState(base.south()))) torchCount++;
        if (isRedstoneTorch(world.getBlockState(base.east()))) torchCount++;
        if (isRedstoneTorch(world.getBlockState(base.west()))) torchCount++;

        // Require all 4 torches
        return torchCount >= 4;
    }

    /**
     * Checks if a block state is a Redstone Torch.
     */
    private static boolean isRedstoneTorch(BlockState state) {
        return state.is(Blocks.REDSTONE_TORCH);
    }

    /**
     * Activates a shrine at the given location. Creates visual effects and
     * starts or intensifies haunting on nearby players.
     */
    private static void activateShrine(ServerLevel world, ServerPlayer player, BlockPos base) {
        // Marked before the effects and haunting changes, so this base is never activated twice.
        ACTIVATED_SHRINES.add(base.immutable());

        double cx = base.getX() + 0.5;
        double cy = base.getY() + 2.0;
        double cz = base.getZ() + 0.5;

        // Visual effects
        world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, cx, cy, cz,
                40, 0.5, 1.0, 0.5, 0.05);
        world.sendParticles(ParticleTypes.LARGE_SMOKE, cx, cy, cz,
                30, 0.4, 0.8, 0.4, 0.03);
        world.sendParticles(ParticleTypes.ASH, cx, cy, cz,
                50, 1.0, 2.0, 1.0, 0.01);

        // Darkness and a message for nearby players (within 50 blocks)
        for (ServerPlayer nearby : world.players()) {
            // 2500 is 50 squared. The distance is measured to the block corner, not its center.
            if (nearby.distanceToSqr(base.getX(), base.getY(), base.getZ()) < 2500) {
                nearby.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0, false, false));
                // Section-sign codes: dark red, bold.
                nearby.sendSystemMessage(Component.literal("\u00a74\u00a7lYou feel a dark presence awaken..."));
            }
        }

        // Sound effects
        world.playSound(null, cx, cy, cz,
                SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.8f, 0.5f);
        world.playSound(null, cx, cy, cz,
                SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 0.6f, 0.3f);
        world.playSound(null, cx, cy, cz,
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 1.2f, 0.7f);

        // Start or intensify haunting on the activating player
        if (HauntingEngine.isHaunted(player.getUUID())) {
            int current = HauntingEngine.getIntensity(player.getUUID());
            // The intensity is capped at 10. Example: 8 + 3 becomes 10.
            HauntingEngine.setIntensity(player.getUUID(), Math.min(10, current + 3));
            Hreturn.LOGGER.info("Shrine activated by {}! Intensity boosted to {}",
                    player.getName().getString(), Math.min(10, current + 3));
        } else {
            HauntingEngine.enableHaunting(player.getUUID(), 3);
            Hreturn.LOGGER.info("Shrine activated by {}! Haunting started at intensity 3",
                    player.getName().getString());
        }

        // Also start or boost haunting on other players within 30 blocks
        for (ServerPlayer nearby : world.players()) {
            // The activator was already handled above and must not get the +2 boost as well.
            if (nearby == player) continue;
            // 900 is 30 squared, so this is a smaller radius than the 50-block darkness above.
            if (nearby.distanceToSqr(base.getX(), base.getY(), base.getZ()) < 900) {
                if (HauntingEngine.isHaunted(nearby.getUUID())) {
                    int current = HauntingEngine.getIntensity(nearby.getUUID());
                    HauntingEngine.setIntensity(nearby.getUUID(), Math.min(10, current + 2));
                } else {
                    HauntingEngine.enableHaunting(nearby.getUUID(), 2);
                }
            }
        }
    }

    /**
     * Resets all tracked shrines.
     */
    public static void reset() {
        ACTIVATED_SHRINES.clear();
    }
}
