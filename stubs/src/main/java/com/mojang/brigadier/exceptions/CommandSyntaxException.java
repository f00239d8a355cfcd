// Stand-in for Brigadier (com.mojang.brigadier.exceptions.CommandSyntaxException), written for this project from the calls the mod makes; not the real code.
package com.mojang.brigadier.exceptions;

/** A parse error; the message ends with the position in the input where it happened. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message + " at position " + cursor + ": "
                + input.substring(Math.max(0, cursor - 10), Math.min(input.length(), cursor + 10)));
    }
}
