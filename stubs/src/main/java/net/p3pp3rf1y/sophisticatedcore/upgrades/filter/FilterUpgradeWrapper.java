// Stand-in for Sophisticated Core (FilterUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.filter;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilteredUpgradeWrapper;

/** Filter upgrade: limits what goes in and/or out of the storage by automation. */
public class FilterUpgradeWrapper extends FilteredUpgradeWrapper {
    public enum Direction {
        BOTH, INPUT, OUTPUT
    }

    public FilterUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged, int filterSlots) {
        super(storage, upgrade, onChanged, filterSlots);
    }

    public Direction getDirection() {
        return option("direction", Direction.BOTH);
    }

    public void setDirection(Direction direction) {
        setOption("direction", direction);
    }
}
