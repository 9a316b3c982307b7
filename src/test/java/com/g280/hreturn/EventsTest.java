package com.g280.hreturn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel.PlayedSound;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/**
 * Job 8: {@code herobrine event <id> [player]} for each of the 19 events, each doing its own work
 * on the flat world around Steve (block (0, 64, 0), facing +Z), and the rules the events rest on:
 * doors are toggled once each, and the footsteps behind the player keep their 8-tick pace.
 */
class EventsTest extends HostTestBase {

    /** One event: the world it needs, how often it may be retried (random spots), its effect. */
    private record Case(String id, int tries, Runnable setup, BooleanSupplier done) {}

    /** How many sounds the overworld had kept before the last trigger. */
    private int soundMark;

    @Test
    void eachEventDoesItsWorkAndAnUnknownIdFails() {
        Runnable none = () -> {};
        Runnable vanish = () -> run("herobrine vanish");
        List<Case> cases = List.of(
                new Case("sign_message", 1, none, () -> {
                    List<BlockPos> signs = find(20, 64, 64, Blocks.OAK_SIGN);
                    return signs.size() == 1 && within(flat(signs.getFirst()), 8, 20)
                            && overworld().getBlockEntity(signs.getFirst()) instanceof SignBlockEntity sign
                            && !sign.getText(true).getMessage(1, false).getString().isEmpty();
                }),
                // 40 leaves 6 above the feet; a manual trigger runs at intensity 5: 50% removed.
                new Case("strip_leaves", 1, () -> fill(-4, 70, 2, 3, 70, 6, "oak_leaves"),
                        () -> find(8, 70, 70, Blocks.OAK_LEAVES).size() == 20),
                // The flat world has few spots (air over ground, y 64 only), so a trigger may place none.
                new Case("redstone_torch", 10, none, () -> {
                    List<BlockPos> torches = find(16, 56, 72, Blocks.REDSTONE_TORCH, Blocks.REDSTONE_WALL_TORCH);
                    return !torches.isEmpty() && torches.stream().allMatch(p -> within(flat(p), 6, 16));
                }),
                new Case("lightning", 1, vanish, () -> {
                    Mannequin herobrine = herobrine();
                    return herobrine != null && overworld().getAllEntities().stream()
                            .anyMatch(e -> e instanceof LightningBolt bolt && bolt.isVisualOnly()
                                    && bolt.getX() == herobrine.getX() && bolt.getZ() == herobrine.getZ());
                }),
                // 5 torches at intensity 5: 40% removed.
                new Case("torch_snuff", 1, () -> {
                    fill(-3, 64, 1, -3, 64, 1, "torch");
                    fill(1, 64, -4, 1, 64, -4, "torch");
                    fill(5, 64, 5, 6, 64, 5, "torch");
                    fill(0, 65, 3, 0, 65, 3, "wall_torch");
                }, () -> find(12, 64, 65, Blocks.TORCH, Blocks.WALL_TORCH).size() == 3),
                // Midday (no canExecute for manual triggers): the door still opens, both halves.
                new Case("door_manipulation", 1, () -> {
                    run("time set 6000");
                    run("setblock 3 64 0 oak_door[half=lower]");
                    run("setblock 3 65 0 oak_door[half=upper]");
                }, () -> isOpen(3, 64) && isOpen(3, 65)),
                new Case("gravel_pyramid", 1, none, () -> {
                    List<BlockPos> gravel = find(42, 64, 80, Blocks.GRAVEL);
                    List<BlockPos> top = gravel.stream().filter(p -> gravel.stream()
                            .noneMatch(q -> q.getY() > p.getY())).toList();
                    return gravel.size() == 15 && top.size() == 1 && within(flat(top.getFirst()), 20, 40);
                }),
                // 3 crops: 2 destroyed (the minimum), their farmland turned to dirt; the third stays.
                new Case("crop_trample", 1, () -> {
                    fill(2, 63, -3, 4, 63, -3, "farmland");
                    fill(2, 64, -3, 4, 64, -3, "wheat");
                }, () -> {
                    int gone = 0;
                    for (int x = 2; x <= 4; x++) {
                        boolean trampled = !block(overworld(), x, 64, -3).is(Blocks.WHEAT);
                        if (trampled) gone++;
                        if (!block(overworld(), x, 63, -3).is(trampled ? Blocks.DIRT : Blocks.FARMLAND)) return false;
                    }
                    return gone == 2;
                }),
                // The first step sounds at once, at least 4 blocks behind (Steve faces +Z).
                new Case("follow_whisper", 1, none, () -> {
                    List<PlayedSound> steps = newSounds(SoundEvents.GRASS_STEP);
                    return steps.size() == 1 && steps.getFirst().z() < steve().getZ() - 3.5;
                }),
                new Case("mob_stare", 1, () -> {
                    run("summon villager 10.5 64 0.5");
                    run("summon villager 0.5 64 8.5");
                }, () -> {
                    List<Mob> mobs = overworld().getEntitiesOfClass(Mob.class, around(30));
                    return mobs.size() == 2 && mobs.stream().allMatch(this::facesSteve);
                }),
                // Two animals at intensity 5: one killed.
                new Case("animal_slaughter", 1, () -> {
                    run("summon pig 3.5 64 3.5");
                    run("summon chicken -3.5 64 3.5");
                }, () -> overworld().getEntitiesOfClass(LivingEntity.class, around(30),
                        e -> e instanceof Pig || e instanceof Chicken).size() == 1),
                new Case("creepy_sound", 1, none, () -> {
                    List<PlayedSound> sounds = newSounds();
                    return sounds.size() == 1 && within(flat(sounds.getFirst()), 5, 15)
                            && Math.abs(sounds.getFirst().y() - steve().getY()) <= 3;
                }),
                // The ground search may miss its ring (12 random tries).
                new Case("brief_glimpse", 5, vanish, () -> herobrine() != null && within(flat(herobrine()), 8, 19)),
                // Flat world: dirt 60-62 and stone below are carveable; the 2x2 tunnel is 10-20 long
                // and a redstone torch marks its entrance, 6-16 blocks away.
                new Case("tunnel", 1, none, () -> find(40, 56, 62, Blocks.AIR).size() >= 39
                        && find(16, 56, 62, Blocks.REDSTONE_TORCH).stream().anyMatch(p -> within(flat(p), 6, 16))),
                new Case("random_furnace", 1, none, () -> {
                    List<BlockPos> furnaces = find(20, 64, 68, Blocks.FURNACE);
                    return furnaces.size() == 1 && within(flat(furnaces.getFirst()), 6, 20)
                            && overworld().getBlockEntity(furnaces.getFirst()) instanceof FurnaceBlockEntity furnace
                            && !(furnace.getItem(0).isEmpty() && furnace.getItem(2).isEmpty());
                }),
                new Case("fake_player_sound", 1, none, () -> {
                    List<PlayedSound> sounds = newSounds();
                    return !sounds.isEmpty() && within(flat(sounds.getFirst()), 5, 15)
                            && Math.abs(sounds.getFirst().y() - steve().getY()) <= 2;
                }),
                // Herobrine close by, and a breath straight behind (Steve faces +Z).
                new Case("behind_you", 1, vanish, () -> herobrine() != null && within(flat(herobrine()), 3, 8)
                        && newSounds(SoundEvents.PLAYER_BREATH).stream().anyMatch(s -> s.z() < steve().getZ() - 3.9
                                && Math.abs(s.x() - steve().getX()) < 0.01)),
                // Chests are searched on a 2-block grid: an even offset; manual triggers skip the 8% roll.
                new Case("cryptic_book", 1, () -> run("setblock 2 64 2 chest"), () -> {
                    var book = ((ChestBlockEntity) overworld().getBlockEntity(new BlockPos(2, 64, 2))).getItem(0);
                    WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
                    return book.getItem() == Items.WRITTEN_BOOK && content != null && content.author().equals("???");
                }),
                new Case("stalk", 1, vanish, () -> herobrine() != null && within(flat(herobrine()), 34, 61)));

        Set<String> ids = new HashSet<>();
        for (Case c : cases) {
            ids.add(c.id());
            c.setup().run();
            boolean done = false;
            for (int i = 0; i < c.tries() && !done; i++) {
                soundMark = overworld().recentSounds().size();
                assertEquals(1, run("herobrine event " + c.id() + " Steve"), c.id());
                done = c.done().getAsBoolean();
            }
            assertTrue(done, c.id() + " did not do its work");
        }
        assertEquals(Set.copyOf(HauntingEngine.getEventIds()), ids);

        assertEquals(0, run("herobrine event haunted_house Steve"));
        assertTrue(lastLine().contains("Unknown event type"), lastLine());
    }

