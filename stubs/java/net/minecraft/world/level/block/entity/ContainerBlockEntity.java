package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the container part of Minecraft's chest and furnace block entities: numbered item
 * slots.
 */
public abstract class ContainerBlockEntity extends BlockEntity {

    private final ItemStack[] items;

    protected ContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return items.length; }

    public ItemStack getItem(int slot) { return items[slot]; }

    /**
     * Unlike Minecraft's containers, this neither calls setChanged nor limits the stack size.
     */
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    @Override
    public String describe() {
        StringJoiner out = new StringJoiner(", ", "Items: [", "]");
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) continue;
            WrittenBookContent book = items[i].get(DataComponents.WRITTEN_BOOK_CONTENT);
            out.add(i + ": " + items[i].getCount() + " " + items[i].getItem()
                    + (book == null ? "" : " \"" + book.title().raw() + "\" by " + book.author()));
        }
        return out.toString();
    }
}
