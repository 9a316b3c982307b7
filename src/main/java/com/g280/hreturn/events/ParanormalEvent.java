package com.g280.hreturn.events;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Interface for all paranormal events the system can trigger.
 */
public interface ParanormalEvent {

    /** Unique ID (e.g. "mob_stare"). */
    String getId();

    /** Weight used for random event selection — higher = more likely. */
    int getWeight(ServerPlayer player, int intensity);

    /** Whether this event can currently be executed. */
    boolean canExecute(ServerPlayer player, ServerLevel level, int intensity);

    /** Execute the event. */
    void execute(ServerPlayer player, ServerLevel level, int intensity);
}