    /** Two doors, many triggers: the doors picked are distinct, so every trigger changes one. */
    @Test
    void doorManipulationTogglesEachPickedDoorOnce() {
        run("setblock 3 64 0 oak_door[half=lower]");
        run("setblock 3 65 0 oak_door[half=upper]");
        run("setblock -3 64 0 oak_door[half=lower]");
        run("setblock -3 65 0 oak_door[half=upper]");
        for (int i = 0; i < 30; i++) {
            boolean east = isOpen(3, 64);
            boolean west = isOpen(-3, 64);
            run("herobrine event door_manipulation Steve");
            assertTrue(east != isOpen(3, 64) || west != isOpen(-3, 64), "trigger " + i + " changed no door");
            assertEquals(isOpen(3, 64), isOpen(3, 65));
            assertEquals(isOpen(-3, 64), isOpen(-3, 65));
        }
    }

    /** A brief glimpse stands behind or beside the player, at 10 to 18 blocks, also when he looks straight down. */
    @Test
    void briefGlimpseStandsBehindOrBesideThePlayer() {
        for (int i = 0; i < 20; i++) {
            steve().setXRot(i % 2 == 0 ? 0 : 90); // Steve faces +Z
            run("herobrine event brief_glimpse Steve");
            Mannequin herobrine = herobrine();
            assertTrue(herobrine != null && within(flat(herobrine), 9.2, 18.8), "trigger " + i);
            // At least 70 degrees off his view, less the half block the spot is centred by.
            assertTrue((herobrine.getZ() - steve().getZ()) / flat(herobrine) < 0.41, "in front at trigger " + i);
            run("herobrine vanish");
        }
    }

