// Stand-in for Applied Energistics 2 (appeng.api.ids.AEComponents), written for this project from the calls the mod makes; not the real code.
package appeng.api.ids;

import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.EncodedPattern;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** AE2's data component types; appeng.StandIn registers them under the ids in ALL. */
public final class AEComponents {
    private AEComponents() {}

    /** Every type by its path in the "ae2" namespace. */
    public static final Map<String, DataComponentType<?>> ALL = new LinkedHashMap<>();

    private static final Codec<Map<String, String>> STRING_MAP = Codec.compound(map -> {
        CompoundTag tag = new CompoundTag();
        map.forEach(tag::putString);
        return tag;
    }, tag -> {
        Map<String, String> map = new HashMap<>();
        for (String key : tag.getAllKeys()) {
            if (!(tag.get(key) instanceof StringTag value)) {
                throw new IllegalArgumentException("Not a string: " + key);
            }
            map.put(key, value.getAsString());
        }
        return map;
    });

    private static final Codec<List<ItemStack>> STACK_LIST = Codec.of(stacks -> {
        ListTag list = new ListTag();
        stacks.forEach(stack -> list.add(stack.save(null)));
        return list;
    }, tag -> {
        List<ItemStack> stacks = new ArrayList<>();
        for (Tag entry : (ListTag) tag) {
            stacks.add(ItemStack.parse(null, entry).orElseThrow());
        }
        return stacks;
    });

    private static final Codec<GlobalPos> GLOBAL_POS = Codec.compound(pos -> {
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", pos.dimension().location().toString());
        tag.putIntArray("pos", new int[] {pos.pos().getX(), pos.pos().getY(), pos.pos().getZ()});
        return tag;
    }, tag -> {
        int[] xyz = ((IntArrayTag) tag.get("pos")).getAsIntArray();
        return GlobalPos.of(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("dimension"))),
                new BlockPos(xyz[0], xyz[1], xyz[2]));
    });

    public static final DataComponentType<Map<String, String>> EXPORTED_SETTINGS = type("exported_settings", STRING_MAP);
    public static final DataComponentType<Integer> EXPORTED_PRIORITY = type("exported_priority", Codec.INT);
    public static final DataComponentType<List<GenericStack>> EXPORTED_CONFIG_INV =
            type("exported_config_inv", GenericStack.NULLABLE_LIST_CODEC);
    public static final DataComponentType<Long> EXPORTED_LEVEL_EMITTER_VALUE =
            type("exported_level_emitter_value", Codec.LONG);
    public static final DataComponentType<List<ItemStack>> EXPORTED_UPGRADES = type("exported_upgrades", STACK_LIST);
    public static final DataComponentType<List<ItemStack>> EXPORTED_PATTERNS = type("exported_patterns", STACK_LIST);
    public static final DataComponentType<GlobalPos> WIRELESS_LINK_TARGET = type("wireless_link_target", GLOBAL_POS);
    public static final DataComponentType<EncodedPattern> ENCODED_CRAFTING_PATTERN =
            type("encoded_crafting_pattern", EncodedPattern.CODEC);
    public static final DataComponentType<EncodedPattern> ENCODED_PROCESSING_PATTERN =
            type("encoded_processing_pattern", EncodedPattern.CODEC);
    public static final DataComponentType<EncodedPattern> ENCODED_STONECUTTING_PATTERN =
            type("encoded_stonecutting_pattern", EncodedPattern.CODEC);
    public static final DataComponentType<EncodedPattern> ENCODED_SMITHING_TABLE_PATTERN =
            type("encoded_smithing_table_pattern", EncodedPattern.CODEC);

    /**
     * Each type gets only a persistent codec and no network stream codec, unlike AE2, whose
     * component types are also given a stream codec so they sync to clients.
     */
    private static <T> DataComponentType<T> type(String path, Codec<T> codec) {
        DataComponentType<T> type = DataComponentType.<T>builder().persistent(codec).build();
        ALL.put(path, type);
        return type;
    }
}
