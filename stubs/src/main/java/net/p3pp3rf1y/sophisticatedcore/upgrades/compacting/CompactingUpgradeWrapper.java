// Stand-in for Sophisticated Core (CompactingUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.compacting;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilteredUpgradeWrapper;

/** Compacting upgrade: which items to compact, and when. */
public class CompactingUpgradeWrapper extends FilteredUpgradeWrapper {
    public CompactingUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged, int filterSlots) {
        super(storage, upgrade, onChanged, filterSlots);
    }

    public boolean shouldCompactNonUncraftable() {
        return bool("compactNonUncraftable", false);
    }

    public void setCompactNonUncraftable(boolean value) {
        setBool("compactNonUncraftable", value);
    }

    public boolean shouldWorkInGUI() {
        return bool("workInGUI", false);
    }

    public void setShouldWorkdInGUI(boolean value) {
        setBool("workInGUI", value);
    }
}
