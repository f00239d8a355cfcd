// Stand-in for Sophisticated Core (MagnetUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.magnet;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Magnet upgrade: pulls items and/or experience in, items through its filter. */
public class MagnetUpgradeWrapper extends UpgradeWrapperBase {
    private final ContentsFilterLogic filter;

    public MagnetUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged, int filterSlots) {
        super(storage, upgrade, onChanged);
        filter = new ContentsFilterLogic(upgrade, onChanged, filterSlots, "filter");
    }

    public ContentsFilterLogic getFilterLogic() {
        return filter;
    }

    public boolean shouldPickupItems() {
        return bool("pickupItems", true);
    }

    public void setPickupItems(boolean value) {
        setBool("pickupItems", value);
    }

    public boolean shouldPickupXp() {
        return bool("pickupXp", true);
    }

    public void setPickupXp(boolean value) {
        setBool("pickupXp", value);
    }
}
