// Stand-in for Mekanism (mekanism.common.util.UpgradeUtils), written for this project from the calls the mod makes; not the real code.
package mekanism.common.util;

import mekanism.api.Upgrade;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class UpgradeUtils {
    private UpgradeUtils() {
    }

    /** One upgrade item of the given kind (item id mekanism:upgrade_&lt;name&gt;). */
    public static ItemStack getStack(Upgrade upgrade) {
        return new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("mekanism", "upgrade_" + upgrade.getSerializedName())));
    }
}
