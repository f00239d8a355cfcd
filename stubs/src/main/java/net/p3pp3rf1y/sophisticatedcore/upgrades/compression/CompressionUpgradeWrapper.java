// Stand-in for Sophisticated Core (CompressionUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.compression;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Compression upgrade: whether compressed inputs are refilled from the storage. */
public class CompressionUpgradeWrapper extends UpgradeWrapperBase {
    public CompressionUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged) {
        super(storage, upgrade, onChanged);
    }

    public boolean shouldRefillInput() {
        return bool("refillInput", true);
    }

    public void setRefillInput(boolean value) {
        setBool("refillInput", value);
    }
}
