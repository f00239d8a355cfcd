// Stand-in for Minecraft (net.minecraft.Util), written for this project from the calls the mod makes; not the real code.
package net.minecraft;

/** Small helpers. */
public final class Util {
    private Util() {
    }

    /** A monotonic clock in milliseconds. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
