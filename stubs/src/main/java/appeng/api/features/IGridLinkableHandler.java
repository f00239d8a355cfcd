// Stand-in for Applied Energistics 2 (appeng.api.features.IGridLinkableHandler), written for this project from the calls the mod makes; not the real code.
package appeng.api.features;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;

/** Lets an item be linked to the grid of a wireless access point. */
public interface IGridLinkableHandler {
    boolean canLink(ItemStack stack);

    void link(ItemStack stack, GlobalPos pos);

    void unlink(ItemStack stack);
}
