// Stand-in for Minecraft (net.minecraft.server.packs.resources.PreparableReloadListener), written for this project from the calls the mod makes; not the real code.
package net.minecraft.server.packs.resources;

/** Something that rebuilds its state from the resources when they are (re)loaded. */
public interface PreparableReloadListener {
    /** Runs the whole reload now, on the calling thread (what the server does on start and /reload). */
    void reload(ResourceManager manager);

    default String getName() {
        return getClass().getSimpleName();
    }
}
