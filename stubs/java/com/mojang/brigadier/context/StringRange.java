package com.mojang.brigadier.context;

/**
 * Stand-in for Brigadier's StringRange: a span [start, end) of the input.
 */
public record StringRange(int start, int end) {

    public static StringRange between(int start, int end) { return new StringRange(start, end); }
    public int getStart() { return start; }
    public int getEnd() { return end; }
}
