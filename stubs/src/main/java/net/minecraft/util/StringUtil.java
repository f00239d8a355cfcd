// Stand-in for Minecraft (net.minecraft.util.StringUtil), written for this project from the calls the mod makes; not the real code.
package net.minecraft.util;

/** String helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    /** Keeps only characters allowed in chat: no section sign, no control characters, no DEL. */
    public static String filterText(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isAllowedChatCharacter(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }
}
