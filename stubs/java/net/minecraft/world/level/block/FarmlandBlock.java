package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for Minecraft's FarmlandBlock: tilled soil that crops grow on.
 */
public class FarmlandBlock extends Block {

    public static final IntegerProperty MOISTURE = IntegerProperty.create("moisture", 0, 7);

    public FarmlandBlock(String id) {
        super(id, true, Set.of(), List.of(MOISTURE));
    }
}
