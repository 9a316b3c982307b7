/*
 * Registers the admin-only /herobrine command tree and turns each branch into a call on the
 * haunting, spawning, nightmare, shrine and config code. register() hands a builder to Fabric's
 * command registration callback. Each literal branch parses its arguments and passes them to one
 * private handler. Most handlers check their target and any preconditions, delegate to
 * HauntingEngine, HerobrineManager, NightmareManager, HerobrineShrine or HreturnConfig, then
 * report through sendSuccess or sendFailure and return 1 or 0. Branches whose player argument is
 * optional resolve a default target through getExecutingPlayer, which may yield null, so those
 * handlers test for null first.
 */
package com.g280.hreturn;

import com.g280.hreturn.nightmare.NightmareManager;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.phys.Vec3;

/**
 * Admin commands for testing and managing Herobrine
 *
 * Usage:
 *   /herobrine summon [player]
 *   /herobrine haunt <player> [intensity]
 *   /herobrine stop [player]
 *   /herobrine event <type> [player]
 *   /herobrine status [player]
 *   /herobrine intensity <player> <1-10>
 *   /herobrine vanish
 *   /herobrine nightmare [scenario] [player]
 *   /herobrine wakeup [player]
 *   /herobrine nightmareall [player]
 *   /herobrine shrine [player]
 *   /herobrine config [key] [true|false]
 */
public final class HerobrineCommands {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private HerobrineCommands() {}

    // Tab-completion for `/herobrine event <type>`.
    private static final SuggestionProvider<CommandSourceStack> EVENT_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(HauntingEngine.getEventIds(), builder);
    /**
     * Tab-completion for the nightmare scenario argument. NightmareManager.getScenarioIds() is
     * re-queried on each completion request, so the suggestions follow whatever ids it currently
     * reports.
     */
    private static final SuggestionProvider<CommandSourceStack> NIGHTMARE_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(NightmareManager.getScenarioIds(), builder);
    /**
     * Tab-completion for config keys. It takes the key set of a new snapshot() call on every
     * request, so the suggestions match the keys that configGet and configSet will look up.
     */
    private static final SuggestionProvider<CommandSourceStack> CONFIG_KEY_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(HreturnConfig.get().snapshot().keySet(), builder);

