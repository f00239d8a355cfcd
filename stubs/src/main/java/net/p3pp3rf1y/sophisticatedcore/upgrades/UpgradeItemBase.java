// Stand-in for Sophisticated Core (UpgradeItemBase), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

/** An upgrade item; a storage takes at most perStorage of the same upgrade item. */
public class UpgradeItemBase<T extends IUpgradeWrapper> extends Item implements IUpgradeItem<T> {
    private final UpgradeType<T> type;
    private final int perStorage;

    public UpgradeItemBase(Properties properties, UpgradeType<T> type, int perStorage) {
        super(properties);
        this.type = type;
        this.perStorage = perStorage;
    }

    @Override
    public UpgradeType<T> getType() {
        return type;
    }

    @Override
    public UpgradeSlotChangeResult canAddUpgradeTo(IStorageWrapper storage, ItemStack upgrade, boolean firstLevelStorage, boolean isClientSide) {
        UpgradeHandler handler = storage.getUpgradeHandler();
        int present = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            if (handler.getStackInSlot(slot).getItem() == this) present++;
        }
        return new UpgradeSlotChangeResult(present < perStorage);
    }
}
