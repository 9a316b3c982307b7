package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for Minecraft's CropBlock: a growing crop on farmland.
 */
public class CropBlock extends Block {

    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);

    public CropBlock(String id) {
        super(id, false, Set.of(), List.of(AGE));
    }
}
