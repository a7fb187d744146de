// Stand-in for Brigadier's CommandDispatcher (host): parses typed commands, runs them, and completes them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = ArgumentBuilder.literal("");

    public void register(ArgumentBuilder<S> command) { root.then(command); }

    /** Runs a command typed without its slash; fails with IllegalArgumentException when it does not parse */
    public int execute(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S> node = root;
        for (String word : words(input)) {
            node = node.child(word, context);
            // Parse errors throw IllegalArgumentException in this stub, where Brigadier throws
            // CommandSyntaxException.
            if (node == null) throw new IllegalArgumentException("Unknown or incorrect command: " + input);
        }
        if (node.command == null) throw new IllegalArgumentException("Incomplete command: " + input);
        return node.command.run(context);
    }

    /** What Tab offers for the last, partial word of a command typed without its slash */
    public List<String> getCompletionSuggestions(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        List<String> words = words(input);
        if (input.isEmpty() || input.endsWith(" ")) words.add("");
        ArgumentBuilder<S> node = root;
        for (String word : words.subList(0, words.size() - 1)) {
            node = node.child(word, context);
            if (node == null) return List.of();
        }
        return node.suggest(words.get(words.size() - 1), context);
    }

    /** Splits the input at spaces; a word in double or single quotes may hold spaces, and \ escapes a quote */
    private static List<String> words(String input) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == ' ') continue;
            StringBuilder word = new StringBuilder();
            if (c == '"' || c == '\'') {
                for (i++; i < input.length() && input.charAt(i) != c; i++) {
                    // Any character after a backslash is kept as is here; Brigadier allows only an
                    // escaped closing quote or backslash.
                    if (input.charAt(i) == '\\' && i + 1 < input.length()) i++;
                    word.append(input.charAt(i));
                }
                if (i >= input.length()) throw new IllegalArgumentException("Unclosed quoted string");
            } else {
                for (; i < input.length() && input.charAt(i) != ' '; i++) word.append(input.charAt(i));
            }
            words.add(word.toString());
        }
        return words;
    }
}
