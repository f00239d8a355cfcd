// Stand-in for Pipez (de.maxhenkel.pipez.items.UpgradeItem), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez.items;

import de.maxhenkel.pipez.Upgrade;
import net.minecraft.world.item.Item;

/** A pipe upgrade of one tier. */
public class UpgradeItem extends Item {
    private final Upgrade tier;

    public UpgradeItem(Upgrade tier) {
        super(new Properties());
        this.tier = tier;
    }

    public Upgrade getTier() {
        return tier;
    }
}
