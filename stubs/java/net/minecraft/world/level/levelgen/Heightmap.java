package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's Heightmap: which blocks count as the top of a column.
 */
public final class Heightmap {

    private Heightmap() {}

    /** The heightmap kinds the mod reads. */
    public enum Types {
        /** Blocks that stop movement, and fluids. */
        MOTION_BLOCKING,
        /** The same, leaves left out. */
        MOTION_BLOCKING_NO_LEAVES;

        /** Whether a block of this state is counted by this heightmap. */
        public boolean isOpaque(BlockState state) {
            boolean blocking = state.blocksMotion() || state.is(Blocks.LAVA) || state.is(Blocks.WATER);
            return this == MOTION_BLOCKING ? blocking : blocking && !state.is(BlockTags.LEAVES);
        }
    }
}
