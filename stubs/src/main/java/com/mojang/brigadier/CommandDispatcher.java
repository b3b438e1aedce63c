// Stand-in for Brigadier's CommandDispatcher (see the class comment).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Brigadier's CommandDispatcher: holds the command tree and runs
 * space-separated command lines (without the leading slash) against it.
 */
public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    private final CommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    /** Adds a literal command; a literal with an existing name is merged into it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses and runs the given line, returning the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(input.isEmpty() ? List.of() : Arrays.asList(input.split(" ", -1)),
                source, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Returns completions for the last (possibly empty) word of the input. */
    public List<String> getSuggestions(String input, S source) {
        List<String> words = Arrays.asList(input.split(" ", -1));
        String last = words.get(words.size() - 1);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(words.subList(0, words.size() - 1), source, arguments);
        List<String> result = new ArrayList<>();
        if (node == null) {
            return result;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode && child.getName().startsWith(last)) {
                result.add(child.getName());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument
                    && argument.getCustomSuggestions() != null) {
                try {
                    result.addAll(argument.getCustomSuggestions()
                            .getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(last))
                            .join().getList());
                } catch (CommandSyntaxException e) {
                    // no suggestions from this argument
                }
            }
        }
        return result;
    }

    /** Follows the words from the root; returns null if some word matches no node. */
    private CommandNode<S> walk(List<String> words, S source, Map<String, Object> arguments) {
        CommandNode<S> node = root;
        for (String word : words) {
            node = match(node, word, source, arguments);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /** Picks the child accepting the word: literals first, then arguments. */
    private CommandNode<S> match(CommandNode<S> parent, String word, S source, Map<String, Object> arguments) {
        for (CommandNode<S> child : parent.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(source)) {
                return child;
            }
        }
        for (CommandNode<S> child : parent.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                try {
                    arguments.put(child.getName(), argument.getType().parse(word));
                    return child;
                } catch (CommandSyntaxException e) {
                    // try the next argument node
                }
            }
        }
        return null;
    }
}
