/*
 * Sorts and drops repeated texts in the constructor itself, unlike Brigadier, whose constructor
 * keeps its list as given.
 */
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

/**
 * Stand-in for Brigadier's Suggestions: the completions for one input, sorted alphabetically by
 * text (ignoring case first) with duplicate texts dropped.
 */
public class Suggestions {

    private static final Suggestions EMPTY = new Suggestions(StringRange.between(0, 0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        Map<String, Suggestion> byText =
                new TreeMap<>(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
        for (Suggestion suggestion : suggestions) {
            byText.putIfAbsent(suggestion.getText(), suggestion);
        }
        this.range = range;
        this.suggestions = List.copyOf(byText.values());
    }

    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }
    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    /** All the suggestions of {@code input} together, covering the union of their ranges. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        List<Suggestion> all = new ArrayList<>();
        int start = Integer.MAX_VALUE, end = Integer.MIN_VALUE;
        for (Suggestions suggestions : input) {
            for (Suggestion suggestion : suggestions.getList()) {
                all.add(suggestion);
                start = Math.min(start, suggestion.getRange().getStart());
                end = Math.max(end, suggestion.getRange().getEnd());
            }
        }
        // Ignores command: unlike Brigadier, suggestions keep their own ranges and are not widened
        // to the merged one.
        return all.isEmpty() ? EMPTY : new Suggestions(StringRange.between(start, end), all);
    }

    @Override
    public String toString() { return suggestions.toString(); }
}
