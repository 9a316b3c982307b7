package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Stand-in for Minecraft's Level: a world that really holds its blocks, block entities and
 * entities. Unset positions come from the level's generator: the flat overworld (stone to y 59,
 * dirt 60 to 62, grass at 63) or all air.
 */
public abstract class Level {

    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    /** Lowest and one past the highest block y, as in vanilla. */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    private final ResourceKey<Level> dimension;
    private final boolean flat;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Entities by UUID, in the order they were added. */
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean flat) {
        this.dimension = dimension;
        this.flat = flat;
    }

    public abstract MinecraftServer getServer();

    public ResourceKey<Level> dimension() { return dimension; }

    // ── Blocks ───────────────────────────────────────────

    public BlockState getBlockState(BlockPos pos) {
        BlockState set = blocks.get(pos);
        return set != null ? set : generated(pos.getY());
    }

    private BlockState generated(int y) {
        if (!flat || y < MIN_Y || y > 63) return Blocks.AIR.defaultBlockState();
        return (y <= 59 ? Blocks.STONE : y <= 62 ? Blocks.DIRT : Blocks.GRASS_BLOCK).defaultBlockState();
    }

    /**
     * Places a block. A new block kind drops the old block entity and, for chests, furnaces and
     * signs, creates its own.
     *
     * @return false when the position is outside the world or already holds this state
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.equals(generated(pos.getY()))) blocks.remove(pos);
        else blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            BlockEntity created = state.getBlock().newBlockEntity(pos, state);
            if (created != null) blockEntities.put(pos, created);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** The whole height of the world is always loaded. */
    public boolean isLoaded(BlockPos pos) { return pos.getY() >= MIN_Y && pos.getY() < MAX_Y; }

    /** There are no clients to send block changes to. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** The y just above the highest block the heightmap counts in this column, or MIN_Y. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (type.isOpaque(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    /** True when nothing above the position stops movement. */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    // ── Entities ─────────────────────────────────────────

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Takes a removed or departing entity out of this level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    public Entity getEntity(UUID id) { return entities.get(id); }

    /** A snapshot of every entity in this level. */
    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    // ── Time ─────────────────────────────────────────────

    public long getDayTime() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    /** The overworld's time of day, which every dimension shares. */
    public long getOverworldClockTime() {
        Level overworld = getServer() == null ? null : getServer().getLevel(OVERWORLD);
        return overworld == null ? dayTime : overworld.getDayTime();
    }
}
