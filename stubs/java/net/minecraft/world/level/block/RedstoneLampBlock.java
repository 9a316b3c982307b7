package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Stand-in for Minecraft's RedstoneLampBlock: a lamp that is lit or not.
 */
public class RedstoneLampBlock extends Block {

    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public RedstoneLampBlock(String id) {
        super(id, true, Set.of(), List.of(LIT));
    }
}
