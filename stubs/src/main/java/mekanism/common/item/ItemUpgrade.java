// Stand-in for Mekanism (mekanism.common.item.ItemUpgrade), written for this project from the calls the mod makes; not the real code.
package mekanism.common.item;

import mekanism.api.Upgrade;
import mekanism.common.item.interfaces.IUpgradeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The upgrade item of one upgrade kind. */
public class ItemUpgrade extends Item implements IUpgradeItem {
    private final Upgrade upgrade;

    public ItemUpgrade(Upgrade upgrade, Item.Properties properties) {
        super(properties);
        this.upgrade = upgrade;
    }

    @Override
    public Upgrade getUpgradeType(ItemStack stack) {
        return upgrade;
    }
}
