// Stand-in for Functional Storage (ConfigurationToolItem), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.item;

import net.minecraft.world.item.Item;

/** The drawer configuration tool; the mod uses its list of drawer options. */
public class ConfigurationToolItem extends Item {
    public ConfigurationToolItem(Properties properties) {
        super(properties);
    }

    /** A drawer option: three on/off toggles and the fill indicator mode (0 to getMax()). */
    public enum ConfigurationAction {
        TOGGLE_NUMBERS(1), TOGGLE_RENDER(1), TOGGLE_UPGRADES(1), INDICATOR(3);

        private final int max;

        ConfigurationAction(int max) {
            this.max = max;
        }

        public int getMax() {
            return max;
        }
    }
}
