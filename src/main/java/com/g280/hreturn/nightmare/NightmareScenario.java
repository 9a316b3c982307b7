/*
 * Contract for a timed nightmare: build places blocks around center, start affects the player,
 * tick runs with an elapsed count until isComplete, and cleanup undoes build.
 */
package com.g280.hreturn.nightmare;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public interface NightmareScenario {
    String getId();
    String getDisplayName();
    void build(ServerLevel world, BlockPos center);
    void start(ServerPlayer player, ServerLevel world, BlockPos center);
    void tick(ServerPlayer player, ServerLevel world, BlockPos center, int ticksElapsed);
    boolean isComplete(int ticksElapsed);
    int getMaxDuration();
    void cleanup(ServerLevel world, BlockPos center);
}
