package com.mojang.brigadier;

/**
 * Stand-in for Brigadier's ImmutableStringReader: a read-only view of a string and a cursor in it.
 */
public interface ImmutableStringReader {

    String getString();

    int getCursor();

    /** The text from the cursor to the end. */
    String getRemaining();

    /** Whether {@code length} more characters are left to read. */
    boolean canRead(int length);

    boolean canRead();

    /** The character at the cursor, without moving it. */
    char peek();
}
