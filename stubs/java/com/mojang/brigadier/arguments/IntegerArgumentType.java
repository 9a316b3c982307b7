package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Stand-in for Brigadier's IntegerArgumentType: a whole number within inclusive bounds.
 */
public class IntegerArgumentType implements ArgumentType<Integer> {

    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    /** Fails with "Integer must not be less than MIN, found X" or "... more than MAX ...". */
    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        return inBounds(reader, start, "Integer", reader.readInt(), minimum, maximum);
    }

    /**
     * The number read, unless it lies outside [minimum, maximum]: then fails at the number's start
     * with "KIND must not be less than MIN, found X" or "KIND must not be more than MAX, found X".
     */
    static <T extends Comparable<T>> T inBounds(StringReader reader, int start, String kind, T value, T minimum,
                                                 T maximum) throws CommandSyntaxException {
        if (value.compareTo(minimum) >= 0 && value.compareTo(maximum) <= 0) return value;
        reader.setCursor(start);
        String message = value.compareTo(minimum) < 0 ? kind + " must not be less than " + minimum + ", found " + value
                : kind + " must not be more than " + maximum + ", found " + value;
        throw new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }
}
