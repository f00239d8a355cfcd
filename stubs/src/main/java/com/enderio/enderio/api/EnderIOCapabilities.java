// Stand-in for Ender IO (com.enderio.enderio.api.EnderIOCapabilities), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api;

import com.enderio.enderio.api.capacitor.ICapacitorExtension;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class EnderIOCapabilities {
    public static final ItemCapability<ICapacitorExtension, Void> CAPACITOR_EXTENSION =
            ItemCapability.createVoid(ResourceLocation.fromNamespaceAndPath("enderio", "capacitor_extension"), ICapacitorExtension.class);

    private EnderIOCapabilities() {
    }
}
