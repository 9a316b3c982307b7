/*
 * Holds only these few items, each a bare id with no properties.
 */
package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's Items: the items the mod hands out.
 */
public final class Items {

    public static final Item BONE = new Item("bone");
    public static final Item COAL = new Item("coal");
    public static final Item DIAMOND = new Item("diamond");
    public static final Item ENDER_PEARL = new Item("ender_pearl");
    public static final Item GOLDEN_APPLE = new Item("golden_apple");
    public static final Item NETHER_STAR = new Item("nether_star");
    public static final Item ROTTEN_FLESH = new Item("rotten_flesh");
    public static final Item SPIDER_EYE = new Item("spider_eye");
    public static final Item WITHER_SKELETON_SKULL = new Item("wither_skeleton_skull");
    public static final Item WRITTEN_BOOK = new Item("written_book");
    public static final Item AIR = new Item("air");

    private Items() {}
}
