// Stand-in for Minecraft (net.minecraft.network.chat.CommonComponents), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.chat;

/** Components shared by many screens (the game's own lang file is not here, so they carry English fallbacks). */
public final class CommonComponents {
    public static final Component EMPTY = Component.empty();
    public static final Component GUI_DONE = Component.translatableWithFallback("gui.done", "Done");

    private CommonComponents() {
    }
}
