// Stand-in for Sophisticated Core (StonecutterUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.stonecutter;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Stonecutter upgrade: where shift-clicked results go. */
public class StonecutterUpgradeWrapper extends UpgradeWrapperBase {
    public StonecutterUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged) {
        super(storage, upgrade, onChanged);
    }

    @Override
    public boolean canBeDisabled() {
        return false;
    }

    public boolean shouldShiftClickIntoStorage() {
        return bool("shiftClickIntoStorage", true);
    }

    public void setShiftClickIntoStorage(boolean value) {
        setBool("shiftClickIntoStorage", value);
    }
}
