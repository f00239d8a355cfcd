// Stand-in for Minecraft (net.minecraft.network.chat.FormattedText), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.chat;

/** Text that can be shown: here, whatever gives its plain string. */
public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
