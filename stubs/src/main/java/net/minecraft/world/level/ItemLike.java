// Stand-in for Minecraft (net.minecraft.world.level.ItemLike), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
