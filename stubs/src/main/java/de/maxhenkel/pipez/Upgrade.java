// Stand-in for Pipez (de.maxhenkel.pipez.Upgrade), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez;

/**
 * Pipe upgrade tiers, lowest first. Here redstone mode can be changed from BASIC up, distribution
 * from IMPROVED up and filters from ADVANCED up; no upgrade (null) allows none of them.
 */
public enum Upgrade {
    BASIC, IMPROVED, ADVANCED, ULTIMATE, INFINITY;

    public static boolean canChangeRedstoneMode(Upgrade upgrade) {
        return upgrade != null;
    }

    public static boolean canChangeDistributionMode(Upgrade upgrade) {
        return upgrade != null && upgrade.ordinal() >= IMPROVED.ordinal();
    }

    public static boolean canChangeFilter(Upgrade upgrade) {
        return upgrade != null && upgrade.ordinal() >= ADVANCED.ordinal();
    }
}
