// Stand-in for Brigadier's SuggestionsBuilder (host): collects suggestions.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder suggest(String text) { result.add(text); return this; }

    /**
     * Yields the raw list; Brigadier's builder yields a Suggestions object.
     */
    public CompletableFuture<List<String>> buildFuture() { return CompletableFuture.completedFuture(result); }
}
