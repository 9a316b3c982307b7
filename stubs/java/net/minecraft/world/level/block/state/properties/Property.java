package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/**
 * Stand-in for Minecraft's block state Property: a named property with a fixed list of values.
 */
public abstract class Property<T extends Comparable<T>> {

    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }

    public List<T> getPossibleValues() { return values; }

    /** The text form of a value, as written in {@code block[name=value]}. */
    public String getName(T value) { return value.toString().toLowerCase(); }

    /** Reads a value from its text form. */
    public Optional<T> getValue(String text) {
        return values.stream().filter(v -> getName(v).equals(text)).findFirst();
    }

    @Override
    public String toString() { return name; }
}
