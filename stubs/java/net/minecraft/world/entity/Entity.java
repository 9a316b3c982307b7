package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's Entity: position, rotation, bounding box, level and removal. There is
 * no physics: entities stay where they are put.
 */
public abstract class Entity {

    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    /** Last tick's yaw, kept for client interpolation. */
    public float yRotO;
    private boolean removed;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean silent;
    private int remainingFireTicks;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public UUID getUUID() { return uuid; }

    protected void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level level() { return level; }

    /** Moves the entity's record to another level (the host's part of adding it there). */
    public void setLevel(Level level) { this.level = level; }

    public Component getName() { return Component.literal(type.getDescription()); }

    // ── Position and rotation ────────────────────────────

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    /** Places the entity and turns it in one step. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public double getEyeY() { return y + type.getHeight() * 0.85; }

    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public double distanceToSqr(Vec3 point) { return distanceToSqr(point.x, point.y, point.z); }

    /** Standing on a block that stops movement. */
    public boolean onGround() {
        return level.getBlockState(BlockPos.containing(x, y - 0.01, z)).blocksMotion();
    }

    // ── Flags ────────────────────────────────────────────

    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public void igniteForTicks(int ticks) { remainingFireTicks = Math.max(remainingFireTicks, ticks); }
    public void clearFire() { remainingFireTicks = 0; }
    public boolean isOnFire() { return remainingFireTicks > 0; }

    /** Invulnerable entities ignore all damage but the kinds that bypass it. */
    public boolean isInvulnerableTo(DamageSource source) {
        return removed || invulnerable && !source.bypassesInvulnerability();
    }

    // ── Life ─────────────────────────────────────────────

    /** Deals damage through {@link #hurtServer} on a server level. */
    public boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel serverLevel && hurtServer(serverLevel, source, amount);
    }

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public void kill(ServerLevel level) { discard(); }

    /** Removes the entity from its level for good. */
    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public boolean isRemoved() { return removed; }

    public boolean isAlive() { return !removed; }

    /** One game tick: fire burns out. */
    public void tick() {
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    /** What {@code data get entity} prints. */
    public String describe() {
        return String.format("%s %s in %s at (%.2f, %.2f, %.2f) facing (%.1f, %.1f)", type, getName().getString(),
                level.dimension().location(), x, y, z, yRot, xRot);
    }
}
