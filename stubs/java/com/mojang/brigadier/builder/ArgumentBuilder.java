package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * Stand-in for Brigadier's ArgumentBuilder: the fluent builder of a command node and the subtree
 * below it. {@link #then} builds its argument at once, so it must be complete when passed.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    /** This builder as its own type, for chaining. */
    protected abstract T getThis();

    /** Adds a child node built from {@code argument}. */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.addChild(argument.build());
        return getThis();
    }

    /** Adds an already built child node. */
    public T then(CommandNode<S> argument) {
        arguments.addChild(argument);
        return getThis();
    }

    /** The child nodes added so far. */
    public Collection<CommandNode<S>> getArguments() { return arguments.getChildren(); }

    /** Sets the command run when the input ends at this node. */
    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() { return command; }

    /** Sets the test a source must pass for this node (and everything below it) to exist for it. */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Predicate<S> getRequirement() { return requirement; }

    public abstract CommandNode<S> build();
}
