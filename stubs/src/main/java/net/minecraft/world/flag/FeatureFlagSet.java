// Stand-in for Minecraft (net.minecraft.world.flag.FeatureFlagSet), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.flag;

import java.util.Set;

/** A set of enabled feature names. */
public record FeatureFlagSet(Set<String> flags) {
    public static FeatureFlagSet of(String... names) {
        return new FeatureFlagSet(Set.of(names));
    }

    public boolean contains(String name) {
        return flags.contains(name);
    }
}
