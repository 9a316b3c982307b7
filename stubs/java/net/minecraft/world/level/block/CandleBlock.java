package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Stand-in for Minecraft's CandleBlock: a candle that is lit or not.
 */
public class CandleBlock extends Block {

    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public CandleBlock(String id) {
        super(id, false, Set.of(), List.of(LIT));
    }
}
