// Stand-in for Functional Storage (UpgradeItem), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A drawer upgrade; storage upgrades carry a storage modifier, directional ones a side. */
public class UpgradeItem extends Item {
    private final boolean directional;

    public UpgradeItem(Properties properties, boolean directional) {
        super(properties);
        this.directional = directional;
    }

    public static boolean isDirectionUpgrade(Item item) {
        return item instanceof UpgradeItem upgrade && upgrade.directional;
    }

    /** The side stored on the stack; north when none is set. */
    public static Direction getDirection(ItemStack stack) {
        return stack.getOrDefault(FSAttachments.DIRECTION, Direction.NORTH);
    }
}
