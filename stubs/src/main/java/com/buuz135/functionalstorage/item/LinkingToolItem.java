// Stand-in for Functional Storage (LinkingToolItem), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.item;

import net.minecraft.world.item.Item;

/** The tool that links drawers to a storage controller. */
public class LinkingToolItem extends Item {
    public LinkingToolItem(Properties properties) {
        super(properties);
    }

    public enum ActionMode {
        ADD, REMOVE
    }
}
