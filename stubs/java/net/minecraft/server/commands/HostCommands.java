/*
 * Registers a reduced set of vanilla-shaped commands with fixed argument forms: positions are
 * plain numbers with no relative ~ or ^ coordinates, and optional arguments and modes (such as
 * setblock's destroy, keep or replace) are missing, where vanilla has them.
 */
package net.minecraft.server.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for the host's own commands (vanilla-shaped, only what the jobs need): tp, setblock,
 * summon, kill, damage, time set, tick sprint, op, deop, list, data get, kick, stop, and two stand-ins
 * for what a game client does: {@code sleep <player>} and {@code chat <player> /<command>}.
 * Commands run in the level of the entity running them, else in the overworld.
 */
public final class HostCommands {

    private static final DynamicCommandExceptionType UNKNOWN_BLOCK =
            new DynamicCommandExceptionType(id -> Component.literal("Unknown block type '" + id + "'"));
    private static final DynamicCommandExceptionType BAD_PROPERTY =
            new DynamicCommandExceptionType(p -> Component.literal("Unknown or invalid block property " + p));
    private static final DynamicCommandExceptionType UNKNOWN_ENTITY =
            new DynamicCommandExceptionType(id -> Component.literal("Can't summon entity '" + id + "'"));

    private HostCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("tp").requires(HostCommands::op)
                .then(Commands.argument("targets", EntityArgument.entities()).then(position(HostCommands::teleport))));
        d.register(Commands.literal("setblock").requires(HostCommands::op)
                .then(blockPos(z -> z.then(Commands.argument("block", new BlockStateArgument()).executes(HostCommands::setBlock)))));
        // Entity ids are read as one unquoted word, so a namespaced id such as minecraft:pig does
        // not parse, and the position is required; vanilla accepts namespaced ids and defaults to
        // the source's position.
        d.register(Commands.literal("summon").requires(HostCommands::op)
                .then(Commands.argument("entity", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(List.of("chicken", "cow", "pig", "sheep", "villager"), b))
                        .then(position(HostCommands::summon))));
        // The targets argument is required here, whereas vanilla kill with no argument kills the
        // source itself.
        d.register(Commands.literal("kill").requires(HostCommands::op)
                .then(Commands.argument("targets", EntityArgument.entities()).executes(HostCommands::kill)));
        d.register(Commands.literal("damage").requires(HostCommands::op)
                .then(Commands.argument("target", EntityArgument.entity())
                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0)).executes(HostCommands::damage))));
        // Only a plain tick count is taken; vanilla also accepts day, noon, night, midnight and
        // values with unit suffixes.
        d.register(Commands.literal("time").requires(HostCommands::op)
                .then(Commands.literal("set").then(Commands.argument("time", IntegerArgumentType.integer(0))
                        .executes(HostCommands::setTime))));
        // Takes a plain tick count, where vanilla also accepts unit suffixes such as 10s.
        d.register(Commands.literal("tick").requires(HostCommands::op)
                .then(Commands.literal("sprint").then(Commands.argument("time", IntegerArgumentType.integer(1))
                        .executes(HostCommands::sprint))));
        d.register(Commands.literal("op").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
                .then(Commands.argument("targets", EntityArgument.players()).executes(c -> setOp(c, 4))));
        d.register(Commands.literal("deop").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
                .then(Commands.argument("targets", EntityArgument.players()).executes(c -> setOp(c, 0))));
        d.register(Commands.literal("list").executes(HostCommands::list));
        d.register(Commands.literal("data").requires(HostCommands::op)
                .then(Commands.literal("get")
                        .then(Commands.literal("entity").then(Commands.argument("target", EntityArgument.entity())
                                .executes(HostCommands::dataEntity)))
                        .then(Commands.literal("block").then(blockPos(z -> z.executes(HostCommands::dataBlock))))));
        // There is no reason argument, unlike vanilla kick.
        d.register(Commands.literal("kick").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
                .then(Commands.argument("targets", EntityArgument.players()).executes(HostCommands::kick)));
        d.register(Commands.literal("stop").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_OWNER))
                .executes(HostCommands::stop));
        d.register(Commands.literal("sleep").requires(HostCommands::op)
                .then(Commands.argument("player", EntityArgument.player()).executes(HostCommands::sleep)));
        d.register(Commands.literal("chat").requires(HostCommands::op)
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("message", StringArgumentType.greedyString()).executes(HostCommands::chat))));
    }

    private static boolean op(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /** {@code <x> <y> <z>} as decimals, then the command. */
    private static RequiredArgumentBuilder<CommandSourceStack, Double> position(Command<CommandSourceStack> command) {
        return Commands.argument("x", DoubleArgumentType.doubleArg())
                .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                        .then(Commands.argument("z", DoubleArgumentType.doubleArg()).executes(command)));
    }

    /** {@code <x> <y> <z>} as whole block coordinates, {@code atZ} adding what follows the z. */
    private static RequiredArgumentBuilder<CommandSourceStack, Integer> blockPos(
            UnaryOperator<RequiredArgumentBuilder<CommandSourceStack, Integer>> atZ) {
        return Commands.argument("x", IntegerArgumentType.integer())
                .then(Commands.argument("y", IntegerArgumentType.integer())
                        .then(atZ.apply(Commands.argument("z", IntegerArgumentType.integer()))));
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> c) {
        return new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"),
                IntegerArgumentType.getInteger(c, "z"));
    }

    private static ServerLevel level(CommandSourceStack source) {
        return source.getEntity() != null ? (ServerLevel) source.getEntity().level() : source.getServer().overworld();
    }

    private static int reply(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    // ── World commands ───────────────────────────────────

    private static int teleport(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<? extends Entity> targets = EntityArgument.getEntities(c, "targets");
        double x = DoubleArgumentType.getDouble(c, "x"), y = DoubleArgumentType.getDouble(c, "y"), z = DoubleArgumentType.getDouble(c, "z");
        for (Entity e : targets) e.teleportTo(x, y, z);
        return reply(c, "Teleported " + names(targets) + " to " + x + ", " + y + ", " + z);
    }

    private static int setBlock(CommandContext<CommandSourceStack> c) {
        BlockPos pos = pos(c);
        if (!level(c.getSource()).setBlock(pos, c.getArgument("block", BlockState.class), Block.UPDATE_ALL)) {
            c.getSource().sendFailure(Component.literal("Could not set the block"));
            return 0;
        }
        return reply(c, "Changed the block at " + pos.toShortString());
    }

    private static int summon(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, "entity");
        EntityType<?> type = EntityType.byId(id);
        Entity entity = type == null ? null : type.create(level(c.getSource()), EntitySpawnReason.COMMAND);
        // Only mobs can be summoned here; vanilla also summons other entities, such as boats or
        // dropped items.
        if (!(entity instanceof Mob)) throw UNKNOWN_ENTITY.create(id);
        entity.snapTo(DoubleArgumentType.getDouble(c, "x"), DoubleArgumentType.getDouble(c, "y"),
                DoubleArgumentType.getDouble(c, "z"), 0, 0);
        level(c.getSource()).addFreshEntity(entity);
        return reply(c, "Summoned new " + type.getDescription());
    }

    private static int kill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<? extends Entity> targets = EntityArgument.getEntities(c, "targets");
        for (Entity e : new ArrayList<>(targets)) e.kill((ServerLevel) e.level());
        return reply(c, "Killed " + names(targets));
    }

    private static int damage(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Entity target = EntityArgument.getEntity(c, "target");
        float amount = (float) DoubleArgumentType.getDouble(c, "amount");
        ServerLevel level = (ServerLevel) target.level();
        if (!target.hurtServer(level, level.damageSources().generic(), amount)) {
            c.getSource().sendFailure(Component.literal("Target either cannot take damage or was not hurt"));
            return 0;
        }
        return reply(c, "Applied " + amount + " damage to " + target.getName().getString());
    }

    private static int setTime(CommandContext<CommandSourceStack> c) {
        int time = IntegerArgumentType.getInteger(c, "time");
        for (ServerLevel level : c.getSource().getServer().getAllLevels()) level.setDayTime(time);
        return reply(c, "Set the time to " + time);
    }

    private static int sprint(CommandContext<CommandSourceStack> c) {
        int ticks = IntegerArgumentType.getInteger(c, "time");
        // All the ticks run at once inside this command, before it replies, whereas vanilla
        // sprints them over real time while the server keeps handling other work.
        for (int i = 0; i < ticks; i++) c.getSource().getServer().tickServer();
        return reply(c, "Sprinted " + ticks + " ticks");
    }

    // ── Players ──────────────────────────────────────────

    private static int setOp(CommandContext<CommandSourceStack> c, int level) throws CommandSyntaxException {
        List<ServerPlayer> players = EntityArgument.getPlayers(c, "targets");
        for (ServerPlayer p : players) p.setPermissionLevel(level);
        return reply(c, "Made " + names(players) + (level > 0 ? " a server operator" : " no longer a server operator"));
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        List<ServerPlayer> players = c.getSource().getServer().getPlayerList().getPlayers();
        // The maximum of 20 is fixed text here, while vanilla reports the configured player limit.
        return reply(c, "There are " + players.size() + " of a max of 20 players online: " + names(players));
    }

    private static int kick(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        List<ServerPlayer> players = EntityArgument.getPlayers(c, "targets");
        for (ServerPlayer p : players) c.getSource().getServer().getPlayerList().remove(p);
        return reply(c, "Kicked " + names(players));
    }

    private static int sleep(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "player");
        player.startSleeping(player.blockPosition());
        return reply(c, player.getName().getString() + " lies down in a bed at " + player.blockPosition().toShortString());
    }

    private static int chat(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "player");
        String message = StringArgumentType.getString(c, "message");
        MinecraftServer server = c.getSource().getServer();
        server.sendToConsole("<" + player.getName().getString() + "> " + message);
        if (!message.startsWith("/")) return 1;
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), message);
    }

    // ── Data ─────────────────────────────────────────────

    private static int dataEntity(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Replies with the entity's describe() text, not the NBT data and optional path that
        // vanilla data get prints.
        return reply(c, EntityArgument.getEntity(c, "target").describe());
    }

    private static int dataBlock(CommandContext<CommandSourceStack> c) {
        BlockPos pos = pos(c);
        ServerLevel level = level(c.getSource());
        BlockEntity be = level.getBlockEntity(pos);
        return reply(c, pos.toShortString() + " in " + level.dimension().location() + ": " + level.getBlockState(pos)
                + (be == null ? "" : " {" + be.describe() + "}"));
    }

    private static int stop(CommandContext<CommandSourceStack> c) {
        c.getSource().getServer().halt();
        return reply(c, "Stopping the server");
    }

    private static String names(Collection<? extends Entity> entities) {
        return entities.stream().map(e -> e.getName().getString()).collect(Collectors.joining(", "));
    }

    /** Reads {@code <id>[<property>=<value>,...]}, as vanilla's block state argument does. */
    private static final class BlockStateArgument implements ArgumentType<BlockState> {

        /**
         * Block tags and trailing NBT in braces are not read here, while vanilla's block state
         * argument accepts both.
         */
        @Override
        public BlockState parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ' && reader.peek() != '[') reader.skip();
            String id = reader.getString().substring(start, reader.getCursor());
            Block block = Block.byId(id);
            if (block == null) {
                reader.setCursor(start);
                throw UNKNOWN_BLOCK.createWithContext(reader, id);
            }
            BlockState state = block.defaultBlockState();
            if (reader.canRead() && reader.peek() == '[') {
                int open = reader.getCursor();
                while (reader.canRead() && reader.peek() != ']') reader.skip();
                if (!reader.canRead()) throw BAD_PROPERTY.createWithContext(reader, "(missing ']')");
                reader.skip();
                String body = reader.getString().substring(open + 1, reader.getCursor() - 1);
                for (String pair : body.isEmpty() ? new String[0] : body.split(",")) {
                    state = with(state, pair.trim(), reader);
                }
            }
            return state;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static BlockState with(BlockState state, String pair, StringReader reader) throws CommandSyntaxException {
            String[] kv = pair.split("=", 2);
            for (Property property : state.getBlock().getProperties()) {
                if (kv.length == 2 && property.getName().equals(kv[0]) && property.getValue(kv[1]).isPresent()) {
                    return state.setValue(property, (Comparable) property.getValue(kv[1]).get());
                }
            }
            throw BAD_PROPERTY.createWithContext(reader, pair);
        }

        @Override
        public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
            // Suggests only block ids, while vanilla also suggests property names and values once
            // the bracket is open.
            return SharedSuggestionProvider.suggest(Block.ids(), builder);
        }
    }
}
