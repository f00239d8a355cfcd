// Stand-in for Minecraft (net.minecraft.world.flag.FeatureFlags), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.of("vanilla");

    private FeatureFlags() {
    }
}
