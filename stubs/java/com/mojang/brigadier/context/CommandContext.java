package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.Map;

/**
 * Stand-in for Brigadier's CommandContext: what a command or suggestion provider sees: the
 * source, the input and the arguments parsed by name.
 */
public class CommandContext<S> {

    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;

    CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }

    /**
     * The parsed value of the named argument ({@code int.class} and the like accept their boxes).
     *
     * @throws IllegalArgumentException if there is no such argument or it has another type
     */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object result = argument.getResult();
        if (!MethodType.methodType(clazz).wrap().returnType().isInstance(result)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + result.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) result;
    }
}
