// Stand-in for Sophisticated Core (FeedingUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.feeding;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilteredUpgradeWrapper;

/** Feeding upgrade: which food, and when to feed. */
public class FeedingUpgradeWrapper extends FilteredUpgradeWrapper {
    public enum HungerLevel {
        ANY, HALF, FULL
    }

    public FeedingUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged, int filterSlots) {
        super(storage, upgrade, onChanged, filterSlots);
    }

    public HungerLevel getFeedAtHungerLevel() {
        return option("feedAtHungerLevel", HungerLevel.HALF);
    }

    public void setFeedAtHungerLevel(HungerLevel level) {
        setOption("feedAtHungerLevel", level);
    }

    public boolean shouldFeedImmediatelyWhenHurt() {
        return bool("feedImmediatelyWhenHurt", true);
    }

    public void setFeedImmediatelyWhenHurt(boolean value) {
        setBool("feedImmediatelyWhenHurt", value);
    }
}
