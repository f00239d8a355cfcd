// Stand-in for Minecraft (net.minecraft.client.Options), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client;

/** Client options the mod reads. */
public final class Options {
    public boolean hideGui;
}
