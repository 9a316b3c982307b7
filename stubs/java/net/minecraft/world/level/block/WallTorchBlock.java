package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Stand-in for Minecraft's WallTorchBlock: a torch hanging on a wall, facing away from it.
 */
public class WallTorchBlock extends Block {

    public static final EnumProperty<Direction> FACING =
            EnumProperty.create("facing", Direction.class, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    public WallTorchBlock(String id) {
        super(id, false, Set.of(), List.of(FACING));
    }
}
