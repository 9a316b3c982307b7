package com.g280.hreturn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g280.hreturn.nightmare.NightmareManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/**
 * The mended scenario slips, each checked through its scenario running in a real nightmare (the
 * first of the server, so its arena centre is (0, 64, 0)).
 */
class ScenarioSlipsTest extends HostTestBase {

    int elapsed;

    /** Starts the scenario for Steve and steps to the tick on which it sees elapsed 0. */
    void dream(String id, boolean invulnerable) {
        steve().setInvulnerable(invulnerable);
        assertEquals(1, run("herobrine nightmare " + id + " Steve"));
        tick(70);
        assertSame(dreamLevel(), steve().level());
        elapsed = 0;
    }

    /** Steps until the scenario has seen the given elapsed tick. */
    void reach(int tick) {
        tick(tick - elapsed);
        elapsed = tick;
    }

    ServerLevel dreamLevel() {
        return level(NightmareManager.NIGHTMARE_DIMENSION);
    }

    /** The block at an offset from the arena centre. */
    BlockState at(int dx, int dy, int dz) {
        return block(dreamLevel(), dx, 64 + dy, dz);
    }

    List<Mannequin> herobrines() {
        return dreamLevel().getEntitiesOfClass(Mannequin.class, new AABB(-40, 44, -40, 40, 104, 60));
    }

    /** True when an entity there has air at its feet and head. */
    boolean standsInOpenAir(BlockPos feet) {
        ServerLevel level = dreamLevel();
        return level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir();
    }

    // Endless corridor: each left torch (z 4 to 48) goes out before the rubble front reaches it.
    @Test
    void endlessCorridorPutsOutEveryLeftTorchAheadOfTheRubble() {
        dream("endless_corridor", true);
        Set<Integer> outAhead = new HashSet<>();
        for (int t = 0; t < 500; t++) {
            reach(t);
            for (int z = 4; z <= 48; z += 4) {
                if (at(-1, 2, z).isAir() && at(0, 1, z).isAir()) outAhead.add(z);
            }
        }
        assertEquals(Set.of(4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48), outAhead);
    }

    // Pendulum pit: the pass at tick 50 drops the dx ±1 slabs and the centre line stays.
    @Test
    void pendulumPitBridgeLosesItsEdgesAtTickFiftyAndKeepsItsCentre() {
        dream("pendulum_pit", true);
        reach(49);
        for (int z = 0; z < 20; z++) assertTrue(at(1, 0, z).is(Blocks.STONE_BRICK_SLAB) && at(-1, 0, z).is(Blocks.STONE_BRICK_SLAB));
        reach(50);
        for (int z = 0; z < 20; z++) {
            assertTrue(at(1, 0, z).isAir() && at(-1, 0, z).isAir(), "edge slabs gone at z " + z);
            assertTrue(at(0, 0, z).is(Blocks.STONE_BRICK_SLAB));
        }
        reach(499);
        for (int z = 0; z < 20; z++) assertTrue(at(0, 0, z).is(Blocks.STONE_BRICK_SLAB), "centre stays at z " + z);
    }

    // Corridor of candles: past 80% of the corridor the end Herobrine appears and every candle
    // still lit goes out.
    @Test
    void corridorOfCandlesShowsTheEndHerobrinePastEightyPercentThenDarkens() {
        dream("corridor_of_candles", true);
        reach(100);
        assertTrue(herobrines().isEmpty());
        run("tp Steve 0.5 65 33.5");
        reach(101);
        List<Mannequin> end = herobrines();
        assertEquals(1, end.size(), "the end Herobrine appears");
        assertEquals(38.5, end.getFirst().getZ(), 1e-9);
        reach(300);
        for (int z = 2; z <= 38; z += 2) {
            for (int x : new int[] {-2, 2}) {
                BlockState candle = at(x, 2, z);
                assertTrue(candle.is(Blocks.CANDLE) && !candle.getValue(CandleBlock.LIT), "candle out at " + x + ", " + z);
            }
        }
        assertTrue(at(0, 3, 39).isAir(), "the end torch dies last");
    }

    // Clock tower: an unbroken ladder runs up the inside at local x 2, z 1, on the wall east of it.
    @Test
    void clockTowerHasAnUnbrokenLadderOnTheWallFromLevelOneUp() {
        dream("clock_tower", true);
        for (int dy = 1; dy < 25; dy++) {
            assertTrue(at(2, dy, 1).is(Blocks.LADDER), "ladder at level " + dy);
            assertEquals(Direction.WEST, at(2, dy, 1).getValue(LadderBlock.FACING));
            assertTrue(at(3, dy, 1).blocksMotion(), "wall behind the ladder at level " + dy);
        }
    }

