package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Stand-in for Minecraft's LadderBlock: a ladder on a wall, facing away from it.
 */
public class LadderBlock extends Block {

    public static final EnumProperty<Direction> FACING = WallTorchBlock.FACING;

    public LadderBlock(String id) {
        super(id, false, Set.of(), List.of(FACING));
    }
}
