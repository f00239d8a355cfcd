// Stand-in for Ender IO (its filter items), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.filters;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A filter item; its default stack carries the filter's default settings, if it has any. */
public class FilterItem<T> extends Item {
    private final DataComponentType<T> component;
    private final T defaultValue;

    /** @param component the settings component, or null for a filter with nothing to set */
    public FilterItem(DataComponentType<T> component, T defaultValue, Item.Properties properties) {
        super(properties);
        this.component = component;
        this.defaultValue = defaultValue;
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        if (component != null && defaultValue != null) stack.set(component, defaultValue);
        return stack;
    }
}
