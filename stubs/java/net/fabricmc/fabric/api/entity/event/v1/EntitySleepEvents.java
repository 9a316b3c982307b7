package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Fabric API's EntitySleepEvents: an entity lying down in a bed.
 */
public final class EntitySleepEvents {

    public static final Event<StartSleeping> START_SLEEPING =
            new Event<>(ls -> (entity, pos) -> ls.forEach(l -> l.onStartSleeping(entity, pos)));

    private EntitySleepEvents() {}

    @FunctionalInterface
    public interface StartSleeping {
        void onStartSleeping(LivingEntity entity, BlockPos sleepingPos);
    }
}
