// Stand-in for Sophisticated Core (VoidUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.voiding;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Void upgrade: which items to destroy, and whether always or only what overflows. */
public class VoidUpgradeWrapper extends UpgradeWrapperBase {
    public enum VoidType {
        ANY, OVERFLOW
    }

    private final FilterLogic filter;

    public VoidUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged, int filterSlots) {
        super(storage, upgrade, onChanged);
        filter = new FilterLogic(upgrade, onChanged, filterSlots, "filter");
    }

    public FilterLogic getFilterLogic() {
        return filter;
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