    // Falling tower: the player starts standing in open air on the top open floor.
    @Test
    void fallingTowerStartsThePlayerStandingInOpenAir() {
        dream("falling_tower", true);
        BlockPos feet = steve().blockPosition();
        assertTrue(standsInOpenAir(feet), "feet and head cells are air");
        assertTrue(dreamLevel().getBlockState(feet.below()).blocksMotion(), "floor below");
        reach(80);
        assertTrue(dreamLevel().getBlockState(feet.below()).isAir(), "the first collapse takes his floor");
    }

    // Nether prison: from the sixth lava drop (tick 270) the player is hurt despite his fire resistance.
    @Test
    void netherPrisonHurtsThroughTheFireResistance() {
        dream("nether_prison", false);
        reach(269);
        assertEquals(20, steve().getHealth());
        reach(270);
        assertTrue(steve().hasEffect(MobEffects.FIRE_RESISTANCE));
        assertEquals(18, steve().getHealth());
    }

    // Last villager: no transformation on tick 0; it comes once the player is within 4 blocks.
    @Test
    void lastVillagerTransformsOnlyWhenThePlayerComesWithinFourBlocks() {
        dream("last_villager", true);
        reach(20);
        List<Villager> villagers = dreamLevel().getEntitiesOfClass(Villager.class, new AABB(-2, 64, -2, 2, 67, 2));
        assertEquals(1, villagers.size());
        assertTrue(herobrines().isEmpty());
        run("tp Steve 0.5 65 5");
        reach(21);
        assertTrue(villagers.getFirst().isAlive() && herobrines().isEmpty(), "4.5 blocks away: no change");
        run("tp Steve 0.5 65 4");
        reach(22);
        assertTrue(villagers.getFirst().isRemoved());
        assertEquals(1, herobrines().size(), "Herobrine where the villager stood");
        assertEquals("§4§oHe was never a villager.", steve().getMessages().getLast().getString());
    }

    // Sculk abyss: Herobrine stands in the open room at the start and after his move at tick 180.
    @Test
    void sculkAbyssHerobrineStandsInTheOpenRoom() {
        dream("sculk_abyss", true);
        assertEquals(1, herobrines().size());
        assertTrue(standsInOpenAir(herobrines().getFirst().blockPosition()), "at the start");
        reach(180);
        assertEquals(1, herobrines().size());
        assertTrue(standsInOpenAir(herobrines().getFirst().blockPosition()), "after the move");
    }

    // Mirror room: after two shrinks every wall hurts alike, the -X and -Z walls as the +X and +Z.
    @Test
    void mirrorRoomWallsAllHurtAfterTwoShrinks() {
        dream("mirror_room", false);
        reach(160); // second shrink: walls at ±4
        assertEquals(20, steve().getHealth());
        double[][] againstWalls = {{-2.7, 0.5}, {3.7, 0.5}, {0.5, -2.7}, {0.5, 3.7}};
        for (double[] spot : againstWalls) {
            float before = steve().getHealth();
            run("tp Steve " + spot[0] + " 65 " + spot[1]);
            reach(elapsed + 1);
            assertEquals(before - 4, steve().getHealth(), "hurt at " + spot[0] + ", " + spot[1]);
        }
        run("tp Steve 0.5 65 0.5");
        reach(elapsed + 1);
        assertEquals(4, steve().getHealth(), "the middle is safe");
    }

    // Blood library: the player, set burning from tick 275 on, comes home no longer on fire.
    @Test
    void bloodLibrarySendsThePlayerHomeNoLongerBurning() {
        dream("blood_library", true);
        reach(419);
        assertTrue(steve().isOnFire());
        reach(420);
        assertSame(overworld(), steve().level());
        assertFalse(steve().isOnFire());
    }

    // Survived nightmare: the wake-up darkness is still on the player after the return.
    @Test
    void survivedNightmareLeavesTheWakeUpDarknessOnThePlayer() {
        dream("void_chasm", true);
        reach(300);
        assertSame(overworld(), steve().level());
        assertTrue(steve().hasEffect(MobEffects.DARKNESS));
        assertEquals(1, steve().getEffect(MobEffects.DARKNESS).getAmplifier());
        tick(59);
        assertTrue(steve().hasEffect(MobEffects.DARKNESS), "lasts 60 ticks");
    }
}
