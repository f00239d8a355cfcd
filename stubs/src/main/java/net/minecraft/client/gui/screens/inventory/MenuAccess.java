// Stand-in for Minecraft (net.minecraft.client.gui.screens.inventory.MenuAccess), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen that shows a container menu. */
public interface MenuAccess<T extends AbstractContainerMenu> {
    T getMenu();
}
