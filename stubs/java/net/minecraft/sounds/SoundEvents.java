/*
 * No sound registry is involved here, so none of these events are registered as vanilla's are.
 */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's SoundEvents: the sounds the mod plays, some held as vanilla holds them.
 */
public final class SoundEvents {

    /**
     * Most ids lack vanilla's category prefix: vanilla's anvil landing sound is block.anvil.land,
     * while here it is anvil.land.
     */
    public static final SoundEvent AMETHYST_BLOCK_BREAK = register("amethyst.block.break");
    public static final SoundEvent ANVIL_LAND = register("anvil.land");
    public static final SoundEvent BEACON_AMBIENT = register("beacon.ambient");
    public static final SoundEvent BELL_BLOCK = register("block.bell.use");
    public static final SoundEvent CANDLE_EXTINGUISH = register("candle.extinguish");
    public static final SoundEvent CHAIN_BREAK = register("chain.break");
    public static final SoundEvent CHAIN_PLACE = register("chain.place");
    public static final SoundEvent CHEST_OPEN = register("chest.open");
    public static final SoundEvent ENDERMAN_AMBIENT = register("enderman.ambient");
    public static final SoundEvent ENDERMAN_SCREAM = register("enderman.scream");
    public static final SoundEvent ENDERMAN_STARE = register("enderman.stare");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman.teleport");
    public static final SoundEvent FIRE_AMBIENT = register("fire.ambient");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire.extinguish");
    public static final SoundEvent GHAST_AMBIENT = register("ghast.ambient");
    public static final SoundEvent GLASS_BREAK = register("glass.break");
    public static final SoundEvent GRASS_STEP = register("grass.step");
    public static final SoundEvent GRAVEL_BREAK = register("gravel.break");
    public static final SoundEvent GRAVEL_STEP = register("gravel.step");
    public static final SoundEvent LAVA_AMBIENT = register("lava.ambient");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder");
    public static final SoundEvent PHANTOM_AMBIENT = register("phantom.ambient");
    public static final SoundEvent PLAYER_BREATH = register("entity.player.breath");
    public static final SoundEvent PORTAL_AMBIENT = register("portal.ambient");
    public static final SoundEvent PORTAL_TRAVEL = register("portal.travel");
    public static final SoundEvent PORTAL_TRIGGER = register("portal.trigger");
    public static final SoundEvent SCULK_CLICKING = register("sculk.clicking");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = register("sculk.shrieker.shriek");
    public static final SoundEvent SKELETON_AMBIENT = register("skeleton.ambient");
    public static final SoundEvent STONE_BREAK = register("stone.break");
    public static final SoundEvent STONE_BUTTON_CLICK_OFF = register("stone.button.click.off");
    public static final SoundEvent STONE_STEP = register("stone.step");
    public static final SoundEvent VILLAGER_DEATH = register("villager.death");
    public static final SoundEvent WARDEN_AMBIENT = register("warden.ambient");
    public static final SoundEvent WARDEN_EMERGE = register("warden.emerge");
    public static final SoundEvent WARDEN_HEARTBEAT = register("warden.heartbeat");
    public static final SoundEvent WITHER_SPAWN = register("wither.spawn");
    public static final SoundEvent WOODEN_BUTTON_CLICK_ON = register("wooden.button.click.on");
    public static final SoundEvent WOOD_BREAK = register("wood.break");
    public static final SoundEvent WOOL_STEP = register("wool.step");
    public static final SoundEvent ZOMBIE_STEP = register("zombie.step");

    /**
     * These are direct holders outside any registry, where vanilla holds them as registry
     * references.
     */
    public static final Holder<SoundEvent> AMBIENT_CAVE = Holder.direct(register("ambient.cave"));
    public static final Holder<SoundEvent> ARMOR_EQUIP_CHAIN = Holder.direct(register("armor.equip.chain"));
    public static final Holder<SoundEvent> RESPAWN_ANCHOR_DEPLETE = Holder.direct(register("respawn.anchor.deplete"));
    public static final Holder<SoundEvent> SOUL_ESCAPE = Holder.direct(register("soul.escape"));

    private SoundEvents() {}

    private static SoundEvent register(String id) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(id));
    }
}
