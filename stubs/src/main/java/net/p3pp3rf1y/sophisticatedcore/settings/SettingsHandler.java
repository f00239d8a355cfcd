// Stand-in for Sophisticated Core (SettingsHandler), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.settings;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.p3pp3rf1y.sophisticatedcore.settings.itemdisplay.ItemDisplaySettingsCategory;
import net.p3pp3rf1y.sophisticatedcore.settings.nosort.NoSortSettingsCategory;

/** A storage's settings categories (no-sort slots and item display). */
public class SettingsHandler {
    private final NoSortSettingsCategory noSort;
    private final ItemDisplaySettingsCategory itemDisplay;

    public SettingsHandler(Runnable onChange, int displayLimit, boolean fixedDisplaySlots) {
        noSort = new NoSortSettingsCategory(onChange);
        itemDisplay = new ItemDisplaySettingsCategory(onChange, displayLimit, fixedDisplaySlots);
    }

    public <T> T getTypeCategory(Class<T> type) {
        for (Object category : List.of(noSort, itemDisplay)) {
            if (type.isInstance(category)) return type.cast(category);
        }
        throw new IllegalArgumentException("No settings category " + type.getSimpleName());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("noSort", noSort.save());
        tag.put("itemDisplay", itemDisplay.save());
        return tag;
    }

    public void load(CompoundTag tag) {
        noSort.load(tag.getCompound("noSort"));
        itemDisplay.load(tag.getCompound("itemDisplay"));
    }
}
