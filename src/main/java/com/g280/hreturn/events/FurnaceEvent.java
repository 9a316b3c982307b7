/*
 * Drops a furnace onto a random spot in a ring 6 to 20 blocks around the player and fills it with
 * one randomly picked item, sometimes with coal as fuel. execute samples up to 15 offsets and
 * stops at the first one with solid ground under an air block. It calls pickStrangeItem only once
 * the furnace block entity exists.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;
import com.g280.hreturn.HreturnConfig;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Places a furnace at a random location 6-20 blocks from the player,
 * holding a strange random item.
 */
public class FurnaceEvent implements ParanormalEvent {

    @Override
    public String getId() {
        return "random_furnace";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return 8;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (!HreturnConfig.get().randomFurnacesEnabled) return false;
        return intensity >= 1;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        for (int attempt = 0; attempt < 15; attempt++) {
            // Offsets come from a square and are then filtered to the ring. For example, dx=3,
            // dz=4 gives distance 5 and is skipped, while dx=12, dz=16 gives 20 and passes.
            int dx = rng.nextInt(-20, 21);
            int dz = rng.nextInt(-20, 21);
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < 6 || dist > 20) continue;

            int x = player.blockPosition().getX() + dx;
            int z = player.blockPosition().getZ() + dz;
            int y;

            // Below y 60 the height is the player's own plus -3 to 2, since the upper bound of
            // nextInt is exclusive. Otherwise it is the top of the surface, ignoring leaves.
            if (player.blockPosition().getY() < 60) {
                y = player.blockPosition().getY() + rng.nextInt(-3, 3);
            } else {
                y = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            }

            BlockPos ground = new BlockPos(x, y - 1, z);
            BlockPos furnacePos = new BlockPos(x, y, z);

            // When all 15 attempts fail this test, nothing is placed and nothing is logged.
            if (world.getBlockState(ground).blocksMotion() && world.getBlockState(furnacePos).isAir()) {
                world.setBlock(furnacePos, Blocks.FURNACE.defaultBlockState(), 3);

                // Set the furnace contents
                if (world.getBlockEntity(furnacePos) instanceof FurnaceBlockEntity furnace) {
                    // Slot 2 is chosen 1 time in 3 and slot 0 the other 2 times, so slot 1 only
                    // ever gets fuel.
                    ItemStack strangeItem = pickStrangeItem(rng, intensity);
                    // Slot 0 = input, 1 = fuel, 2 = output
                    furnace.setItem(rng.nextInt(3) == 2 ? 2 : 0, strangeItem);
                    // Sometimes also add fuel
                    if (rng.nextBoolean()) {
                        furnace.setItem(1, new ItemStack(Items.COAL, rng.nextInt(1, 4)));
                    }
                    // Marks the block entity as changed so the new contents are saved with the
                    // chunk.
                    furnace.setChanged();
                }

                Hreturn.LOGGER.debug("Placed mysterious furnace at {}", furnacePos);
                return;
            }
        }
    }

    /**
     * Each of the eight cases is equally likely, at 1 in 8. Intensity only changes the ender pearl
     * count, which is 2 from intensity 5 up.
     */
    private static ItemStack pickStrangeItem(ThreadLocalRandom rng, int intensity) {
        return switch (rng.nextInt(8)) {
            case 0 -> new ItemStack(Items.ROTTEN_FLESH, rng.nextInt(1, 4));
            case 1 -> new ItemStack(Items.BONE, rng.nextInt(1, 3));
            case 2 -> new ItemStack(Items.SPIDER_EYE, 1);
            case 3 -> new ItemStack(Items.GOLDEN_APPLE, 1);
            case 4 -> new ItemStack(Items.ENDER_PEARL, intensity >= 5 ? 2 : 1);
            case 5 -> new ItemStack(Items.DIAMOND, 1);
            case 6 -> new ItemStack(Items.NETHER_STAR, 1);
            default -> new ItemStack(Items.WITHER_SKELETON_SKULL, 1);
        };
    }
}
