package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Stand-in for Brigadier's SuggestionsBuilder: collects suggestions for the word being typed. */
public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> suggestions = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        suggestions.add(text);
        return this;
    }

    /** Completes with the suggestions that start with the remaining text. */
    public CompletableFuture<Suggestions> buildFuture() {
        List<String> matching = new ArrayList<>();
        for (String text : suggestions) {
            if (text.startsWith(remaining)) {
                matching.add(text);
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(matching));
    }
}
