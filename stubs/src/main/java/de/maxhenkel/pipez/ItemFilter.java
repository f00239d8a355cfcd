// Stand-in for Pipez (de.maxhenkel.pipez.ItemFilter), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez;

import net.minecraft.world.item.Item;

/** A filter of item pipes. */
public class ItemFilter extends Filter<ItemFilter, Item> {
    @Override
    protected ItemFilter create() {
        return new ItemFilter();
    }
}
