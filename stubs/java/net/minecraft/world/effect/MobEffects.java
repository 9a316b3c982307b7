/*
 * These are direct holders around a bare id, where vanilla's are registry references to full
 * effects.
 */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Stand-in for Minecraft's MobEffects: the effects the mod applies, held as vanilla holds them.
 */
public final class MobEffects {

    public static final Holder<MobEffect> SLOWNESS = register("slowness");
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue");
    public static final Holder<MobEffect> NAUSEA = register("nausea");
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance");
    public static final Holder<MobEffect> BLINDNESS = register("blindness");
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling");
    public static final Holder<MobEffect> DARKNESS = register("darkness");

    private MobEffects() {}

    private static Holder<MobEffect> register(String id) {
        return Holder.direct(new MobEffect(id));
    }
}
