// Stand-in for Minecraft (net.minecraft.network.chat.contents.PlainTextContents), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Literal text. */
public interface PlainTextContents extends ComponentContents {
    PlainTextContents EMPTY = new LiteralContents("");

    String text();

    static PlainTextContents create(String text) {
        return text.isEmpty() ? EMPTY : new LiteralContents(text);
    }

    /** Literal text contents. */
    record LiteralContents(String text) implements PlainTextContents {
        @Override
        public String resolve() {
            return text;
        }

        @Override
        public String toString() {
            return "literal{" + text + "}";
        }
    }
}
