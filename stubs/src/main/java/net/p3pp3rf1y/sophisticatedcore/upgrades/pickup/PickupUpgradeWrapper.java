// Stand-in for Sophisticated Core (PickupUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.pickup;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Pickup upgrade: picks up items its filter lets through. */
public class PickupUpgradeWrapper extends UpgradeWrapperBase {
    private final ContentsFilterLogic filter;

    public PickupUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged, int filterSlots) {
        super(storage, upgrade, onChanged);
        filter = new ContentsFilterLogic(upgrade, onChanged, filterSlots, "filter");
    }

    public ContentsFilterLogic getFilterLogic() {
        return filter;
    }
}
