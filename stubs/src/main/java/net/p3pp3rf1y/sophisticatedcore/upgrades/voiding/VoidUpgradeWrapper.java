// Stand-in for Sophisticated Core (VoidUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.voiding;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilteredUpgradeWrapper;

/** Void upgrade: which items to destroy, and whether always or only what overflows. */
public class VoidUpgradeWrapper extends FilteredUpgradeWrapper {
    public enum VoidType {
        ANY, OVERFLOW
    }

    public VoidUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged, int filterSlots) {
        super(storage, upgrade, onChanged, filterSlots);
    }

    public VoidType getVoidType() {
        return option("voidType", VoidType.ANY);
    }

    public void setVoidType(VoidType type) {
        setOption("voidType", type);
    }

    public boolean shouldWorkInGUI() {
        return bool("workInGUI", false);
    }

    public void setShouldWorkdInGUI(boolean value) {
        setBool("workInGUI", value);
    }
}
