package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Stand-in for Minecraft's EntitySelector: a parsed target, either a player name or one of
 * {@code @a}, {@code @p}, {@code @s}, {@code @e[type=<id>]}.
 *
 * @param playerName the name, when the target is a plain name
 * @param kind       the selector letter, when the target is a selector
 * @param type       the {@code type=} filter of {@code @e}, or null
 */
public record EntitySelector(String playerName, char kind, EntityType<?> type) {

    /** Whether the selector can only ever match players. */
    public boolean playersOnly() {
        return playerName != null || kind != 'e' || type == EntityType.PLAYER;
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        if (playerName != null) {
            ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(playerName);
            return p == null ? List.of() : List.of(p);
        }
        return switch (kind) {
            case 'a' -> new ArrayList<>(online);
            case 's' -> source.getEntity() == null ? List.of() : List.of(source.getEntity());
            case 'p' -> online.stream()
                    .min(Comparator.comparingDouble(p -> source.getEntity() == null ? 0 : p.distanceToSqr(source.getEntity())))
                    .map(List::of).orElse(List.of());
            default -> {
                List<Entity> found = new ArrayList<>();
                for (ServerLevel level : source.getServer().getAllLevels()) {
                    for (Entity e : level.getAllEntities()) {
                        if (type == null || e.getType() == type) found.add(e);
                    }
                }
                yield found;
            }
        };
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : findEntities(source)) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }
}
