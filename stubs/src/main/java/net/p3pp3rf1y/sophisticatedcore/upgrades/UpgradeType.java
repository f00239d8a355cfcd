// Stand-in for Sophisticated Core (UpgradeType), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

/** Makes the wrapper of one kind of upgrade for a storage and an upgrade stack. */
public class UpgradeType<T extends IUpgradeWrapper> {
    public interface Factory<T> {
        T create(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged);
    }

    private final Factory<T> factory;

    public UpgradeType(Factory<T> factory) {
        this.factory = factory;
    }

    public T create(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged) {
        return factory.create(storage, upgrade, onChanged);
    }
}
