// Stand-in for Applied Energistics 2 (appeng.api.upgrades.IUpgradeInventory), written for this project from the calls the mod makes; not the real code.
package appeng.api.upgrades;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.level.ItemLike;

/** The upgrade card slots of a device. */
public interface IUpgradeInventory extends InternalInventory {
    /** How many of this card the device takes (0: it takes none). */
    int getMaxInstalled(ItemLike card);

    /** How many of this card are in the slots. */
    int getInstalledUpgrades(ItemLike card);

    default boolean isInstalled(ItemLike card) {
        return getInstalledUpgrades(card) > 0;
    }
}
