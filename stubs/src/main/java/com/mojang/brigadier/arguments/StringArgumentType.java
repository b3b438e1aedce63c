package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier's StringArgumentType: only the single-word variant. */
public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** Accepts a non-empty word of letters, digits and _ - . + (like an unquoted Brigadier string). */
    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (word.isEmpty() || !word.matches("[0-9A-Za-z_\\-.+]+")) {
            throw new CommandSyntaxException("Expected word but found '" + word + "'");
        }
        return word;
    }
}
