package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Footstep sounds behind the player, as if someone is walking
 * directly behind them but always out of sight.
 */
public class FollowWhisperEvent implements ParanormalEvent {

    /** Steps waiting for their server tick, each played at the end of the tick that reaches it. */
    private static final Map<Runnable, Long> PENDING_STEPS = new ConcurrentHashMap<>();

    static {
        ServerTickEvents.END_SERVER_TICK.register(server -> PENDING_STEPS.entrySet().removeIf(step -> {
            if (server.getTickCount() < step.getValue()) return false;
            step.getKey().run();
            return true;
        }));
        // Steps still waiting when the server stops are dropped with the rest of the state.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> PENDING_STEPS.clear());
    }

    /**
     * Requiring the player on the ground keeps the footsteps, played at the player's Y, level with
     * the surface they stand on.
     */
    @Override public String getId() { return "follow_whisper"; }
    @Override public int getWeight(ServerPlayer player, int intensity) { return 12; }
    @Override public boolean canExecute(ServerPlayer player, ServerLevel level, int intensity) { return intensity >= 1 && player.onGround(); }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // Only the yaw is used and flipped, so the steps trail at the player's height, not above
        // or below, even when he looks straight up or down.
        Vec3 behind = Vec3.directionFromRotation(0, player.getYRot() + 180);

        // Play footsteps at increasing distance behind the player
        int steps = 3 + rng.nextInt(4) + intensity / 3;
        // The first step is 4 to 8 blocks back, and each later step is 0.7 further; step 4 (i = 4)
        // is 2.8 beyond the first.
        double dist = 4.0 + rng.nextDouble() * 4.0;

        for (int i = 0; i < steps; i++) {
            double d = dist + i * 0.7;
            // Each axis is jittered by up to ±0.25 so the steps do not sit on a straight line.
            double dx = behind.x * d + (rng.nextDouble() - 0.5) * 0.5;
            double dz = behind.z * d + (rng.nextDouble() - 0.5) * 0.5;
            final double fx = player.getX() + dx;
            final double fy = player.getY();
            final double fz = player.getZ() + dz;

            // 8 ticks between each step
            scheduleStep(world, player, fx, fy, fz, i * 8, rng);
        }

        // At high intensity, a cave sound plays behind the player
        if (intensity >= 5) {
            // The X and Z are fixed now, 3 blocks behind, but Y is read when the queued task runs.
            double rx = player.getX() + behind.x * 3.0;
            double rz = player.getZ() + behind.z * 3.0;
            world.getServer().execute(() -> {
                world.playSound(null, rx, player.getY(), rz,
                        SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.4f, 0.3f);
            });
        }

        Hreturn.LOGGER.debug("Following whisper ({} steps) behind {}", steps, player.getName().getString());
    }

    private void scheduleStep(ServerLevel world, ServerPlayer player, double x, double y, double z, int delayTicks, ThreadLocalRandom rng) {
        // A zero delay, which only the first step has, plays at once on the calling thread.
        if (delayTicks <= 0) {
            playStep(world, x, y, z, rng);
        } else {
            long targetTick = world.getServer().getTickCount() + delayTicks;
            // Handed to the server thread, where scheduleAtTick holds it until targetTick
            world.getServer().execute(() -> {
                scheduleAtTick(world, x, y, z, targetTick, rng);
            });
        }
    }

    private void scheduleAtTick(ServerLevel world, double x, double y, double z, long targetTick, ThreadLocalRandom rng) {
        // The step waits until the server tick reaches targetTick
        PENDING_STEPS.put(() -> playStep(world, x, y, z, rng), targetTick);
    }

    private void playStep(ServerLevel world, double x, double y, double z, ThreadLocalRandom rng) {
        // Sampling half a block under the feet picks the block the step would land on.
        BlockPos below = BlockPos.containing(x, y - 0.5, z);
        BlockState state = world.getBlockState(below);
        SoundEvent sound;
        // Any other block, air included, falls through to the stone sound.
        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT)) {
            sound = SoundEvents.GRASS_STEP;
        } else if (state.is(Blocks.GRAVEL) || state.is(Blocks.SAND)) {
            sound = SoundEvents.GRAVEL_STEP;
        } else {
            sound = SoundEvents.STONE_STEP;
        }
        // Volume 0.3 to 0.5 and pitch 0.85 to 1.0 keep the steps quiet and a little uneven.
        float volume = 0.3f + rng.nextFloat() * 0.2f;
        float pitch = 0.85f + rng.nextFloat() * 0.15f;
        // A null player sends the sound to every nearby player, including this one.
        world.playSound(null, x, y, z, sound, SoundSource.HOSTILE, volume, pitch);
    }
}
