package com.g280.hreturn.events;

import com.g280.hreturn.HerobrineManager;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Visual lightning strikes near the player, and Herobrine appears
 * briefly in the flash.
 */
public class LightningEvent implements ParanormalEvent {

    @Override
    public String getId() {
        return "lightning";
    }

    @Override
    public int getWeight(ServerPlayer player, int intensity) {
        return 5;
    }

    @Override
    public boolean canExecute(ServerPlayer player, ServerLevel world, int intensity) {
        if (intensity < 3) return false;
        if (HerobrineManager.hasActiveHerobrine()) return false;

        // Need a roofless spot to see lightning
        BlockPos pos = player.blockPosition();
        // Checks sky at the feet or one block above.
        return world.canSeeSky(pos) || world.canSeeSky(pos.above());
    }

    @Override
    public void execute(ServerPlayer player, ServerLevel world, int intensity) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        // Find a strike location within 25 blocks, pushed out to at least 10
        int dx = rng.nextInt(-25, 26);
        int dz = rng.nextInt(-25, 26);
        // A zero offset has no direction to scale out along, so it points east.
        if (dx == 0 && dz == 0) dx = 1;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Short offsets are scaled out to a radius of 10 along the same direction; (3, 4) has
        // length 5 and becomes (6, 8). Long offsets are not capped, so corners reach about 35
        // blocks.
        if (dist < 10) { dx = (int)(dx / dist * 10); dz = (int)(dz / dist * 10); }

        int x = player.blockPosition().getX() + dx;
        int z = player.blockPosition().getZ() + dz;
        // This heightmap counts leaves, so the strike can sit on treetops.
        int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);

        // Strike lightning (visual only — no damage)
        LightningBolt lightning = new LightningBolt(EntityType.LIGHTNING_BOLT, world);
        lightning.setPos(x + 0.5, y, z + 0.5);
        lightning.setVisualOnly(true);
        world.addFreshEntity(lightning);

        // During the lightning flash, Herobrine may be visible
        Vec3 spawnPos = new Vec3(x + 0.5, y, z + 0.5);
        // The figure stands on the strike point, so it shows during the flash.
        Mannequin mannequin = HerobrineManager.spawnHerobrineStaring(world, spawnPos, player);
        if (mannequin != null) {
            // Give it a short-lived burst
            HerobrineManager.setLifetime(40 + rng.nextInt(40)); // 2-4 seconds
            HerobrineManager.setVanishDistance(8);
        }
    }
}
