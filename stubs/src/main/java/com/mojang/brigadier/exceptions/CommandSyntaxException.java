package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's CommandSyntaxException: a command line could not be parsed or run. */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandSyntaxException(String message) {
        super(message);
    }

    /**
     * Message only; Brigadier appends the input position.
     */
    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
