package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's DamageSources: the damage kinds the mod and the host deal.
 */
public class DamageSources {

    public DamageSource cramming() { return new DamageSource("cramming", false); }
    public DamageSource inFire() { return new DamageSource("in_fire", false); }
    public DamageSource onFire() { return new DamageSource("on_fire", false); }
    public DamageSource lava() { return new DamageSource("lava", false); }
    public DamageSource magic() { return new DamageSource("magic", false); }
    public DamageSource freeze() { return new DamageSource("freeze", false); }
    public DamageSource fall() { return new DamageSource("fall", false); }
    public DamageSource generic() { return new DamageSource("generic", false); }
    public DamageSource genericKill() { return new DamageSource("generic_kill", true); }

    /**
     * The cause is ignored here, while vanilla's anvil source records the falling block as its
     * direct entity.
     */
    public DamageSource anvil(Entity cause) { return new DamageSource("falling_anvil", false); }
}
