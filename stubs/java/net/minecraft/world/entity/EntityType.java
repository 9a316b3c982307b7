/*
 * Types live in a private map keyed by bare path rather than in the built-in entity type registry.
 */
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's EntityType: an entity kind with its id, size, health and factory.
 */
public final class EntityType<T extends Entity> {

    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Mannequin> MANNEQUIN = register("mannequin", "Mannequin", Mannequin::new, 0.6, 1.8, 20);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", "Lightning Bolt", LightningBolt::new, 0, 0, 0);
    public static final EntityType<Villager> VILLAGER = register("villager", "Villager", Villager::new, 0.6, 1.95, 20);
    public static final EntityType<Cow> COW = register("cow", "Cow", Cow::new, 0.9, 1.4, 10);
    public static final EntityType<Pig> PIG = register("pig", "Pig", Pig::new, 0.9, 0.9, 10);
    public static final EntityType<Sheep> SHEEP = register("sheep", "Sheep", Sheep::new, 0.9, 1.3, 8);
    public static final EntityType<Chicken> CHICKEN = register("chicken", "Chicken", Chicken::new, 0.4, 0.7, 4);
    public static final EntityType<ServerPlayer> PLAYER = register("player", "Player", null, 0.6, 1.8, 20);

    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final String id;
    private final String description;
    private final EntityFactory<T> factory;
    private final double width;
    private final double height;
    /**
     * Vanilla keeps max health in each type's default attributes, not on the type itself.
     */
    private final float maxHealth;

    private EntityType(String id, String description, EntityFactory<T> factory, double width, double height, float maxHealth) {
        this.id = id;
        this.description = description;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String id, String description, EntityFactory<T> factory,
                                                             double width, double height, float maxHealth) {
        EntityType<T> type = new EntityType<>(id, description, factory, width, height, maxHealth);
        BY_ID.put(id, type);
        return type;
    }

    /** The type with this id ({@code minecraft:} prefix optional), or null. */
    public static EntityType<?> byId(String id) {
        return BY_ID.get(id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id);
    }

    /** A new, not yet added entity of this type, or null for types nothing can summon. */
    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public String getId() { return id; }
    /**
     * This is a plain string here, while vanilla's getDescription returns a translatable
     * component.
     */
    public String getDescription() { return description; }
    public double getWidth() { return width; }
    public double getHeight() { return height; }
    public float getMaxHealth() { return maxHealth; }

    @Override
    public String toString() { return "minecraft:" + id; }
}
