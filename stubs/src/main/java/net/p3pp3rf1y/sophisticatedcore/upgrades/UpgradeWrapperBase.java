// Stand-in for Sophisticated Core (UpgradeWrapperBase), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

/** An upgrade with no settings beyond on/off (the cooking upgrades use it as is). */
public class UpgradeWrapperBase extends StackSettings implements IUpgradeWrapper {
    protected final IStorageWrapper storageWrapper;

    public UpgradeWrapperBase(IStorageWrapper storageWrapper, ItemStack upgrade, Consumer<ItemStack> onChanged) {
        super(upgrade, onChanged, null);
        this.storageWrapper = storageWrapper;
    }

    @Override
    public ItemStack getUpgradeStack() {
        return upgrade;
    }

    @Override
    public boolean canBeDisabled() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return bool("enabled", true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setBool("enabled", enabled);
    }
}
