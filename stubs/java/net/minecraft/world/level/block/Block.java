package net.minecraft.world.level.block;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for Minecraft's Block: a block kind with its id, whether it stops movement, its tags,
 * its state properties and, for chests, furnaces and signs, the block entity it carries.
 */
public class Block {

    /** Notify neighbours and send the change to clients. */
    public static final int UPDATE_ALL = 3;
    /** Send the change to clients. */
    public static final int UPDATE_CLIENTS = 2;
    /** Leave the neighbours' shapes alone, so nothing resting on the block is told it went. */
    public static final int UPDATE_KNOWN_SHAPE = 16;

    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    private final String id;
    private final boolean solid;
    private final Set<TagKey<Block>> tags;
    private final List<Property<?>> properties;
    private final BlockState defaultState;
    private BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;

    /**
     * @param id         the vanilla id without namespace
     * @param solid      whether the block stops movement
     * @param tags       tags this block belongs to
     * @param properties state properties; each starts at its first value
     */
    public Block(String id, boolean solid, Set<TagKey<Block>> tags, List<Property<?>> properties) {
        this.id = id;
        this.solid = solid;
        this.tags = tags;
        this.properties = properties;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().getFirst());
        this.defaultState = new BlockState(this, values);
        BY_ID.put(id, this);
    }

    /** Looks a block up by its id ({@code minecraft:} prefix optional); null when unknown. */
    public static Block byId(String id) {
        return registry().get(id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id);
    }

    /** Every registered block id. */
    public static Collection<String> ids() { return registry().keySet(); }

    /** The registry, once the game's blocks have registered: reading {@link Blocks} loads them. */
    private static Map<String, Block> registry() {
        return Blocks.AIR == null ? Map.of() : BY_ID;
    }

    Block withBlockEntity(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        this.blockEntity = factory;
        return this;
    }

    public BlockState defaultBlockState() { return defaultState; }

    public List<Property<?>> getProperties() { return properties; }

    public boolean isAir() { return this == Blocks.AIR; }

    public boolean blocksMotion() { return solid; }

    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }

    /** The block entity a newly placed block of this kind carries, or null. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity == null ? null : blockEntity.apply(pos, state);
    }

    public String getId() { return id; }

    @Override
    public String toString() { return "minecraft:" + id; }
}
