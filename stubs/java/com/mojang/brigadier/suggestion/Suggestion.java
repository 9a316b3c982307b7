package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/**
 * Stand-in for Brigadier's Suggestion: a text to put in place of the input's range.
 */
public class Suggestion {

    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    /** The part of the input the text replaces (from the start of the word being completed). */
    public StringRange getRange() { return range; }

    public String getText() { return text; }

    /** The text alone. */
    @Override
    public String toString() { return text; }
}
