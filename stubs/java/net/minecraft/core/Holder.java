package net.minecraft.core;

/**
 * Stand-in for Minecraft's Holder: a reference to a registered value.
 */
public interface Holder<T> {

    T value();

    /** A holder that simply wraps its value. */
    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