    /**
     * Does not build the commands directly. It subscribes a callback, and the tree is built only
     * when Fabric fires the registration event with a dispatcher. It must be called during mod
     * initialisation, before that event fires.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // The requires() on the root literal guards every subcommand below it. A source
            // without gamemaster permission cannot run or complete any /herobrine branch.
            dispatcher.register(
                    Commands.literal("herobrine")
                            // Admin only (gamemaster permission)
                            .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))

                            // /herobrine summon [player]
                            .then(Commands.literal("summon")
                                    .executes(ctx -> summon(ctx, getExecutingPlayer(ctx)))
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .executes(ctx -> summon(ctx, EntityArgument.getPlayer(ctx, "player")))
                                    )
                            )

                            // /herobrine haunt <player> [intensity]
                            .then(Commands.literal("haunt")
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .executes(ctx -> haunt(ctx, EntityArgument.getPlayer(ctx, "player"), 1))
                                            .then(Commands.argument("intensity", IntegerArgumentType.integer(1, 10))
                                                    .executes(ctx -> haunt(ctx,
                                                            EntityArgument.getPlayer(ctx, "player"),
                                                            IntegerArgumentType.getInteger(ctx, "intensity")))
                                            )
                                    )
                            )

                            // /herobrine stop [player]  (no player = stop all)
                            .then(Commands.literal("stop")
                                    .executes(HerobrineCommands::stopAll)
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .executes(ctx -> stopPlayer(ctx, EntityArgument.getPlayer(ctx, "player")))
                                    )
                            )

                            // /herobrine event <type> [player]
                            .then(Commands.literal("event")
                                    .then(Commands.argument("type", StringArgumentType.word())
                                            .suggests(EVENT_SUGGESTIONS)
                                            .executes(ctx -> triggerEvent(ctx,
                                                    StringArgumentType.getString(ctx, "type"),
                                                    getExecutingPlayer(ctx)))
                                            .then(Commands.argument("player", EntityArgument.player())
                                                    .executes(ctx -> triggerEvent(ctx,
                                                            StringArgumentType.getString(ctx, "type"),
                                                            EntityArgument.getPlayer(ctx, "player")))
                                            )
                                    )
                            )

                            // /herobrine status [player]
                            .then(Commands.literal("status")
                                    .executes(HerobrineCommands::statusAll)
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .executes(ctx -> statusPlayer(ctx, EntityArgument.getPlayer(ctx, "player")))
                                    )
                            )

                            // /herobrine intensity <player> <1-10>
                            .then(Commands.literal("intensity")
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .then(Commands.argument("level", IntegerArgumentType.integer(1, 10))
                                                    .executes(ctx -> setIntensity(ctx,
                                                            EntityArgument.getPlayer(ctx, "player"),
                                                            IntegerArgumentType.getInteger(ctx, "level")))
                                            )
                                    )
                            )

                            // /herobrine vanish
                            .then(Commands.literal("vanish")
                                    .executes(HerobrineCommands::vanishHerobrine)
                            )

                            // /herobrine nightmare [scenario] [player]
                            .then(Commands.literal("nightmare")
                                    .executes(ctx -> nightmare(ctx, null, getExecutingPlayer(ctx)))
                                    .then(Commands.argument("type", StringArgumentType.word())
                                            .suggests(NIGHTMARE_SUGGESTIONS)
                                            .executes(ctx -> nightmare(ctx,
                                                    StringArgumentType.getString(ctx, "type"),
                                                    getExecutingPlayer(ctx)))
                                            .then(Commands.argument("player", EntityArgument.player())
                                                    .executes(ctx -> nightmare(ctx,
                                                            StringArgumentType.getString(ctx, "type"),
                                                            EntityArgument.getPlayer(ctx, "player")))
                                            )
                                    )
                            )

                            // /herobrine wakeup [player]
                            .then(Commands.literal("wakeup")
                                    .executes(ctx -> wakeup(ctx, getExecutingPlayer(ctx)))
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .executes(ctx -> wakeup(ctx, EntityArgument.getPlayer(ctx, "player")))
                                    )
                            )

                            // /herobrine nightmareall [player]
                            .then(Commands.literal("nightmareall")
                                    .executes(ctx -> nightmareAll(ctx, getExecutingPlayer(ctx)))
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .executes(ctx -> nightmareAll(ctx, EntityArgument.getPlayer(ctx, "player")))
                                    )
                            )

                            // /herobrine shrine [player]
                            .then(Commands.literal("shrine")
                                    .executes(ctx -> generateShrine(ctx, getExecutingPlayer(ctx)))
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .executes(ctx -> generateShrine(ctx, EntityArgument.getPlayer(ctx, "player")))
                                    )
                            )

                            // /herobrine config  (list) | config <key>  (show) | config <key> <true|false>  (set)
                            .then(Commands.literal("config")
                                    .executes(HerobrineCommands::configList)
                                    .then(Commands.argument("key", StringArgumentType.word())
                                            .suggests(CONFIG_KEY_SUGGESTIONS)
                                            .executes(ctx -> configGet(ctx, StringArgumentType.getString(ctx, "key")))
                                            .then(Commands.argument("value", BoolArgumentType.bool())
                                                    .executes(ctx -> configSet(ctx,
                                                            StringArgumentType.getString(ctx, "key"),
                                                            BoolArgumentType.getBool(ctx, "value"))))
                                    )
                            )
            );
        });
    }

    /**
     * Returns 0 with a failure message at each of three stages: no target, no position found, or a
     * null spawn result. Only a full success sets the lifetime and returns 1.
     */
    private static int summon(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal("No target player found"));
            return 0;
        }

        ServerLevel world = target.level();
        // Tries a spot inside the player's field of view first. The fallback search below gets the
        // same 20 and 40 arguments, so only the placement strategy changes, not the bounds.
        Vec3 pos = HerobrineManager.findPositionInPlayerFOV(world, target, 20, 40);

        if (pos == null) {
            pos = HerobrineManager.findSpawnPositionNear(world, target, 20, 40);
        }

        if (pos == null) {
            ctx.getSource().sendFailure(Component.literal("Could not find suitable spawn position"));
            return 0;
        }

        // Keeps the returned entity only to test for null. A null result is treated as a failed
        // spawn.
        Mannequin mannequin = HerobrineManager.spawnHerobrineStaring(world, pos, target);

        if (mannequin == null) {
            ctx.getSource().sendFailure(Component.literal("Failed to spawn Herobrine"));
            return 0;
        }

        // Runs only after a successful spawn. Every failure path has already returned, so a failed
        // summon never changes the lifetime.
        HerobrineManager.setLifetime(400);

        ctx.getSource().sendSuccess(
                () -> Component.literal("Herobrine summoned near " + target.getName().getString()),
                true
        );
        // Brigadier treats the returned int as the command's result. 1 marks one successful action
        // and 0 marks failure, for example to a command block reading the result.
        return 1;
    }

    /**
     * No null check is needed. EntityArgument.getPlayer throws a command syntax error when the
     * selector matches no player, so target is always set here. When no intensity is typed, the
     * branch passes 1.
     */
    private static int haunt(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int intensity) {
        HauntingEngine.enableHaunting(target.getUUID(), intensity);
        ctx.getSource().sendSuccess(
                () -> Component.literal("Now haunting " + target.getName().getString() +
                        " at intensity " + intensity),
                true
        );
        return 1;
    }

    private static int stopAll(CommandContext<CommandSourceStack> ctx) {
        // Stops every haunting in one call and hands over the server from the command source. The
        // feedback is broadcast because the call changes state for all players.
        HauntingEngine.disableAll(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(
                () -> Component.literal("All hauntings stopped"),
                true
        );
        return 1;
    }

    private static int stopPlayer(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        // Disables only this player's haunting, keyed by UUID. Other haunted players are
        // untouched.
        HauntingEngine.disableHaunting(target.getUUID());
        ctx.getSource().sendSuccess(
                () -> Component.literal("Stopped haunting " + target.getName().getString()),
                true
        );
        return 1;
    }

    /**
     * The two-argument branch resolves its target through getExecutingPlayer, which can return
     * null, hence the guard.
     */
    private static int triggerEvent(CommandContext<CommandSourceStack> ctx, String eventType, ServerPlayer target) {
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal("No target player found"));
            return 0;
        }

        // Any false return is reported as an unknown event type. The message assumes triggerEvent
        // fails only for ids it does not recognise.
        boolean success = HauntingEngine.triggerEvent(eventType, target);

        if (success) {
            ctx.getSource().sendSuccess(
                    () -> Component.literal("Triggered '" + eventType + "' for " + target.getName().getString()),
                    true
            );
            return 1;
        } else {
            ctx.getSource().sendFailure(
                    Component.literal("Unknown event type: " + eventType)
            );
            return 0;
        }
    }

    /**
     * Read-only listing, so the feedback is sent with broadcast set to false and only the sender
     * sees it.
     */
    private static int statusAll(CommandContext<CommandSourceStack> ctx) {
        var hauntedPlayers = HauntingEngine.getHauntedPlayers();

        if (hauntedPlayers.isEmpty()) {
            ctx.getSource().sendSuccess(
                    () -> Component.literal("No players are being haunted"),
                    false
            );
            return 1;
        }

        StringBuilder sb = new StringBuilder("Haunted players:\n");
        for (var id : hauntedPlayers) {
            // getPlayer returns null for a UUID that is not online, so offline haunted players are
            // listed by their raw UUID string instead of a name.
            ServerPlayer player = ctx.getSource().getServer().getPlayerList().getPlayer(id);
            String name = player != null ? player.getName().getString() : id.toString();
            int intensity = HauntingEngine.getIntensity(id);
            // Each entry becomes one indented line. A player named Steve at intensity 3 gives "
            // Steve — intensity 3", and the Herobrine flag is appended after the last entry.
            sb.append("  ").append(name)
                    .append(" — intensity ").append(intensity).append("\n");
        }
        sb.append("Active Herobrine: ")
                .append(HerobrineManager.hasActiveHerobrine() ? "YES" : "no");

        // The text is built into a local String once, so the supplier passed to sendSuccess
        // returns a fixed value and does not rebuild the report.
        String result = sb.toString();
        ctx.getSource().sendSuccess(
                () -> Component.literal(result),
                false
        );
        return 1;
    }

    private static int statusPlayer(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        // Intensity is read whether or not the player is haunted, but it appears in the message
        // only in the haunted case. An unhaunted player shows just "not haunted".
        int intensity = HauntingEngine.getIntensity(target.getUUID());
        boolean haunted = HauntingEngine.isHaunted(target.getUUID());

        String status = target.getName().getString() + ": " +
                (haunted ? "haunted (intensity " + intensity + ")" : "not haunted");

        ctx.getSource().sendSuccess(
                () -> Component.literal(status),
                false
        );
        return 1;
    }

    private static int setIntensity(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int level) {
        // Refuses players who are not haunted, so this command only adjusts an existing haunt and
        // never starts one; /herobrine haunt does that. The 1–10 bound is enforced by the argument
        // parser before this runs.
        if (!HauntingEngine.isHaunted(target.getUUID())) {
            ctx.getSource().sendFailure(
                    Component.literal(target.getName().getString() + " is not being haunted")
            );
            return 0;
        }

        HauntingEngine.setIntensity(target.getUUID(), level);
        ctx.getSource().sendSuccess(
                () -> Component.literal("Set intensity to " + level + " for " +
                        target.getName().getString()),
                true
        );
        return 1;
    }

    private static int vanishHerobrine(CommandContext<CommandSourceStack> ctx) {
        // Checked first so that vanish is called only when a Herobrine exists. Without one, the
        // command fails and nothing is broadcast.
        if (!HerobrineManager.hasActiveHerobrine()) {
            ctx.getSource().sendFailure(Component.literal("No active Herobrine to vanish"));
            return 0;
        }

        HerobrineManager.vanish(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(
                () -> Component.literal("Herobrine vanished"),
                true
        );
        return 1;
    }

    /**
     * A null scenarioId comes from the bare /herobrine nightmare branch. It is passed through to
     * triggerNightmare unchanged and shown as "random" in the success message.
     */
    private static int nightmare(CommandContext<CommandSourceStack> ctx,
                                  String scenarioId, ServerPlayer target) {
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal("No target player found"));
            return 0;
        }

        // A player already in a nightmare is rejected before anything is triggered, so two
        // nightmares are never started on the same player from here.
        if (NightmareManager.isInNightmare(target.getUUID())) {
            ctx.getSource().sendFailure(
                    Component.literal(target.getName().getString() + " is already in a nightmare"));
            return 0;
        }

        boolean success = NightmareManager.triggerNightmare(target, scenarioId);
        if (success) {
            // The label is only for the feedback text. The null id itself still went to
            // triggerNightmare.
            String name = scenarioId != null ? scenarioId : "random";
            ctx.getSource().sendSuccess(
                    () -> Component.literal("Nightmare '" + name + "' triggered for " +
                            target.getName().getString()),
                    true
            );
            return 1;
        } else {
            ctx.getSource().sendFailure(
                    Component.literal("Unknown nightmare scenario: " + scenarioId));
            return 0;
        }
    }

    /**
     * The bare /herobrine wakeup branch may resolve a null target through getExecutingPlayer,
     * hence the guard.
     */
    private static int wakeup(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal("No target player found"));
            return 0;
        }

        // endNightmare is called only for a player NightmareManager reports as in a nightmare.
        // Anyone else gets a failure and no call is made.
        if (!NightmareManager.isInNightmare(target.getUUID())) {
            ctx.getSource().sendFailure(
                    Component.literal(target.getName().getString() + " is not in a nightmare"));
            return 0;
        }

        NightmareManager.endNightmare(target);
        ctx.getSource().sendSuccess(
                () -> Component.literal(target.getName().getString() + " has been awakened"),
                true
        );
        return 1;
    }

    private static int nightmareAll(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal("No target player found"));
            return 0;
        }

        // Uses the same guard as nightmare(). A running nightmare blocks the start of the full
        // sequence.
        if (NightmareManager.isInNightmare(target.getUUID())) {
            ctx.getSource().sendFailure(
                    Component.literal(target.getName().getString() + " is already in a nightmare"));
            return 0;
        }

        boolean success = NightmareManager.triggerAllNightmares(target);
        if (success) {
            // The count in the message is read from getScenarioList() after the sequence starts.
            // If that list has 7 entries, the text reads "Starting all 7 nightmares".
            int total = NightmareManager.getScenarioList().size();
            ctx.getSource().sendSuccess(
                    () -> Component.literal("Starting all " + total + " nightmares in sequence for " +
                            target.getName().getString()),
                    true
            );
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal("Failed to start nightmare sequence"));
            return 0;
        }
    }

    /**
     * Always returns 1 once a target exists. No result comes back from
     * HerobrineShrine.generateShrine, so placement problems cannot be reported here.
     */
    private static int generateShrine(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal("No target player found"));
            return 0;
        }

        ServerLevel world = target.level();
        // Place shrine ~5 blocks in front of the player
        // Taken from the yaw alone so looking up or down does not shorten the 5-block offset,
        // even straight up or down.
        Vec3 horizontal = Vec3.directionFromRotation(0, target.getYRot());
        // With pitch 0 the vector is horizontal with length 1, and yaw 0 gives (0, 0, 1). A player
        // at x 10.5, z 20.5 facing yaw 0 yields bx = 10, bz = 25. The int cast truncates toward
        // zero, so x -3.7 becomes -3.
        int bx = (int) (target.getX() + horizontal.x * 5);
        int bz = (int) (target.getZ() + horizontal.z * 5);
        // Find solid ground
        int by = world.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        net.minecraft.core.BlockPos base = new net.minecraft.core.BlockPos(bx, by, bz);
        // Generation starts from the surface block position computed above. The position is echoed
        // in the feedback via toShortString().
        HerobrineShrine.generateShrine(world, base);
        ctx.getSource().sendSuccess(
                () -> Component.literal("Herobrine shrine generated at " + base.toShortString()),
                true
        );
        return 1;
    }

    private static int configList(CommandContext<CommandSourceStack> ctx) {
        StringBuilder sb = new StringBuilder("Hreturn config:\n");
        // Lists entries in the snapshot map's iteration order, one per line, such as "  someKey =
        // true". An empty snapshot yields only the header and the usage hint.
        HreturnConfig.get().snapshot().forEach((k, v) ->
                sb.append("  ").append(k).append(" = ").append(v).append('\n'));
        sb.append("Use /herobrine config <key> <true|false> to change.");
        String out = sb.toString();
        ctx.getSource().sendSuccess(() -> Component.literal(out), false);
        return 1;
    }

    private static int configGet(CommandContext<CommandSourceStack> ctx, String key) {
        // A null lookup is treated as an unknown key, so free-typed words that are not config keys
        // fail instead of printing null.
        Boolean v = HreturnConfig.get().snapshot().get(key);
        if (v == null) {
            ctx.getSource().sendFailure(Component.literal("Unknown config key: " + key));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal(key + " = " + v), false);
        return 1;
    }

    private static int configSet(CommandContext<CommandSourceStack> ctx, String key, boolean value) {
        // setKey both applies the change and reports whether the key exists. A false return leaves
        // nothing to roll back here, and the failure reuses configGet's wording.
        if (!HreturnConfig.get().setKey(key, value)) {
            ctx.getSource().sendFailure(Component.literal("Unknown config key: " + key));
            return 0;
        }
        // Broadcast is true here, unlike the read-only config views, because the setting changes
        // for the whole server.
        ctx.getSource().sendSuccess(() -> Component.literal("Set " + key + " = " + value), true);
        return 1;
    }

    private static ServerPlayer getExecutingPlayer(CommandContext<CommandSourceStack> ctx) {
        // A command run by a player targets that player.
        if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
            return player;
        }
        // Fall back to first online player
        List<ServerPlayer> players = ctx.getSource().getServer().getPlayerList().getPlayers();
        return players.isEmpty() ? null : players.getFirst();
    }
}
