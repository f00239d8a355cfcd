// Stand-in for Sophisticated Core (IUpgradeItem), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

/** An item that goes in a storage's upgrade slots. */
public interface IUpgradeItem<T extends IUpgradeWrapper> {
    UpgradeType<T> getType();

    UpgradeSlotChangeResult canAddUpgradeTo(IStorageWrapper storage, ItemStack upgrade, boolean firstLevelStorage, boolean isClientSide);
}
