package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Brigadier's DoubleArgumentType: a double within inclusive bounds.
 */
public class DoubleArgumentType implements ArgumentType<Double> {

    /**
     * Brigadier's class exposes the bounds through getMinimum and getMaximum; this stub has no
     * such getters.
     */
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() { return doubleArg(-Double.MAX_VALUE); }
    public static DoubleArgumentType doubleArg(double min) { return doubleArg(min, Double.MAX_VALUE); }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    /** Fails with "Double must not be less than MIN, found X" or "... more than MAX ...". */
    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        return IntegerArgumentType.inBounds(reader, start, "Double", reader.readDouble(), minimum, maximum);
    }
}
