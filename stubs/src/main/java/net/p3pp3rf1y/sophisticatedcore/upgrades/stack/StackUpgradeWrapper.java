// Stand-in for Sophisticated Core (StackUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.stack;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Stack upgrade: no settings, always on. */
public class StackUpgradeWrapper extends UpgradeWrapperBase {
    public StackUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged) {
        super(storage, upgrade, onChanged);
    }

    @Override
    public boolean canBeDisabled() {
        return false;
    }
}
