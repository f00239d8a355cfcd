// Stand-in for Sophisticated Core (FilterLogic), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item filter of an upgrade: allow/block list, match options, tags and ghost item slots. */
public class FilterLogic extends StackSettings {
    private final ObservableFilterItemStackHandler handler;

    public FilterLogic(ItemStack upgrade, Consumer<ItemStack> onChanged, int slots, String key) {
        super(upgrade, onChanged, key);
        handler = new ObservableFilterItemStackHandler(slots);
    }

    public ObservableFilterItemStackHandler getFilterHandler() {
        return handler;
    }

    public boolean isAllowList() {
        return bool("allowList", true);
    }

    public void setAllowList(boolean value) {
        setBool("allowList", value);
    }

    public boolean shouldMatchDurability() {
        return bool("matchDurability", false);
    }

    public void setMatchDurability(boolean value) {
        setBool("matchDurability", value);
    }

    public boolean shouldMatchComponents() {
        return bool("matchComponents", false);
    }

    public void setMatchComponents(boolean value) {
        setBool("matchComponents", value);
    }

    public boolean shouldMatchAnyTag() {
        return bool("matchAnyTag", false);
    }

    public void setMatchAnyTag(boolean value) {
        setBool("matchAnyTag", value);
    }

    public PrimaryMatch getPrimaryMatch() {
        return option("primaryMatch", PrimaryMatch.ITEM);
    }

    public void setPrimaryMatch(PrimaryMatch value) {
        setOption("primaryMatch", value);
    }

    public Set<TagKey<Item>> getTagKeys() {
        Set<TagKey<Item>> tags = new LinkedHashSet<>();
        for (Tag tag : read().getList("tags", Tag.TAG_STRING)) {
            tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(tag.getAsString())));
        }
        return tags;
    }

    public void addTag(TagKey<Item> tag) {
        if (!getTagKeys().contains(tag)) write(data -> tags(data).add(StringTag.valueOf(tag.location().toString())));
    }

    public void removeTagName(TagKey<Item> tag) {
        write(data -> tags(data).removeIf(value -> value.getAsString().equals(tag.location().toString())));
    }

    private static ListTag tags(CompoundTag data) {
        ListTag list = data.getList("tags", Tag.TAG_STRING);
        data.put("tags", list);
        return list;
    }

    /** The filter's ghost item slots (one item each). */
    public class ObservableFilterItemStackHandler {
        private final int slots;

        ObservableFilterItemStackHandler(int slots) {
            this.slots = slots;
        }

        public int getSlots() {
            return slots;
        }

        public ItemStack getStackInSlot(int slot) {
            return stack("item" + slot);
        }

        public boolean isItemValid(int slot, ItemStack stack) {
            return slot >= 0 && slot < slots;
        }

        public void setStackInSlot(int slot, ItemStack stack) {
            setStack("item" + slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        }
    }
}
