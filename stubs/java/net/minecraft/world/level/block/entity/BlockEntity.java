package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's BlockEntity: extra data held at one block position.
 */
public abstract class BlockEntity {

    private final BlockPos pos;
    private final BlockState state;
    private int changes;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getBlockPos() { return pos; }

    public BlockState getBlockState() { return state; }

    /** Marks the data as changed (to be saved); counted here. */
    public void setChanged() { changes++; }

    public int changeCount() { return changes; }

    /** The contents, as {@code data get block} prints them. */
    public abstract String describe();
}
