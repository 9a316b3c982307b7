package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's LivingEntity: health, damage, death, status effects, body and head
 * rotation and sleeping. The mod's mixin is woven into {@link #hurtServer} at class-load time.
 */
public abstract class LivingEntity extends Entity {

    private float health;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    public float yBodyRot;
    public float yHeadRot;
    public float yHeadRotO;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }

    public float getMaxHealth() { return getType().getMaxHealth(); }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }

    public boolean isDeadOrDying() { return health <= 0; }

    public void setYBodyRot(float yaw) { yBodyRot = yaw; }

    public void setYHeadRot(float yaw) { yHeadRot = yaw; }

    public float getYHeadRot() { return yHeadRot; }

    // ── Damage ───────────────────────────────────────────

    /** The damage kinds dealt here that fire resistance wards off, as in vanilla's is_fire tag. */
    private static final Set<String> FIRE_DAMAGE = Set.of("in_fire", "on_fire", "lava");

    /**
     * Takes damage from a hit: lowers health and dies at zero. Fire resistance wards off fire.
     *
     * @return false when the hit did nothing
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(source) || !isAlive()) return false;
        if (FIRE_DAMAGE.contains(source.type()) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        setHealth(health - amount);
        if (health <= 0) die(source);
        return true;
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Dead mobs are removed at once (there is no death animation here). */
    protected void die(DamageSource source) {
        discard();
    }

    // ── Effects ──────────────────────────────────────────

    /** Adds an effect, replacing any of the same kind. */
    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
    }

    // ── Sleep ────────────────────────────────────────────

    /** Lies down in a bed at the position; Fabric's START_SLEEPING fires. */
    public void startSleeping(BlockPos pos) {
        sleepingPos = pos;
        EntitySleepEvents.START_SLEEPING.invoker().onStartSleeping(this, pos);
    }

    public boolean isSleeping() { return sleepingPos != null; }

    public void stopSleeping() { sleepingPos = null; }

    @Override
    public String describe() {
        return super.describe() + String.format(" health %.1f/%.1f effects %s", health, getMaxHealth(), effects.values());
    }
}
