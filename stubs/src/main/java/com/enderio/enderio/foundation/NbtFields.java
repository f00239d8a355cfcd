// Stand-in for Ender IO (strict tag reading shared by its codecs), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.foundation;

import com.enderio.enderio.api.io.RedstoneControl;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

/** Reads required fields of a tag, failing (so the codec reports an error) when one is missing or mistyped. */
public final class NbtFields {
    private NbtFields() {
    }

    public static int getInt(CompoundTag tag, String key) {
        require(tag, key, Tag.TAG_INT);
        return tag.getInt(key);
    }

    public static float getFloat(CompoundTag tag, String key) {
        require(tag, key, Tag.TAG_FLOAT);
        return tag.getFloat(key);
    }

    public static boolean getBoolean(CompoundTag tag, String key) {
        require(tag, key, Tag.TAG_BYTE);
        return tag.getBoolean(key);
    }

    public static String getString(CompoundTag tag, String key) {
        require(tag, key, Tag.TAG_STRING);
        return tag.getString(key);
    }

    public static CompoundTag getCompound(CompoundTag tag, String key) {
        require(tag, key, Tag.TAG_COMPOUND);
        return tag.getCompound(key);
    }

    public static ResourceLocation getId(CompoundTag tag, String key) {
        ResourceLocation id = ResourceLocation.tryParse(getString(tag, key));
        if (id == null) throw new IllegalArgumentException("Bad id in " + key);
        return id;
    }

    public static <E extends Enum<E>> E getEnum(CompoundTag tag, String key, Class<E> type) {
        return Enum.valueOf(type, getString(tag, key));
    }

    public static DyeColor getColor(CompoundTag tag, String key) {
        DyeColor color = DyeColor.byName(getString(tag, key), null);
        if (color == null) throw new IllegalArgumentException("Bad colour in " + key);
        return color;
    }

    /** Writes the insert/extract flags and channels of an IO conduit connection; returns the tag. */
    public static CompoundTag putIO(CompoundTag tag, boolean isInsert, DyeColor insertChannel, boolean isExtract,
            DyeColor extractChannel) {
        tag.putBoolean("is_insert", isInsert);
        tag.putString("insert_channel", insertChannel.getSerializedName());
        tag.putBoolean("is_extract", isExtract);
        tag.putString("extract_channel", extractChannel.getSerializedName());
        return tag;
    }

    /** Writes the redstone control and channel of a conduit connection; returns the tag. */
    public static CompoundTag putRedstone(CompoundTag tag, RedstoneControl control, DyeColor channel) {
        tag.putString("redstone_control", control.name());
        tag.putString("redstone_channel", channel.getSerializedName());
        return tag;
    }

    /** Writes entries as a list of compounds, each with its int "index" plus what the writer adds. */
    public static <V> ListTag writeIndexed(Map<Integer, V> entries, BiConsumer<CompoundTag, V> writer) {
        ListTag list = new ListTag();
        new TreeMap<>(entries).forEach((index, value) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("index", index);
            writer.accept(entry, value);
            list.add(entry);
        });
        return list;
    }

    /** Reads a list written by {@link #writeIndexed}; indices must be distinct and not negative. */
    public static <V> Map<Integer, V> readIndexed(CompoundTag tag, String key, Function<CompoundTag, V> reader) {
        require(tag, key, Tag.TAG_LIST);
        Map<Integer, V> entries = new TreeMap<>();
        for (Tag value : tag.getList(key, Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) value;
            int index = getInt(entry, "index");
            if (index < 0 || entries.put(index, reader.apply(entry)) != null) {
                throw new IllegalArgumentException("Bad index " + index + " in " + key);
            }
        }
        // a list of another element type reads as empty above
        if (entries.size() != ((ListTag) tag.get(key)).size()) throw new IllegalArgumentException("Bad entries in " + key);
        return entries;
    }

    private static void require(CompoundTag tag, String key, int type) {
        if (!tag.contains(key, type)) throw new IllegalArgumentException("Missing " + key);
    }
}
