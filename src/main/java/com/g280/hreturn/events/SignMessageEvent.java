/*
 * Searches up to 15 random surface spots in a ring 8 to 20 blocks from the player for solid ground
 * with air above. At the first spot that passes, it stands an oak sign there turned toward the
 * player, writes a random entry of MESSAGES on it and marks it with soul-fire particles. If no
 * attempt passes, nothing is placed.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Places a sign with an ominous hand-written message near the player.
 */
public class SignMessageEvent implements ParanormalEvent {

    /**
     * Each entry is equally likely; one is drawn for each sign placed.
     */
    private static final String[] MESSAGES = {
        "STOP", "I SEE YOU", "TURN AROUND", "NOT ALONE", "WATCHING",
        "BEHIND YOU", "LEAVE", "ONLY DEATH HERE", "YOU CANNOT HIDE",
        "I WAS HERE", "WAKE UP", "IT'S NOT REAL", "CLOSER",
        "FOLLOW ME", "REMEMBER ME", "ALWAYS WATCHING", "LOOK UP", "DIG"
    };

    @Override
    public String getId() { return "sign_message"; }

    /**
     * Fixed weight, unaffected by player position or intensity.
     */
    @Override
    public int getWeight(ServerPlayer player, int intensity) { return 10; }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) { return intensity >= 1; }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Offsets are drawn from the full square -20..20 and rejected outside the ring, so corner
        // draws waste attempts; dx=15, dz=15 gives dist 21.2 and is skipped.
        for (int attempt = 0; attempt < 15; attempt++) {
            int dx = rng.nextInt(-20, 21);
            int dz = rng.nextInt(-20, 21);
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < 8.0 || dist > 20.0) continue; // 8-20 block radius

            int x = player.blockPosition().getX() + dx;
            int z = player.blockPosition().getZ() + dz;
            // This heightmap ignores leaves, so the returned y can sit inside a canopy; the isAir
            // check below rejects that case.
            int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

            BlockPos ground = new BlockPos(x, y - 1, z);
            BlockPos signPos = new BlockPos(x, y, z);

            // Need solid ground and air above
            if (!world.getBlockState(ground).blocksMotion()) continue;
            if (!world.getBlockState(signPos).isAir()) continue;

            // Calculate sign rotation facing the player
            double toPlayerX = player.getX() - x;
            double toPlayerZ = player.getZ() - z;
            float yaw = (float)(Math.toDegrees(Math.atan2(toPlayerZ, toPlayerX)) - 90.0);
            // The angle to the player minus 90 gives the yaw, which is scaled to the 16 sign
            // rotations and wrapped by & 15; a player straight +Z gives 90 - 90 = 0, rotation 0,
            // and straight -Z gives -180, -8 + 0.5 floors to -8, wrapped to 8.
            int rotation = Mth.floor((yaw * 16.0f / 360.0f) + 0.5f) & 15;

            BlockState signState = Blocks.OAK_SIGN.defaultBlockState()
                .setValue(StandingSignBlock.ROTATION, rotation);

            world.setBlock(signPos, signState, 3);

            // Set the message via SignText
            if (world.getBlockEntity(signPos) instanceof SignBlockEntity sign) {
                String message = MESSAGES[rng.nextInt(MESSAGES.length)];
                SignText text = new SignText();
                // setMessage returns a new SignText instead of changing this one, so it must be
                // reassigned; index 1 is the second line of the front face.
                text = text.setMessage(1, Component.literal(message));
                sign.setText(text, true);
                sign.setChanged();
                // Force client update
                world.sendBlockUpdated(signPos, signState, signState, 3);
            }

            // Subtle particle at the sign
            world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                x + 0.5, y + 0.5, z + 0.5, 8, 0.3, 0.3, 0.3, 0.01);

            // Returning here limits each call to one sign.
            Hreturn.LOGGER.debug("Placed Herobrine sign at {} with message", signPos);
            return;
        }
    }
}
