package net.minecraft.world.item.component;

import java.util.Optional;
import java.util.UUID;

/**
 * Stand-in for Minecraft's ResolvableProfile: a player profile (skin owner) known by id or name.
 * Nothing resolves it here: a profile made from a UUID carries no name.
 */
public record ResolvableProfile(Optional<String> name, Optional<UUID> id) {

    public static ResolvableProfile createUnresolved(UUID id) {
        return new ResolvableProfile(Optional.empty(), Optional.of(id));
    }

    public static ResolvableProfile createUnresolved(String name) {
        return new ResolvableProfile(Optional.of(name), Optional.empty());
    }
}
