package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Brigadier's StringArgumentType: one unquoted word, a quoted-or-word string, or the
 * rest of the input.
 */
public class StringArgumentType implements ArgumentType<String> {

    /** How much of the input the argument takes. */
    private enum Kind { WORD, QUOTABLE, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) { this.kind = kind; }

    /** One word of letters, digits and {@code _ - . +}. */
    public static StringArgumentType word() { return new StringArgumentType(Kind.WORD); }

    /** A string in quotes (which may hold spaces) or one word. */
    public static StringArgumentType string() { return new StringArgumentType(Kind.QUOTABLE); }

    /** Everything left in the input, spaces included. */
    public static StringArgumentType greedyString() { return new StringArgumentType(Kind.GREEDY); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return switch (kind) {
            case WORD -> reader.readUnquotedString();
            case QUOTABLE -> reader.readString();
            case GREEDY -> {
                String text = reader.getRemaining();
                reader.setCursor(reader.getString().length());
                yield text;
            }
        };
    }
}
