package com.g280.hreturn.events;

import com.g280.hreturn.HerobrineManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.phys.Vec3;

/**
 * Long-range stalking: spawn Herobrine far away, staring at the player.
 */
public class StalkEvent implements ParanormalEvent {

    @Override
    public String getId() { return "stalk"; }

    @Override
    public int getWeight(ServerPlayer player, int intensity) { return 15; }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        // Only one Herobrine may be active at a time.
        return !HerobrineManager.hasActiveHerobrine() && intensity >= 1;
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        // Prefer positions in player's FOV, fall back to random nearby
        Vec3 pos = HerobrineManager.findPositionInPlayerFOV(world, player, 35, 60);
        // Both lookups get the same 35 and 60 arguments. If both return null, nothing spawns.
        if (pos == null) pos = HerobrineManager.findSpawnPositionNear(world, player, 35, 60);
        if (pos == null) return;

        Mannequin mannequin = HerobrineManager.spawnHerobrineStaring(world, pos, player);
        if (mannequin == null) return;

        // Lifetime and vanish distance scale with intensity
        int lifetime = 200 + intensity * 40; // ticks
        // Drops by one per intensity level and bottoms out at 6 from intensity 9. For example,
        // intensity 5 gives 400 ticks (20 seconds) and a distance of 10.
        int vanishDist = Math.max(6, 15 - intensity);
        HerobrineManager.setLifetime(lifetime);
        HerobrineManager.setVanishDistance(vanishDist);
    }
}
