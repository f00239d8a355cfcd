// Stand-in for Sophisticated Core (CraftingUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.crafting;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.stonecutter.StonecutterUpgradeWrapper;

/** Crafting upgrade: where shift-clicked results go (as the stonecutter's) and whether the grid refills. */
public class CraftingUpgradeWrapper extends StonecutterUpgradeWrapper {
    public CraftingUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged) {
        super(storage, upgrade, onChanged);
    }

    public boolean shouldRefillCraftingGridNBT() {
        return bool("refillCraftingGrid", true);
    }

    public void setRefillCraftingGridNBT(boolean value) {
        setBool("refillCraftingGrid", value);
    }
}
