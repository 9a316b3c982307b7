/*
 * Each kind is a plain ParticleType named by its id and registered nowhere, while Minecraft's are
 * SimpleParticleType instances held in the built-in particle registry.
 */
package net.minecraft.core.particles;

/**
 * Stand-in for Minecraft's ParticleTypes: the particle kinds the mod sends.
 */
public final class ParticleTypes {

    public static final ParticleType<?> ASH = new ParticleType<>("ash");
    public static final ParticleType<?> CAMPFIRE_COSY_SMOKE = new ParticleType<>("campfire_cosy_smoke");
    public static final ParticleType<?> CRIT = new ParticleType<>("crit");
    public static final ParticleType<?> DRAGON_BREATH = new ParticleType<>("dragon_breath");
    public static final ParticleType<?> DRIPPING_LAVA = new ParticleType<>("dripping_lava");
    public static final ParticleType<?> ENCHANT = new ParticleType<>("enchant");
    public static final ParticleType<?> END_ROD = new ParticleType<>("end_rod");
    public static final ParticleType<?> FLAME = new ParticleType<>("flame");
    public static final ParticleType<?> LARGE_SMOKE = new ParticleType<>("large_smoke");
    public static final ParticleType<?> LAVA = new ParticleType<>("lava");
    public static final ParticleType<?> PORTAL = new ParticleType<>("portal");
    public static final ParticleType<?> REVERSE_PORTAL = new ParticleType<>("reverse_portal");
    public static final ParticleType<?> SCULK_CHARGE_POP = new ParticleType<>("sculk_charge_pop");
    public static final ParticleType<?> SCULK_SOUL = new ParticleType<>("sculk_soul");
    public static final ParticleType<?> SMOKE = new ParticleType<>("smoke");
    public static final ParticleType<?> SNOWFLAKE = new ParticleType<>("snowflake");
    public static final ParticleType<?> SOUL = new ParticleType<>("soul");
    public static final ParticleType<?> SOUL_FIRE_FLAME = new ParticleType<>("soul_fire_flame");
    public static final ParticleType<?> WHITE_ASH = new ParticleType<>("white_ash");

    private ParticleTypes() {}
}