    /** The footsteps play one every 8 ticks, the first at once. */
    @Test
    void followWhisperStepsAreEightTicksApart() {
        int start = server.getTickCount();
        soundMark = overworld().recentSounds().size();
        run("herobrine event follow_whisper Steve");
        tick(80);
        List<Integer> ticks = newSounds(SoundEvents.GRASS_STEP).stream().map(PlayedSound::tick).toList();
        // Intensity 5: 3 + (0 to 3) + 1 steps.
        assertTrue(ticks.size() >= 4 && ticks.size() <= 7, ticks.toString());
        for (int i = 0; i < ticks.size(); i++) assertEquals(start + 8 * i, ticks.get(i), ticks.toString());
    }

    // ── Helpers ──────────────────────────────────────────

    /** Runs setblock over a box. */
    private void fill(int x0, int y0, int z0, int x1, int y1, int z1, String block) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) assertEquals(1, run("setblock " + x + " " + y + " " + z + " " + block));
    }

    /** Positions within r (each horizontal axis) of Steve's block and y0..y1 holding one of the blocks. */
    private List<BlockPos> find(int r, int y0, int y1, Block... kinds) {
        List<BlockPos> found = new ArrayList<>();
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++)
                for (int y = y0; y <= y1; y++)
                    for (Block kind : kinds) if (block(overworld(), x, y, z).is(kind)) found.add(new BlockPos(x, y, z));
        return found;
    }

    private boolean isOpen(int x, int y) {
        return block(overworld(), x, y, 0).getValue(DoorBlock.OPEN);
    }

    private List<PlayedSound> newSounds() {
        List<PlayedSound> all = overworld().recentSounds();
        return all.subList(soundMark, all.size());
    }

    private List<PlayedSound> newSounds(SoundEvent sound) {
        return newSounds().stream().filter(s -> s.sound().equals(sound)).toList();
    }

    private Mannequin herobrine() {
        return HerobrineManager.hasActiveHerobrine()
                ? (Mannequin) overworld().getEntity(HerobrineManager.getActiveHerobrineId()) : null;
    }

    private boolean facesSteve(Mob mob) {
        double yaw = Math.toDegrees(Math.atan2(steve().getZ() - mob.getZ(), steve().getX() - mob.getX())) - 90;
        return Math.abs(((mob.getYRot() - yaw) % 360 + 540) % 360 - 180) < 1;
    }

    private AABB around(double r) {
        return steve().getBoundingBox().inflate(r);
    }

    /** Horizontal distance from Steve's block (the events' offsets are counted from it). */
    private static double flat(BlockPos p) {
        return Math.hypot(p.getX(), p.getZ());
    }

    private double flat(PlayedSound s) {
        return Math.hypot(s.x() - steve().getX(), s.z() - steve().getZ());
    }

    private double flat(Mannequin m) {
        return Math.hypot(m.getX() - steve().getX(), m.getZ() - steve().getZ());
    }

    private static boolean within(double d, double min, double max) {
        return d >= min - 1e-6 && d <= max + 1e-6;
    }
}
