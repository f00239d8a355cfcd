// Stand-in for Mekanism (mekanism.common.item.interfaces.IUpgradeItem), written for this project from the calls the mod makes; not the real code.
package mekanism.common.item.interfaces;

import mekanism.api.Upgrade;
import net.minecraft.world.item.ItemStack;

/** An item that is a machine upgrade. */
public interface IUpgradeItem {
    Upgrade getUpgradeType(ItemStack stack);
}
