/*
 * Only AFTER_RESPAWN exists here, while Fabric API's class also offers COPY_FROM.
 */
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Fabric API's ServerPlayerEvents: a player respawned after death.
 */
public final class ServerPlayerEvents {

    public static final Event<AfterRespawn> AFTER_RESPAWN =
            new Event<>(ls -> (oldPlayer, newPlayer, alive) -> ls.forEach(l -> l.afterRespawn(oldPlayer, newPlayer, alive)));

    private ServerPlayerEvents() {}

    @FunctionalInterface
    public interface AfterRespawn {
        void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }
}
