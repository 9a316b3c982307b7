/*
 * Toggles one to three doors near the player between open and closed, only outside daytime.
 * canExecute requires intensity of at least 1, a clock time outside 1001 to 12999, and a door
 * found by a sparse probe. execute scans every block within 15 horizontally and from -3 to 5
 * vertically. It collects only lower door halves, then flips randomly picked ones.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class DoorManipulationEvent implements ParanormalEvent {

    @Override
    public String getId() {
        return "door_manipulation";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return 8;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (intensity < 1) return false;

        // Reduced to one day of 24000 ticks. A time of 6000 is rejected here, while 500 and 14000
        // pass.
        long timeOfDay = world.getOverworldClockTime() % 24000;
        // Not during the day
        if (timeOfDay > 1000 && timeOfDay < 13000) return false;

        // Need a door nearby
        BlockPos center = player.blockPosition();
        // Steps of 3 from -12 to 12 give 9 offsets on each axis. With 7 heights, that is 567 block
        // reads.
        for (int x = -12; x <= 12; x += 3) {
            for (int z = -12; z <= 12; z += 3) {
                for (int y = -2; y <= 4; y++) {
                    BlockState state = world.getBlockState(center.offset(x, y, z));
                    if (state.getBlock() instanceof DoorBlock) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        BlockPos center = player.blockPosition();

        // Find doors in range
        List<BlockPos> doors = new ArrayList<>();
        int radius = 15;

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -3; y <= 5; y++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = world.getBlockState(pos);
                    if (state.getBlock() instanceof DoorBlock) {
                        // Only lower half to avoid double-toggle
                        if (state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER) {
                            doors.add(pos);
                        }
                    }
                }
            }
        }

        if (doors.isEmpty()) return;

        // Toggle 1-3 random doors
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // nextInt(3) gives 0 to 2, so the count is 1 to 3, capped by how many doors were found.
        int count = Math.min(doors.size(), 1 + rng.nextInt(3));

        for (int i = 0; i < count; i++) {
            // Each pick is taken off the list, so no door is toggled twice.
            BlockPos doorPos = doors.remove(rng.nextInt(doors.size()));
            // The list holds positions only, so the current state is read here.
            BlockState state = world.getBlockState(doorPos);

            // The instanceof check both confirms the block is still a door and binds it, so
            // setOpen can be called on it.
            if (state.getBlock() instanceof DoorBlock door) {
                boolean isOpen = state.getValue(DoorBlock.OPEN);
                // Passes null as the entity and the inverse of the current OPEN value.
                door.setOpen(null, world, state, doorPos, !isOpen);
            }
        }

        // The log records the place but not how many doors were toggled.
        Hreturn.LOGGER.debug("Manipulated doors near {}", center);
    }
}
