// Stand-in for Titanium (com.hrznstudio.titanium.item.AugmentWrapper), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.item;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Augment data of a stack: a map from augment type to value. A stack's own AUGMENT component wins;
 * otherwise the item's default augment data (set once per item) applies, standing in for the default
 * components items do not carry here.
 */
public final class AugmentWrapper {
    public static final DataComponentType<Map<String, Float>> AUGMENT = DataComponentType.<Map<String, Float>>builder().build();
    private static final Map<Item, Map<String, Float>> DEFAULTS = new ConcurrentHashMap<>();

    private AugmentWrapper() {
    }

    public static void setDefault(Item item, Map<String, Float> augment) {
        DEFAULTS.put(item, Map.copyOf(augment));
    }

    public static boolean isAugment(ItemStack augment) {
        return !getAugment(augment).isEmpty();
    }

    public static Map<String, Float> getAugment(ItemStack augment) {
        if (augment.isEmpty()) {
            return Map.of();
        }
        Map<String, Float> own = augment.get(AUGMENT);
        return own != null ? own : DEFAULTS.getOrDefault(augment.getItem(), Map.of());
    }

    public static void setType(ItemStack augment, String type, float value) {
        Map<String, Float> data = new HashMap<>(getAugment(augment));
        data.put(type, value);
        augment.set(AUGMENT, Map.copyOf(data));
    }
}
