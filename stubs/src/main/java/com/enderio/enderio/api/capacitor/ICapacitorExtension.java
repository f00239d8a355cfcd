// Stand-in for Ender IO (com.enderio.enderio.api.capacitor.ICapacitorExtension), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api.capacitor;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/** Item capability of stacks that work out their capacitor data themselves. */
public interface ICapacitorExtension {
    CapacitorData getCapacitorData(ItemStack stack, HolderLookup.Provider registries);
}
