// Stand-in for Logistics Networks (me.almana.logisticsnetworks.data.ChannelData), written for this project from the calls the mod makes; not the real code.
package me.almana.logisticsnetworks.data;

import java.util.Arrays;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** One of a node's 9 channels: name, on/off, direction, resource type, priority and 9 virtual filter items. */
public class ChannelData {
    public static final int FILTER_SLOTS = 9;

    private String name = "";
    private boolean enabled;
    private Mode mode = Mode.IMPORT;
    private Type type = Type.ITEM;
    private int priority;
    private boolean whitelist = true;
    private final ItemStack[] filters = new ItemStack[FILTER_SLOTS];

    public ChannelData() {
        Arrays.fill(filters, ItemStack.EMPTY);
    }

    public enum Mode {
        IMPORT, EXPORT
    }

    public enum Type {
        ITEM, FLUID, ENERGY
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
    }

    public ItemStack getFilter(int slot) {
        return filters[slot];
    }

    public void setFilter(int slot, ItemStack stack) {
        filters[slot] = stack.copy();
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", name);
        tag.putBoolean("Enabled", enabled);
        tag.putString("Mode", mode.name());
        tag.putString("Type", type.name());
        tag.putInt("Priority", priority);
        tag.putBoolean("Whitelist", whitelist);
        ListTag list = new ListTag();
        for (ItemStack filter : filters) {
            list.add(filter.saveOptional(provider));
        }
        tag.put("Filters", list);
        return tag;
    }

    /** Reads a saved channel; throws IllegalArgumentException when the tag is not one. */
    public static ChannelData load(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = tag.getList("Filters", Tag.TAG_COMPOUND);
        if (list.size() != FILTER_SLOTS) {
            throw new IllegalArgumentException("Channel needs " + FILTER_SLOTS + " filters");
        }
        ChannelData channel = new ChannelData();
        channel.name = tag.getString("Name");
        channel.enabled = tag.getBoolean("Enabled");
        channel.mode = Mode.valueOf(tag.getString("Mode"));
        channel.type = Type.valueOf(tag.getString("Type"));
        channel.priority = tag.getInt("Priority");
        channel.whitelist = tag.getBoolean("Whitelist");
        for (int i = 0; i < FILTER_SLOTS; i++) {
            channel.filters[i] = ItemStack.parseOptional(provider, list.getCompound(i));
        }
        return channel;
    }

    public ChannelData copy(HolderLookup.Provider provider) {
        return load(save(provider), provider);
    }
}
