package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's BlockEntity: extra data held at one block position.
 */
public abstract class BlockEntity {

    protected BlockEntity(BlockPos pos, BlockState state) {
    }

    /** Marks the data as changed, to be saved; the stand-in world keeps it in memory already. */
    public void setChanged() {}

    /** The contents, as {@code data get block} prints them. */
    public abstract String describe();
}
