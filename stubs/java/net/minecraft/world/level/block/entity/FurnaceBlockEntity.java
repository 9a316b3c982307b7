package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's FurnaceBlockEntity: slots 0 input, 1 fuel, 2 output.
 */
public class FurnaceBlockEntity extends ContainerBlockEntity {

    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 3);
    }
}
