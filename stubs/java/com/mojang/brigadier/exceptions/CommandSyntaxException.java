package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * Stand-in for Brigadier's CommandSyntaxException: a command error, optionally tied to a position
 * in the input. With a position, {@link #getMessage()} reads
 * {@code "<message> at position <cursor>: <input up to cursor><--[HERE]"}.
 */
public class CommandSyntaxException extends Exception {

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString()
                : message.getString() + " at position " + cursor + ": " + context;
    }


    /** The whole input, or null when the error has no position. */
    public String getInput() { return input; }

    /** The position of the error in the input, or -1 when it has none. */
    public int getCursor() { return cursor; }

    /** The input up to the error followed by {@code <--[HERE]}, or null without a position. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        return input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
