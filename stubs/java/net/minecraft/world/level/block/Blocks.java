/*
 * Registers a short list of blocks; apart from those whose own class adds them, these have no
 * state properties, so a log's axis or a slab's type is absent.
 */
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;

/**
 * Stand-in for Minecraft's Blocks: the blocks the mod, the plain world and the host's commands use,
 * each under its vanilla id.
 */
public final class Blocks {

    public static final Block AIR = open("air");

    public static final Block AMETHYST_BLOCK = solid("amethyst_block");
    public static final Block ANDESITE = solid("andesite");
    public static final Block BARRIER = solid("barrier");
    public static final Block BLACKSTONE = solid("blackstone");
    public static final Block BLACK_CONCRETE = solid("black_concrete");
    public static final Block BLUE_ICE = solid("blue_ice");
    public static final Block BOOKSHELF = solid("bookshelf");
    /**
     * No block entity here, though the game's campfire has one for cooking, and no lit or facing
     * property.
     */
    public static final Block CAMPFIRE = solid("campfire");
    public static final Block CHISELED_DEEPSLATE = solid("chiseled_deepslate");
    public static final Block COARSE_DIRT = solid("coarse_dirt");
    public static final Block COBBLED_DEEPSLATE = solid("cobbled_deepslate");
    public static final Block COBBLESTONE = solid("cobblestone");
    public static final Block COBBLESTONE_WALL = solid("cobblestone_wall");
    public static final Block CRACKED_DEEPSLATE_BRICKS = solid("cracked_deepslate_bricks");
    public static final Block CRACKED_STONE_BRICKS = solid("cracked_stone_bricks");
    public static final Block CRIMSON_NYLIUM = solid("crimson_nylium");
    public static final Block CRYING_OBSIDIAN = solid("crying_obsidian");
    public static final Block DAMAGED_ANVIL = solid("damaged_anvil");
    public static final Block DARK_OAK_LOG = solid("dark_oak_log");
    public static final Block DARK_OAK_PLANKS = solid("dark_oak_planks");
    public static final Block DEEPSLATE = solid("deepslate");
    public static final Block DEEPSLATE_BRICKS = solid("deepslate_bricks");
    public static final Block DEEPSLATE_BRICK_WALL = solid("deepslate_brick_wall");
    public static final Block DEEPSLATE_TILES = solid("deepslate_tiles");
    public static final Block DIORITE = solid("diorite");
    public static final Block DIRT = solid("dirt");
    public static final Block END_STONE = solid("end_stone");
    public static final Block END_STONE_BRICKS = solid("end_stone_bricks");
    public static final Block GLASS = solid("glass");
    public static final Block GLOWSTONE = solid("glowstone");
    public static final Block GOLD_BLOCK = solid("gold_block");
    public static final Block GRANITE = solid("granite");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block GRAVEL = solid("gravel");
    public static final Block ICE = solid("ice");
    public static final Block IRON_BARS = solid("iron_bars");
    /**
     * No block entity in this stub, though the game's lectern keeps its book in one.
     */
    public static final Block LECTERN = solid("lectern");
    public static final Block MAGENTA_GLAZED_TERRACOTTA = solid("magenta_glazed_terracotta");
    public static final Block MAGMA_BLOCK = solid("magma_block");
    public static final Block MOSSY_COBBLESTONE = solid("mossy_cobblestone");
    public static final Block NETHERRACK = solid("netherrack");
    public static final Block NETHER_BRICKS = solid("nether_bricks");
    public static final Block NOTE_BLOCK = solid("note_block");
    public static final Block OAK_FENCE = solid("oak_fence");
    public static final Block OAK_LOG = solid("oak_log");
    public static final Block OAK_PLANKS = solid("oak_planks");
    public static final Block OBSIDIAN = solid("obsidian");
    public static final Block PACKED_ICE = solid("packed_ice");
    public static final Block PODZOL = solid("podzol");
    public static final Block POINTED_DRIPSTONE = solid("pointed_dripstone");
    public static final Block POLISHED_BLACKSTONE = solid("polished_blackstone");
    public static final Block POLISHED_BLACKSTONE_BRICKS = solid("polished_blackstone_bricks");
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = solid("polished_blackstone_brick_wall");
    public static final Block PURPLE_CONCRETE = solid("purple_concrete");
    public static final Block PURPUR_BLOCK = solid("purpur_block");
    public static final Block QUARTZ_PILLAR = solid("quartz_pillar");
    public static final Block REDSTONE_BLOCK = solid("redstone_block");
    public static final Block REINFORCED_DEEPSLATE = solid("reinforced_deepslate");
    public static final Block RESPAWN_ANCHOR = solid("respawn_anchor");
    public static final Block SAND = solid("sand");
    public static final Block SCULK = solid("sculk");
    /**
     * Sculk catalyst, sensor and shrieker carry no block entity here; in the game each has one.
     */
    public static final Block SCULK_CATALYST = solid("sculk_catalyst");
    public static final Block SCULK_SENSOR = solid("sculk_sensor");
    public static final Block SCULK_SHRIEKER = solid("sculk_shrieker");
    public static final Block SEA_LANTERN = solid("sea_lantern");
    public static final Block SNOW_BLOCK = solid("snow_block");
    public static final Block SOUL_SAND = solid("soul_sand");
    public static final Block SOUL_SOIL = solid("soul_soil");
    public static final Block STONE = solid("stone");
    public static final Block STONE_BRICKS = solid("stone_bricks");
    public static final Block STONE_BRICK_SLAB = solid("stone_brick_slab");
    public static final Block STONE_BRICK_WALL = solid("stone_brick_wall");
    public static final Block TINTED_GLASS = solid("tinted_glass");
    public static final Block TUFF = solid("tuff");
    public static final Block WHITE_CONCRETE = solid("white_concrete");
    public static final Block YELLOW_TERRACOTTA = solid("yellow_terracotta");
    public static final Block YELLOW_WOOL = solid("yellow_wool");
    /**
     * The only block in this list given a tag; in the game many others, such as dirt and logs,
     * belong to tags too.
     */
    public static final Block OAK_LEAVES = new Block("oak_leaves", true, Set.of(BlockTags.LEAVES), List.of());
    /**
     * Chest and furnace are the only entries here set up with withBlockEntity, and neither has the
     * game's facing property.
     */
    public static final Block CHEST = solid("chest").withBlockEntity(ChestBlockEntity::new);
    public static final Block FURNACE = solid("furnace").withBlockEntity(FurnaceBlockEntity::new);
    public static final Block FARMLAND = new FarmlandBlock("farmland");

