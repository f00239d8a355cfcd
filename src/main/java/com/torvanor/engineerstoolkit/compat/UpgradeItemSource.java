/*
 * Supplies items that can be checked with simulate or taken with extract, and the changes are then
 * kept with commit or undone with rollback.
 */
package com.torvanor.engineerstoolkit.compat;

import net.minecraft.world.item.ItemStack;

public interface UpgradeItemSource {
    ItemStack simulate(ItemStack requested);

    default ItemStack simulateMatchingItem(ItemStack requested) {
        return simulate(requested);
    }

    default boolean isOutOfRange() {
        return false;
    }

    ItemStack extract(ItemStack requested);

    void commit();

    void rollback();
}
