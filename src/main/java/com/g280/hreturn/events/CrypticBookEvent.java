/*
 * Puts a written book holding one of ten fixed messages into the first empty slot of the nearest
 * chest within about 20 blocks of the player. canExecute checks four things in order: the config
 * flag, intensity of at least 4, a random 8% roll, and whether a chest exists. execute runs the
 * chest search again and checks that the block entity there is still a chest. It then builds the
 * book from a randomly chosen row. The book has one page, or two when the row's third element is
 * not null.
 */
package com.g280.hreturn.events;

import com.g280.hreturn.Hreturn;
import com.g280.hreturn.HreturnConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public class CrypticBookEvent implements ParanormalEvent {

    /**
     * Each row holds a title, the first page's text, and either the second page's text or null.
     */
    private static final String[][] BOOK_ENTRIES = {
            {"Journal", "I watch you while you sleep.\n\nI see everything you build.\n\nYou are never alone.", null},
            {"???", "Stop looking for me.\n\nYou won't like what you find.", null},
            {"Warning", "Only death here.\n\nTurn back.\n\nThis world is mine.", null},
            {"Note", "Every block you place, I see.\nEvery step you take, I hear.\nEvery breath...", "...I feel."},
            {"Untitled", "WAKE UP\nWAKE UP\nWAKE UP\nWAKE UP\nWAKE UP\nWAKE UP\nWAKE UP", null},
            {"Remember", "You played my world once before.\n\nYou don't remember.\n\nI do.", null},
            {"", "He is not real.\n\nHe is not real.\n\nHe is not real.\n\nBut you felt it, didn't you?", null},
            {"Log #47", "Day 47: The tunnels are back.\n\nI filled them in yesterday.\n\nAll of them.\n\nThey're back.", null},
            {"Don't", "Don't turn around.\n\n\n\n\nI said don't.", null},
            {"Found", "I found you.", null},
    };

    @Override
    public String getId() {
        return "cryptic_book";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return 1;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (!HreturnConfig.get().crypticBooksEnabled) return false;
        if (intensity < 4) return false;
        // Only 8% chance when in range
        if (ThreadLocalRandom.current().nextInt(100) >= 8) return false;

        // The chest scan runs only after the cheaper checks pass, so about 92% of calls return
        // before scanning.
        return findNearbyChest(player, world) != null;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        // The chest is searched for again here because execute receives only the player, world and
        // intensity.
        BlockPos chestPos = findNearbyChest(player, world);
        if (chestPos == null) return;

        // Returns if the position no longer holds a chest block entity, for example if it was
        // broken in the meantime.
        if (!(world.getBlockEntity(chestPos) instanceof ChestBlockEntity chest)) return;

        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // Each of the ten rows is equally likely.
        String[] entry = BOOK_ENTRIES[rng.nextInt(BOOK_ENTRIES.length)];

        // Create written book
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);

        // Build pages list
        List<Filterable<Component>> pages = new ArrayList<>();
        pages.add(Filterable.passThrough(Component.literal(entry[1])));
        // Only the row whose third element is set gets a second page.
        if (entry[2] != null) {
            pages.add(Filterable.passThrough(Component.literal(entry[2])));
        }

        // The single row with an empty title gets one space instead, so the stored title is never
        // empty.
        String title = entry[0].isEmpty() ? " " : entry[0];

        // The author is always shown as "???".
        WrittenBookContent content = new WrittenBookContent(
                Filterable.passThrough(title),
                "???",
                0,  // generation
                pages,
                true  // resolved
        );

        book.set(DataComponents.WRITTEN_BOOK_CONTENT, content);

        // Place in first empty slot
        for (int i = 0; i < chest.getContainerSize(); i++) {
            // If every slot is full, the loop ends without placing the book or logging anything.
            if (chest.getItem(i).isEmpty()) {
                chest.setItem(i, book);
                // setChanged marks the chest as modified so that the new slot contents are saved.
                chest.setChanged();
                Hreturn.LOGGER.debug("Placed cryptic book in chest at {}", chestPos);
                return;
            }
        }
    }

    /**
     * Probes only even offsets from the player's block. That covers x and z from -20 to 20 and
     * heights from -6 to 10, which is 21 × 21 × 9 = 3969 positions. A chest at an odd offset is
     * never seen. Returns null when no chest is found.
     */
    private static BlockPos findNearbyChest(ServerPlayer player, ServerLevel world) {
        BlockPos center = player.blockPosition();
        int radius = 20;
        BlockPos closest = null;
        double closestDistSq = Double.MAX_VALUE;

        for (int x = -radius; x <= radius; x += 2) {
            for (int z = -radius; z <= radius; z += 2) {
                for (int y = -6; y <= 10; y += 2) {
                    BlockPos pos = center.offset(x, y, z);
                    if (world.getBlockEntity(pos) instanceof ChestBlockEntity) {
                        // Squared distance is enough for comparing and avoids a square root. With
                        // the strict less-than, the first chest found wins a tie.
                        double distSq = pos.distSqr(center);
                        if (distSq < closestDistSq) {
                            closestDistSq = distSq;
                            closest = pos;
                        }
                    }
                }
            }
        }
        return closest;
    }
}
