/*
 * Reads the target up to the next space. Minecraft parses full selector arguments such as limit,
 * sort and distance, but this stub accepts only a bare name, @a, @p, @s, @e and @e[type=id]. Here
 * @r is refused as unknown, and a UUID is read as a player name.
 */
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Stand-in for Minecraft's EntityArgument: reads a target (a player name, {@code @a}, {@code @p},
 * {@code @s} or {@code @e[type=<id>]}) and finds what it matches when the command runs.
 */
public class EntityArgument implements ArgumentType<EntitySelector> {

    private static final SimpleCommandExceptionType NO_PLAYERS =
            new SimpleCommandExceptionType(Component.literal("No player was found"));
    private static final SimpleCommandExceptionType NO_ENTITIES =
            new SimpleCommandExceptionType(Component.literal("No entity was found"));
    private static final SimpleCommandExceptionType ONLY_PLAYERS = new SimpleCommandExceptionType(
            Component.literal("Only players may be affected by this command, but the provided selector includes entities"));
    private static final SimpleCommandExceptionType NOT_SINGLE = new SimpleCommandExceptionType(
            Component.literal("Only one entity is allowed, but the provided selector allows more than one"));
    private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(
            what -> Component.literal("Unknown selector or entity type: " + what));

    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() { return new EntityArgument(true, false); }
    public static EntityArgument entities() { return new EntityArgument(false, false); }
    public static EntityArgument player() { return new EntityArgument(true, true); }
    public static EntityArgument players() { return new EntityArgument(false, true); }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        EntitySelector selector;
        if (!text.startsWith("@")) {
            selector = new EntitySelector(text, ' ', null);
        } else if (text.length() == 2 && "aps".indexOf(text.charAt(1)) >= 0) {
            selector = new EntitySelector(null, text.charAt(1), null);
        } else if (text.equals("@e")) {
            selector = new EntitySelector(null, 'e', null);
        } else if (text.startsWith("@e[type=") && text.endsWith("]")) {
            EntityType<?> type = EntityType.byId(text.substring(8, text.length() - 1));
            if (type == null) throw reset(reader, start, UNKNOWN.createWithContext(reader, text));
            selector = new EntitySelector(null, 'e', type);
        } else {
            throw reset(reader, start, UNKNOWN.createWithContext(reader, text));
        }
        if (playersOnly && !selector.playersOnly()) throw reset(reader, start, ONLY_PLAYERS.createWithContext(reader));
        // Only @a is refused here for a single target. Minecraft also refuses a bare @e while
        // parsing, but this stub lets it through and leaves getEntity to reject more than one
        // match.
        if (single && selector.kind() == 'a') throw reset(reader, start, NOT_SINGLE.createWithContext(reader));
        return selector;
    }

    private static CommandSyntaxException reset(StringReader reader, int start, CommandSyntaxException e) {
        reader.setCursor(start);
        return e;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Suggests only @a, @p, @s, @e and online player names, while Minecraft also offers @r and
        // selector arguments.
        List<String> names = new ArrayList<>(List.of("@a", "@p", "@s"));
        if (!playersOnly) names.add("@e");
        if (context.getSource() instanceof CommandSourceStack source) {
            for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) names.add(p.getName().getString());
        }
        return SharedSuggestionProvider.suggest(names, builder);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = getPlayers(ctx, name);
        if (found.size() > 1) throw NOT_SINGLE.create();
        return found.getFirst();
    }

    public static List<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
        if (found.isEmpty()) throw NO_PLAYERS.create();
        return found;
    }

    /** The one entity the target matches; {@code @e} is accepted when it matches exactly one. */
    public static Entity getEntity(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = getEntities(ctx, name);
        if (found.size() > 1) throw NOT_SINGLE.create();
        return found.iterator().next();
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<? extends Entity> found = ctx.getArgument(name, EntitySelector.class).findEntities(ctx.getSource());
        if (found.isEmpty()) throw NO_ENTITIES.create();
        return found;
    }
}
