package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

/**
 * Stand-in for Brigadier's SimpleCommandExceptionType: an error with a fixed message.
 */
public class SimpleCommandExceptionType implements CommandExceptionType {

    private final Message message;

    public SimpleCommandExceptionType(Message message) { this.message = message; }

    /** An exception without position context. */
    public CommandSyntaxException create() { return new CommandSyntaxException(this, message); }

    /** An exception pointing at the reader's string and cursor. */
    public CommandSyntaxException createWithContext(ImmutableStringReader reader) {
        return new CommandSyntaxException(this, message, reader.getString(), reader.getCursor());
    }

    @Override
    public String toString() { return message.getString(); }
}
