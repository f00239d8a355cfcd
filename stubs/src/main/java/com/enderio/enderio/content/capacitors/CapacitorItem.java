// Stand-in for Ender IO (com.enderio.enderio.content.capacitors.CapacitorItem), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.capacitors;

import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.init.EIODataComponents;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A capacitor; its default stack carries the capacitor's data. */
public class CapacitorItem extends Item {
    private final CapacitorData defaultData;

    public CapacitorItem(CapacitorData defaultData, Item.Properties properties) {
        super(properties);
        this.defaultData = defaultData;
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        stack.set(EIODataComponents.CAPACITOR_DATA, defaultData);
        return stack;
    }
}
