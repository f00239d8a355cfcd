// Stand-in for Minecraft (net.minecraft.world.MenuProvider), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
