// Stand-in for Sophisticated Core (ItemDisplaySettingsCategory), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.settings.itemdisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.DyeColor;
import net.p3pp3rf1y.sophisticatedcore.renderdata.DisplaySide;

/**
 * Which slots a storage shows on its face (in selection order, up to a limit), each with a rotation
 * in 45 degree steps and a depth offset. Storages with fixed display slots (limited barrels) show
 * every slot and cannot deselect any.
 */
public class ItemDisplaySettingsCategory {
    private final Runnable onChange;
    private final int limit;
    private final boolean fixed;
    private final List<Integer> slots = new ArrayList<>();
    private final Map<Integer, Integer> rotations = new HashMap<>();
    private final Map<Integer, Integer> offsets = new HashMap<>();
    private DisplaySide side = DisplaySide.FRONT;
    private DyeColor color = DyeColor.RED;

    public ItemDisplaySettingsCategory(Runnable onChange, int limit, boolean fixed) {
        this.onChange = onChange;
        this.limit = limit;
        this.fixed = fixed;
        if (fixed) for (int slot = 0; slot < limit; slot++) slots.add(slot);
    }

    public List<Integer> getSlots() {
        return List.copyOf(slots);
    }

    public int getItemNumberLimit() {
        return limit;
    }

    public boolean canDeselectSlots() {
        return !fixed;
    }

    public void selectSlot(int slot) {
        if (slots.size() < limit && !slots.contains(slot)) {
            slots.add(slot);
            onChange.run();
        }
    }

    public void unselectSlot(int slot) {
        if (canDeselectSlots() && slots.remove(Integer.valueOf(slot))) {
            rotations.remove(slot);
            offsets.remove(slot);
            onChange.run();
        }
    }

    public int getRotation(int slot) {
        return rotations.getOrDefault(slot, 0);
    }

    public void rotate(int slot, boolean clockwise) {
        rotations.put(slot, Math.floorMod(getRotation(slot) + (clockwise ? 45 : -45), 360));
        onChange.run();
    }

    public int getZOffset(int slot) {
        return offsets.getOrDefault(slot, 0);
    }

    public void setZOffset(int slot, int offset) {
        offsets.put(slot, offset);
        onChange.run();
    }

    public DisplaySide getDisplaySide() {
        return side;
    }

    public void setDisplaySide(DisplaySide side) {
        this.side = side;
        onChange.run();
    }

    public DyeColor getColor() {
        return color;
    }

    public void setColor(DyeColor color) {
        this.color = color;
        onChange.run();
    }

    /** Tells the storage its displayed items must be shown again. */
    public void itemsChanged() {
        onChange.run();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putIntArray("slots", slots.stream().mapToInt(Integer::intValue).toArray());
        CompoundTag positions = new CompoundTag();
        for (int slot : slots) {
            CompoundTag position = new CompoundTag();
            position.putInt("rotation", getRotation(slot));
            position.putInt("offset", getZOffset(slot));
            positions.put(Integer.toString(slot), position);
        }
        tag.put("positions", positions);
        tag.putString("side", side.name());
        tag.putInt("color", color.getId());
        return tag;
    }

    public void load(CompoundTag tag) {
        if (!tag.contains("slots")) return;
        slots.clear();
        rotations.clear();
        offsets.clear();
        for (int slot : tag.getIntArray("slots")) {
            slots.add(slot);
            CompoundTag position = tag.getCompound("positions").getCompound(Integer.toString(slot));
            rotations.put(slot, position.getInt("rotation"));
            offsets.put(slot, position.getInt("offset"));
        }
        side = DisplaySide.valueOf(tag.getString("side"));
        color = DyeColor.byId(tag.getInt("color"));
    }
}
