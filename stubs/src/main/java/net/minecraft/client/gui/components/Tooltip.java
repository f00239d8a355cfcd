// Stand-in for Minecraft (net.minecraft.client.gui.components.Tooltip), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text a widget shows on hover. */
public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public Component getMessage() { return message; }
}