    public static final Block FIRE = open("fire");
    public static final Block SOUL_FIRE = open("soul_fire");
    public static final Block LAVA = open("lava");
    public static final Block WATER = open("water");
    public static final Block TORCH = open("torch");
    public static final Block REDSTONE_TORCH = open("redstone_torch");
    public static final Block REDSTONE_WIRE = open("redstone_wire");
    public static final Block RED_CARPET = open("red_carpet");
    public static final Block SCULK_VEIN = open("sculk_vein");
    public static final Block SNOW = open("snow");
    public static final Block DEAD_BUSH = open("dead_bush");
    public static final Block WALL_TORCH = new WallTorchBlock("wall_torch");
    public static final Block REDSTONE_WALL_TORCH = new WallTorchBlock("redstone_wall_torch");
    public static final Block SOUL_WALL_TORCH = new WallTorchBlock("soul_wall_torch");
    public static final Block CANDLE = new CandleBlock("candle");
    public static final Block LADDER = new LadderBlock("ladder");
    public static final Block REDSTONE_LAMP = new RedstoneLampBlock("redstone_lamp");
    public static final Block OAK_SIGN = new StandingSignBlock("oak_sign");
    public static final Block OAK_DOOR = new DoorBlock("oak_door");
    public static final Block WHEAT = new CropBlock("wheat");

    private Blocks() {}

    private static Block solid(String id) {
        return new Block(id, true, Set.of(), List.of());
    }

    private static Block open(String id) {
        return new Block(id, false, Set.of(), List.of());
    }
}
