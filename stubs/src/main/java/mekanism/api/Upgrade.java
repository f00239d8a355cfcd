// Stand-in for Mekanism (mekanism.api.Upgrade), written for this project from the calls the mod makes; not the real code.
package mekanism.api;

import java.util.Locale;

/** Machine upgrade kinds with the most of each a machine can hold. */
public enum Upgrade {
    SPEED(8), ENERGY(8), FILTER(1), CHEMICAL(8), MUFFLING(4), ANCHOR(1), STONE_GENERATOR(1);

    private final int max;

    Upgrade(int max) {
        this.max = max;
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public int getMax() {
        return max;
    }

    public String getTranslationKey() {
        return "upgrade.mekanism." + getSerializedName();
    }
}
