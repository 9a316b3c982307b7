/*
 * Destroys a share of the crop blocks around the player and turns any farmland under them into
 * dirt. canExecute requires intensity of at least 3 and finds crops with a sparse probe. It checks
 * x and z offsets of -15, -11 and so on up to 13, with all heights from -3 to 3. execute then
 * scans every block within a radius of 15 plus the intensity. It removes random picks and logs how
 * many were destroyed.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockState;

public class CropTrampleEvent implements ParanormalEvent {

    @Override
    public String getId() {
        return "crop_trample";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return 6;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (intensity < 3) return false;

        // Need crops nearby
        BlockPos center = player.blockPosition();
        for (int x = -15; x <= 15; x += 4) {
            for (int z = -15; z <= 15; z += 4) {
                for (int y = -3; y <= 3; y++) {
                    BlockState state = world.getBlockState(center.offset(x, y, z));
                    if (state.getBlock() instanceof CropBlock) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        BlockPos center = player.blockPosition();

        // Collect crop positions
        List<BlockPos> crops = new ArrayList<>();
        // At intensity 5 the radius is 20, so 41 × 41 × 9 = 15129 positions are read.
        int radius = 15 + intensity;

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -4; y <= 4; y++) {
                    BlockPos pos = center.offset(x, y, z);
                    if (world.getBlockState(pos).getBlock() instanceof CropBlock) {
                        crops.add(pos);
                    }
                }
            }
        }

        if (crops.isEmpty()) return;

        // Destroy a share of the crops based on intensity, at least 2
        int destroyPercent = 15 + intensity * 3; // 18% at 1, 45% at 10
        // With 10 crops at intensity 5, the share is 30%, so 300 / 100 = 3 are destroyed. With 1
        // crop the floor gives 2, and the next line caps that back to 1.
        int toDestroy = Math.max(2, (crops.size() * destroyPercent) / 100);
        toDestroy = Math.min(toDestroy, crops.size());

        // Destroy randomly picked crops
        int destroyed = 0;
        for (int i = 0; i < toDestroy && !crops.isEmpty(); i++) {
            // remove(int) takes the position out of the list, so no crop is picked twice.
            BlockPos cropPos = crops.remove(rng.nextInt(crops.size()));

            // Break the crop and turn farmland to dirt
            world.removeBlock(cropPos, false);
            BlockPos below = cropPos.below();
            // Farmland is checked after the crop is gone, and only farmland is converted. Any
            // other block below is left alone.
            if (world.getBlockState(below).getBlock() instanceof FarmlandBlock) {
                // Flag 3 both triggers block updates and sends the change to clients.
                world.setBlock(below, Blocks.DIRT.defaultBlockState(), 3);
            }

            // The loop stops at toDestroy, which never exceeds the list size, so this ends equal
            // to toDestroy.
            destroyed++;
        }

        Hreturn.LOGGER.debug("Trampled {} crops near {}", destroyed, center);
    }
}
