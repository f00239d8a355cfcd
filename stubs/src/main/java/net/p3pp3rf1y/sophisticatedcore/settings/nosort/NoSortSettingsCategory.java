// Stand-in for Sophisticated Core (NoSortSettingsCategory), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.settings.nosort;

import java.util.Set;
import java.util.TreeSet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.DyeColor;

/** Slots that sorting leaves alone, and the colour they are marked with. */
public class NoSortSettingsCategory {
    private final Runnable onChange;
    private final Set<Integer> slots = new TreeSet<>();
    private DyeColor color = DyeColor.LIME;

    public NoSortSettingsCategory(Runnable onChange) {
        this.onChange = onChange;
    }

    public Set<Integer> getNoSortSlots() {
        return Set.copyOf(slots);
    }

    public DyeColor getColor() {
        return color;
    }

    public void selectSlot(int slot) {
        if (slots.add(slot)) onChange.run();
    }

    public void unselectAllSlots() {
        slots.clear();
        onChange.run();
    }

    public void setColor(DyeColor color) {
        this.color = color;
        onChange.run();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putIntArray("slots", slots.stream().mapToInt(Integer::intValue).toArray());
        tag.putInt("color", color.getId());
        return tag;
    }

    public void load(CompoundTag tag) {
        slots.clear();
        for (int slot : tag.getIntArray("slots")) slots.add(slot);
        color = tag.contains("color") ? DyeColor.byId(tag.getInt("color")) : DyeColor.LIME;
    }
}
