// Stand-in for Applied Energistics 2 (appeng.api.upgrades.Upgrades), written for this project from the calls the mod makes; not the real code.
package appeng.api.upgrades;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** Which upgrade cards each device (named by its item) takes, and how many. */
public final class Upgrades {
    private Upgrades() {}

    private static final Map<Item, Map<Item, Integer>> LIMITS = new HashMap<>();

    public static synchronized void add(ItemLike card, ItemLike device, int maxSupported) {
        LIMITS.computeIfAbsent(device.asItem(), d -> new HashMap<>()).put(card.asItem(), maxSupported);
    }

    public static synchronized int getMaxInstallable(ItemLike card, ItemLike device) {
        return LIMITS.getOrDefault(device.asItem(), Map.of()).getOrDefault(card.asItem(), 0);
    }
}
