// Stand-in for NeoForge (Dist), written for this project from the calls the mod makes; not the real code.
package net.neoforged.api.distmarker;

/** The physical side a piece of code runs on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}
