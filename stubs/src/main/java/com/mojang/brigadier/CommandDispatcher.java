// Stand-in for the game (Brigadier, as Minecraft ships it): not the real library, only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** Runs a command line word by word down the registered trees; a literal wins over an argument. */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Unlike Brigadier, which merges a registered literal into one root node and returns that
     * node, the stub keeps each builder as given, so two registrations of one name stay separate
     * and the first one wins.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        Collection<ArgumentBuilder<S, ?>> candidates = roots;
        ArgumentBuilder<S, ?> node = null;
        int cursor = 0;
        for (String word : input.split(" ", -1)) {
            ArgumentBuilder<S, ?> next = match(candidates, word, context);
            if (next == null) {
                throw error(node == null ? "Unknown command" : "Incorrect argument for command", input, cursor);
            }
            node = next;
            candidates = node.getArguments();
            cursor += word.length() + 1;
        }
        if (node.getCommand() == null) {
            throw error("Unknown command", input, input.length());
        }
        return node.getCommand().run(context);
    }

    /** The stand-in's form of completion: the suggestions for the last, partly typed word. */
    @SuppressWarnings("unchecked")
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        int start = input.lastIndexOf(' ') + 1;
        Collection<ArgumentBuilder<S, ?>> candidates = roots;
        for (String word : start == 0 ? new String[0] : input.substring(0, start - 1).split(" ", -1)) {
            ArgumentBuilder<S, ?> node = match(candidates, word, context);
            if (node == null) {
                return List.of();
            }
            candidates = node.getArguments();
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (ArgumentBuilder<S, ?> candidate : candidates) {
            if (candidate instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(literal.getLiteral());
                }
            } else if (candidate instanceof RequiredArgumentBuilder<?, ?>) {
                SuggestionProvider<S> provider = ((RequiredArgumentBuilder<S, ?>) candidate).getSuggestionsProvider();
                if (provider != null) {
                    provider.getSuggestions(context, builder);
                }
            }
        }
        return builder.buildFuture().join().getList();
    }

    private ArgumentBuilder<S, ?> match(Collection<ArgumentBuilder<S, ?>> candidates, String word,
                                        CommandContext<S> context) {
        for (ArgumentBuilder<S, ?> candidate : candidates) {
            if (candidate instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                return candidate;
            }
        }
        // Brigadier parses the word with every argument child and keeps the best result; the stub
        // takes the first argument, in registration order, whose type parses it.
        for (ArgumentBuilder<S, ?> candidate : candidates) {
            if (candidate instanceof RequiredArgumentBuilder<?, ?> argument) {
                try {
                    context.putArgument(argument.getName(), argument.getType().parse(word));
                    return candidate;
                } catch (CommandSyntaxException notThisOne) {
                    // the next argument may take the word
                }
            }
        }
        return null;
    }

    /** The message names the position and shows up to ten characters before it. */
    private static CommandSyntaxException error(String message, String input, int cursor) {
        String before = (cursor > 10 ? "..." : "") + input.substring(Math.max(0, cursor - 10), cursor);
        return new CommandSyntaxException(message + " at position " + cursor + ": " + before + "<--[HERE]");
    }
}
