package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Brigadier's Command: the code a command node runs once its input has been parsed.
 */
@FunctionalInterface
public interface Command<S> {

    /** The usual result of a command that succeeded once. */
    int SINGLE_SUCCESS = 1;

    /** Runs the command and returns its result count (0 usually means it failed). */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
