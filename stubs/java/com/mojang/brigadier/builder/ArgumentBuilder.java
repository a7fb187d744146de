// Stand-in for Brigadier's literal and argument builders (host): each builder is also the node it builds.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;

public class ArgumentBuilder<S> {
    private final String name;
    private final StringArgumentType type; // null for a literal
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private SuggestionProvider<S> suggestions;
    public Command<S> command;

    private ArgumentBuilder(String name, StringArgumentType type) { this.name = name; this.type = type; }

    public static <S> ArgumentBuilder<S> literal(String name) { return new ArgumentBuilder<>(name, null); }

    public static <S> ArgumentBuilder<S> argument(String name, StringArgumentType type) { return new ArgumentBuilder<>(name, type); }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) { children.add(child); return this; }

    public ArgumentBuilder<S> executes(Command<S> command) { this.command = command; return this; }

    public ArgumentBuilder<S> suggests(SuggestionProvider<S> provider) { suggestions = provider; return this; }

    /** The child that takes this word (an argument keeps it in the context), or null */
    public ArgumentBuilder<S> child(String word, CommandContext<S> context) {
        for (ArgumentBuilder<S> child : children) {
            if (child.type != null) context.arguments.put(child.name, word);
            // An argument child takes any word and wins over literals listed after it; Brigadier
            // picks a matching literal first.
            if (child.type != null || child.name.equals(word)) return child;
        }
        return null;
    }

    /** What the children offer for a partial word */
    public List<String> suggest(String partial, CommandContext<S> context) {
        List<String> result = new ArrayList<>();
        for (ArgumentBuilder<S> child : children) {
            // Literals match case-sensitively here; Brigadier compares them lowercased.
            if (child.type == null && child.name.startsWith(partial)) result.add(child.name);
            else if (child.suggestions != null) result.addAll(child.suggestions.getSuggestions(context, new SuggestionsBuilder()).join());
        }
        return result;
    }
}
