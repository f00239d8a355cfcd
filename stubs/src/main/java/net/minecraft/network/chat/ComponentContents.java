// Stand-in for Minecraft (net.minecraft.network.chat.ComponentContents), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.chat;

/** What a component shows before its siblings: literal text or a translation. */
public interface ComponentContents {
    /** The text shown, with translations and arguments resolved. */
    String resolve();
}
