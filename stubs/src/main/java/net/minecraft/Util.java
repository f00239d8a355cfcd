// Stand-in for Minecraft (net.minecraft.Util), written for this project from the calls the mod makes; not the real code.
package net.minecraft;

import java.util.function.LongSupplier;

/** Small helpers. */
public final class Util {
    private Util() {
    }

    /** The monotonic clock in nanoseconds behind getMillis; a host or test may replace it. */
    public static LongSupplier timeSource = System::nanoTime;

    public static long getMillis() {
        return timeSource.getAsLong() / 1_000_000L;
    }
}
