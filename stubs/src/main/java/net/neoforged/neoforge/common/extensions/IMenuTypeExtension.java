// Stand-in for NeoForge (IMenuTypeExtension), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

/** Menu types whose client side is built from the buffer the server wrote when opening the menu. */
public interface IMenuTypeExtension<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory, FeatureFlags.DEFAULT_FLAGS);
    }

    /** Builds the client copy of the menu from the server's extra data. */
    static <T extends AbstractContainerMenu> T create(MenuType<T> type, int containerId, Inventory inventory,
            RegistryFriendlyByteBuf data) {
        return type.constructor() instanceof IContainerFactory<T> factory
                ? factory.create(containerId, inventory, data)
                : type.create(containerId, inventory);
    }
}
