package com.g280.hreturn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.decoration.Mannequin;

import org.junit.jupiter.api.Test;

/**
 * Jobs 4 and 6: the summoned Herobrine's life over ticks (he faces his target, vanishes when the
 * target comes near, is gone or his lifetime ends) and his immunity to every hit, woven by Mixin
 * into {@code LivingEntity.hurtServer}.
 */
class HerobrineTest extends HostTestBase {

    /** Summons Herobrine near Steve and returns him. */
    private Mannequin summon() {
        assertEquals(1, run("herobrine summon Steve"), lastLine());
        return overworld().getAllEntities().stream().filter(e -> e instanceof Mannequin)
                .map(e -> (Mannequin) e).findFirst().orElseThrow();
    }

    /** Each time Steve moves, one tick later Herobrine's yaw points at him. */
    @Test
    void herobrineTurnsEachTickToFaceHisTarget() {
        Mannequin herobrine = summon();
        for (double[] offset : new double[][] {{-12, 9}, {9, -12}}) {
            // 15 blocks away: outside the vanish distance.
            double dx = offset[0], dz = offset[1];
            run("tp Steve " + (herobrine.getX() + dx) + " 64 " + (herobrine.getZ() + dz));
            tick(1);
            assertFalse(herobrine.isRemoved());
            // Minecraft's look direction for a yaw is (-sin yaw, cos yaw).
            double yaw = Math.toRadians(herobrine.getYRot());
            assertEquals(dx / 15, -Math.sin(yaw), 1e-3, "yaw " + herobrine.getYRot());
            assertEquals(dz / 15, Math.cos(yaw), 1e-3, "yaw " + herobrine.getYRot());
        }
    }

    /** He vanishes when his target comes within 10 blocks, and when the target leaves the server. */
    @Test
    void herobrineVanishesWhenTheTargetComesNearOrIsGone() {
        Mannequin herobrine = summon();
        run("tp Steve " + (herobrine.getX() + 9.5) + " 64 " + herobrine.getZ());
        tick(1);
        assertTrue(herobrine.isRemoved(), "target within the vanish distance");
        assertEquals(0, run("herobrine vanish"), "no longer the active Herobrine");

        Mannequin second = summon();
        tick(5);
        assertFalse(second.isRemoved());
        server.getPlayerList().remove(steve());
        tick(1);
        assertTrue(second.isRemoved(), "target gone");
        assertEquals(0, run("herobrine vanish"));
    }

    /** A summoned Herobrine lasts 400 ticks and vanishes on the next one. */
    @Test
    void herobrineVanishesWhenHisLifetimeEnds() {
        Mannequin herobrine = summon();
        tick(400);
        assertFalse(herobrine.isRemoved(), "not before his lifetime ends");
        tick(1);
        assertTrue(herobrine.isRemoved());
        assertEquals(0, run("herobrine vanish"));
    }

    /**
     * Damage and kill do nothing to him; players within 15 blocks get darkness, farther ones not;
     * he vanishes. A cow hit the same way is hurt, so the hit path is the ordinary one.
     */
    @Test
    void herobrineCannotBeHurtAndDarkensNearbyPlayers() {
        ServerPlayer alex = server.getPlayerList().join("Alex");
        Mannequin herobrine = summon();
        // Alex 5 blocks from him; Steve stays at 20+ blocks.
        run("tp Alex " + (herobrine.getX() + 5) + " 64 " + herobrine.getZ());
        assertEquals(0, run("damage @e[type=mannequin] 5"), "the damage command reports failure");
        assertEquals(20.0f, herobrine.getHealth());
        assertTrue(herobrine.isRemoved(), "he vanishes when hit");
        assertTrue(alex.hasEffect(MobEffects.DARKNESS), "within 15 blocks");
        assertFalse(steve().hasEffect(MobEffects.DARKNESS), "farther than 15 blocks");
        assertEquals(0, run("herobrine vanish"), "no active Herobrine left");

        Mannequin second = summon();
        run("kill @e[type=mannequin]");
        assertEquals(20.0f, second.getHealth(), "kill goes through hurtServer too");
        assertTrue(second.isRemoved());
        assertEquals(0, run("herobrine vanish"));

        run("summon cow 3 64 3");
        assertEquals(1, run("damage @e[type=cow] 5"));
        Cow cow = overworld().getAllEntities().stream().filter(e -> e instanceof Cow).map(e -> (Cow) e)
                .findFirst().orElseThrow();
        assertEquals(5.0f, cow.getHealth(), "an ordinary mob takes the hit");
    }
}
