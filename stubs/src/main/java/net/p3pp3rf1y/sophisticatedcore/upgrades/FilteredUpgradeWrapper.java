// Stand-in for Sophisticated Core (the upgrades with one item filter, a base shared by their stand-ins), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

/** An upgrade with one item filter, kept on the upgrade stack under "filter". */
public class FilteredUpgradeWrapper extends UpgradeWrapperBase {
    private final FilterLogic filter;

    public FilteredUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged, int filterSlots) {
        super(storage, upgrade, onChanged);
        filter = new FilterLogic(upgrade, onChanged, filterSlots, "filter");
    }

    public FilterLogic getFilterLogic() {
        return filter;
    }
}
