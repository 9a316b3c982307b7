/*
 * Keeps the profile and description flag as plain fields, with no entity data sent to clients.
 */
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Mannequin: a player-shaped figure showing a profile's skin.
 */
public class Mannequin extends LivingEntity {

    private ResolvableProfile profile = ResolvableProfile.createUnresolved("");
    private boolean hideDescription;

    public Mannequin(EntityType<? extends Mannequin> type, Level level) {
        super(type, level);
    }

    public static Mannequin create(EntityType<Mannequin> type, Level level) {
        return new Mannequin(type, level);
    }

    public void setProfile(ResolvableProfile profile) { this.profile = profile; }

    public void setHideDescription(boolean hide) { hideDescription = hide; }
}
