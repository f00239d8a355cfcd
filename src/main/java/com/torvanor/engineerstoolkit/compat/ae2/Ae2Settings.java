/*
 * Captures a device's memory-card settings as a compound tag limited to an allow-list, checks such
 * compounds against fixed shape and size limits, and plans how a requested compound can be applied
 * to a device. capture asks the target for its exported components, keeps the allowed ones,
 * encodes them and runs validate. decode validates incoming NBT, parses it and requires that
 * re-encoding gives the identical tag. prepare uses both: it decodes the request, captures what
 * the device offers now, and builds the map to import plus the NBT expected afterwards. It sets
 * partial whenever a requested value is skipped or altered.
 */
package com.torvanor.engineerstoolkit.compat.ae2;

import appeng.api.config.Setting;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.GenericStack;
import appeng.api.util.IConfigManager;
import appeng.helpers.externalstorage.GenericStackInv;

import com.torvanor.engineerstoolkit.compat.ConfigurationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CollectionTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

final class Ae2Settings {

    private Ae2Settings() {}

    /**
     * Component ids that may be captured or accepted; validate rejects a compound with any other
     * key, and its switch has a case for each of these thirteen ids.
     */
    private static final Set<String> ALLOWED = Set.of(
            "ae2:exported_settings",
            "ae2:exported_priority",
            "ae2:exported_config_inv",
            "ae2:exported_level_emitter_value",
            "extendedae:mod_express",
            "extendedae:tag_express",
            "extendedae:extra_setting",
            "extendedae:threshold_data",
            "advanced_ae:allowed_output_sides",
            "appflux:fast_mode",
            "appliedpneumatics:expected_pressure",
            "appliedpneumatics:expected_temperature",
            "merequester:exported_requests");

    /**
     * Upper bound on the entries of the config inventory list and of the requester list.
     */
    static final int MAX_SLOTS = 1024;

    static CompoundTag capture(Ae2Target target, HolderLookup.Provider registries) {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        for (TypedDataComponent<?> entry : target.export()) {
            String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.type()).toString();
            // The cast assumes EXPORTED_SETTINGS holds a map; an empty map is skipped, so the
            // settings key appears only when the device exports at least one option.
            if (entry.type() == AEComponents.EXPORTED_SETTINGS && ((Map<?, ?>) entry.value()).isEmpty()) {
                continue;
            }
            if (!ALLOWED.contains(id)) {
                continue;
            }
            // put erases the generic type so the wildcard-typed entry can be copied into the
            // builder.
            put(builder, entry.type(), entry.value());
        }
        CompoundTag encoded = encode(builder.build(), registries);
        // Normalise the transient client status of every request.
        if (encoded.get("merequester:exported_requests") instanceof ListTag requests) {
            // validateRequests demands client_status "idle", so without this rewrite the validate
            // call below would reject a capture taken while any request is busy.
            for (Tag requestNbt : requests) {
                ((CompoundTag) requestNbt).putString("client_status", "idle");
            }
        }
        // Throws if the device's own export breaks a limit, e.g. more than MAX_SLOTS config
        // entries, so capture never returns a compound that validate would refuse.
        validate(encoded);
        return encoded;
    }

    /**
     * Serialises with registry-aware NBT ops; a codec error and a non-compound result both become
     * ConfigurationException.invalid, so callers get a compound or an exception.
     */
    static CompoundTag encode(DataComponentMap map, HolderLookup.Provider registries) {
        Tag encoded = DataComponentMap.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), map)
                .getOrThrow(ignored -> ConfigurationException.invalid());
        if (encoded instanceof CompoundTag compound) {
            return compound;
        }
        throw ConfigurationException.invalid();
    }

    /**
     * Validation runs before parsing, so oversized or disallowed input is refused before the codec
     * sees it.
     */
    static DataComponentMap decode(CompoundTag tag, HolderLookup.Provider registries) {
        validate(tag);
        // Any codec error, such as an element the config inventory codec cannot read, becomes
        // invalid rather than a partial map.
        DataComponentMap decoded = DataComponentMap.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag)
                .getOrThrow(ignored -> ConfigurationException.invalid());
        // Reject input that does not survive a round trip unchanged.
        if (!encode(decoded, registries).equals(tag)) {
            throw ConfigurationException.invalid();
        }
        return decoded;
    }

    /**
     * Applies the global bounds first, then requires every key to be allowed, registered as a data
     * component type and shaped as its case demands; an empty compound passes.
     */
    static void validate(CompoundTag components) {
        bounded(components);
        if (!ALLOWED.containsAll(components.getAllKeys())) {
            throw ConfigurationException.invalid();
        }
        for (String id : components.getAllKeys()) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            // tryParse returns null for a malformed id, and an allowed id missing from the
            // component registry is rejected too.
            if (location == null || !BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(location)) {
                throw ConfigurationException.invalid();
            }
            Tag value = components.get(id);
            switch (id) {
                case "ae2:exported_settings" -> {
                    // At most 64 options, each name and string value at most 128 characters; a
                    // non-string value such as an int fails contains(key, TAG_STRING).
                    if (!(value instanceof CompoundTag options) || options.size() > 64) {
                        throw ConfigurationException.invalid();
                    }
                    for (String key : options.getAllKeys()) {
                        if (key.length() > 128 || !options.contains(key, Tag.TAG_STRING)
                                || options.getString(key).length() > 128) {
                            throw ConfigurationException.invalid();
                        }
                    }
                }
                case "ae2:exported_priority" -> {
                    if (!(value instanceof IntTag)) {
                        throw ConfigurationException.invalid();
                    }
                }
                case "ae2:exported_level_emitter_value" -> nonnegative(value);
                case "ae2:exported_config_inv" -> {
                    // Only the list length is checked here; element contents are checked only when
                    // decode runs the codec.
                    if (!(value instanceof ListTag list) || list.size() > MAX_SLOTS) {
                        throw ConfigurationException.invalid();
                    }
                }
                case "extendedae:extra_setting" -> validateExtra(value);
                case "advanced_ae:allowed_output_sides" -> {
                    // Any collection tag of at most six elements is accepted, but each element
                    // must be a distinct IntTag in 0..5, so [0, 5] passes while [2, 2] or [6]
                    // fails.
                    if (!(value instanceof CollectionTag<?> sides) || sides.size() > 6) {
                        throw ConfigurationException.invalid();
                    }
                    Set<Integer> unique = new HashSet<>();
                    for (Tag side : sides) {
                        if (!(side instanceof IntTag number) || number.getAsInt() < 0
                                || number.getAsInt() > 5 || !unique.add(number.getAsInt())) {
                            throw ConfigurationException.invalid();
                        }
                    }
                }
                case "extendedae:mod_express" -> {
                    if (!(value instanceof StringTag text) || text.getAsString().length() > 2048) {
                        throw ConfigurationException.invalid();
                    }
                }
                case "extendedae:tag_express" -> {
                    // Keys must be exactly a and b, both strings of at most 2048 characters.
                    if (!(value instanceof CompoundTag pair) || !pair.getAllKeys().equals(Set.of("a", "b"))) {
                        throw ConfigurationException.invalid();
                    }
                    for (String key : pair.getAllKeys()) {
                        if (!(pair.get(key) instanceof StringTag text)
                                || text.getAsString().length() > 2048) {
                            throw ConfigurationException.invalid();
                        }
                    }
                }
                case "extendedae:threshold_data" -> {
                    // Same two-key shape, but both values must be nonnegative integral tags.
                    if (!(value instanceof CompoundTag pair) || !pair.getAllKeys().equals(Set.of("a", "b"))) {
                        throw ConfigurationException.invalid();
                    }
                    nonnegative(pair.get("a"));
                    nonnegative(pair.get("b"));
                }
                case "appflux:fast_mode" -> booleanValue(value);
                case "appliedpneumatics:expected_pressure" -> finite(value, -1.0, 20.0);
                case "appliedpneumatics:expected_temperature" -> finite(value, 0.0, 2273.0);
                case "merequester:exported_requests" -> validateRequests(value);
                // Unreachable after the ALLOWED check, since every allowed id has a case above.
                default -> throw ConfigurationException.invalid();
            }
        }
    }

    /**
     * A request may only use the five listed keys and must carry client_status "idle"; state must
     * be a 0 or 1 byte, amount nonnegative and batch at least 1. A missing state, amount or batch
     * makes get return null, which fails the instanceof checks.
     */
    private static void validateRequests(Tag value) {
        if (!(value instanceof ListTag requests) || requests.size() > MAX_SLOTS) {
            throw ConfigurationException.invalid();
        }
        for (Tag entry : requests) {
            if (!(entry instanceof CompoundTag request)
                    || !Set.of("state", "key", "amount", "batch", "client_status")
                            .containsAll(request.getAllKeys())
                    || !request.contains("client_status", Tag.TAG_STRING)
                    || !request.getString("client_status").equals("idle")) {
                throw ConfigurationException.invalid();
            }
            booleanValue(request.get("state"));
            nonnegative(request.get("amount"));
            nonnegative(request.get("batch"));
            // nonnegative has already rejected negatives, so this turns away only 0; getLong reads
            // whatever integral type the tag holds.
            if (request.getLong("batch") < 1L) {
                throw ConfigurationException.invalid();
            }
        }
    }

    /**
     * Exactly one entry, tried in order: threshold_mode or caner_mode as a byte 0 or 1, max_size
     * as an int in 1..64, otherwise output_side as up to six distinct direction names. A known key
     * with the wrong tag type falls through, so {max_size: 3b} reaches the output_side check and
     * fails.
     */
    private static void validateExtra(Tag value) {
        if (!(value instanceof CompoundTag extra) || extra.size() != 1) {
            throw ConfigurationException.invalid();
        }
        if (extra.contains("threshold_mode", Tag.TAG_BYTE)) {
            if (extra.getByte("threshold_mode") < 0 || extra.getByte("threshold_mode") > 1) {
                throw ConfigurationException.invalid();
            }
            return;
        }
        if (extra.contains("caner_mode", Tag.TAG_BYTE)) {
            if (extra.getByte("caner_mode") < 0 || extra.getByte("caner_mode") > 1) {
                throw ConfigurationException.invalid();
            }
            return;
        }
        if (extra.contains("max_size", Tag.TAG_INT)) {
            if (extra.getInt("max_size") < 1 || extra.getInt("max_size") > 64) {
                throw ConfigurationException.invalid();
            }
            return;
        }
        if (!(extra.get("output_side") instanceof ListTag sides)
                || sides.size() > 6) {
            throw ConfigurationException.invalid();
        }
        Set<String> unique = new HashSet<>();
        for (Tag side : sides) {
            // Direction.byName yields null for a name that is not a direction, such as "top", and
            // the set rejects repeats like ["up", "up"].
            if (!(side instanceof StringTag name) || Direction.byName(name.getAsString()) == null
                    || !unique.add(name.getAsString())) {
                throw ConfigurationException.invalid();
            }
        }
    }

    private static void booleanValue(Tag value) {
        // Only a ByteTag holding 0 or 1 counts; an IntTag 1 is rejected.
        if (!(value instanceof ByteTag number) || number.getAsByte() < 0 || number.getAsByte() > 1) {
            throw ConfigurationException.invalid();
        }
    }

    private static void nonnegative(Tag value) {
        // Accepts integral numeric tags at 0 or above; float and double are excluded explicitly
        // because NumericTag covers them too.
        if (!(value instanceof NumericTag number) || value instanceof FloatTag || value instanceof DoubleTag
                || number.getAsLong() < 0L) {
            throw ConfigurationException.invalid();
        }
    }

    private static void finite(Tag value, double min, double max) {
        // Integral tags are accepted as well; the range is inclusive and NaN or infinity fails
        // isFinite before the range test, e.g. pressure 20.5 fails against max 20.0.
        if (!(value instanceof NumericTag number) || !Double.isFinite(number.getAsDouble())
                || number.getAsDouble() < min || number.getAsDouble() > max) {
            throw ConfigurationException.invalid();
        }
    }

    static void bounded(Tag tag) {
        // Caps the tag's sizeInBytes at 1 MiB before the node-by-node walk.
        if (tag.sizeInBytes() > 1024 * 1024) {
            throw ConfigurationException.invalid();
        }
        visit(tag, 0, new int[]{0});
    }

    /**
     * The root sits at depth 0, so nodes may lie at most 24 levels below it; count is a
     * one-element array shared by the whole recursion, so the 65,536-node limit covers the entire
     * tree and not each branch. Keys over 256 characters, lists over 4096 elements and strings
     * over 8192 characters fail.
     */
    private static void visit(Tag tag, int depth, int[] count) {
        if (depth > 24 || ++count[0] > 65_536) {
            throw ConfigurationException.invalid();
        }
        if (tag instanceof CompoundTag compound) {
            for (String key : compound.getAllKeys()) {
                if (key.length() > 256) {
                    throw ConfigurationException.invalid();
                }
                visit(compound.get(key), depth + 1, count);
            }
        } else if (tag instanceof ListTag list) {
            if (list.size() > 4096) {
                throw ConfigurationException.invalid();
            }
            for (Tag element : list) {
                visit(element, depth + 1, count);
            }
        } else if (tag instanceof StringTag text && text.getAsString().length() > 8 * 1024) {
            throw ConfigurationException.invalid();
        }
    }

    /**
     * input is the map to import, expected the current capture with each applied requested value
     * written over it, and partial whether any requested value was skipped or changed.
     */
    record Prepared(DataComponentMap input, CompoundTag expected, boolean partial) {}

    /**
     * Builds input from original without its upgrades and patterns, then overlays each decoded
     * entry the device can take; an invalid request throws instead of returning.
     */
    static Prepared prepare(Ae2Target target, CompoundTag requested, DataComponentMap original,
                            HolderLookup.Provider registries) {
        DataComponentMap decoded = decode(requested, registries);
        CompoundTag available = capture(target, registries);
        DataComponentMap.Builder builder = DataComponentMap.builder();
        for (TypedDataComponent<?> entry : original) {
            if (entry.type() != AEComponents.EXPORTED_UPGRADES && entry.type() != AEComponents.EXPORTED_PATTERNS) {
                put(builder, entry.type(), entry.value());
            }
        }
        boolean partial = false;
        CompoundTag expected = available.copy();
        for (TypedDataComponent<?> entry : decoded) {
            String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.type()).toString();
            // A requested id absent from the current capture is skipped and marks partial, as is
            // an empty settings map, which capture leaves out.
            if (!available.contains(id)) {
                partial = true;
                continue;
            }
            Object value = entry.value();
            // A negative pressure is kept only with a vacuum card installed; with -0.5 and no
            // upgrade inventory, the entry is skipped and partial becomes true.
            if (id.equals("appliedpneumatics:expected_pressure")
                    && ((Number) value).floatValue() < 0.0F) {
                Item vacuum = BuiltInRegistries.ITEM.get(ResourceLocation.parse("appliedpneumatics:vacuum_card"));
                if (target.upgrades() == null || !target.upgrades().isInstalled(vacuum)) {
                    partial = true;
                    continue;
                }
            }
            // Each option must name a setting the manager has, or it is dropped with partial; a
            // known setting with an unknown value name aborts the whole prepare. Accepted options
            // are laid over the manager's current export, so options the request omits keep their
            // present values.
            if (entry.type() == AEComponents.EXPORTED_SETTINGS) {
                Map<String, String> options = new HashMap<>();
                IConfigManager manager = target.configManager();
                if (manager == null) {
                    throw ConfigurationException.invalid();
                }
                Map<String, String> wanted = decoded.get(AEComponents.EXPORTED_SETTINGS);
                for (Map.Entry<String, String> option : wanted.entrySet()) {
                    Setting<?> setting = manager.getSettings().stream()
                            .filter(s -> s.getName().equals(option.getKey()))
                            .findFirst().orElse(null);
                    if (setting == null) {
                        partial = true;
                        continue;
                    }
                    if (setting.getValues().stream().noneMatch(v -> v.name().equals(option.getValue()))) {
                        throw ConfigurationException.invalid();
                    }
                    options.put(option.getKey(), option.getValue());
                }
                Map<String, String> combined = new HashMap<>(manager.exportSettings());
                combined.putAll(options);
                value = Map.copyOf(combined);
            } else if (entry.type() == AEComponents.EXPORTED_CONFIG_INV) {
                GenericStackInv filters = target.filters();
                if (filters == null) {
                    throw ConfigurationException.invalid();
                }
                // The list is refitted to exactly filters.size() slots: slot i takes the request
                // when allowed, keeps the current stack when not, or is clamped to getMaxAmount.
                // With 9 slots and a 12-entry request, 9 entries result, and partial is set if any
                // of the extra 3 is non-null.
                List<GenericStack> wanted = decoded.get(AEComponents.EXPORTED_CONFIG_INV);
                List<GenericStack> fitted = new ArrayList<>();
                for (int i = 0; i < filters.size(); i++) {
                    GenericStack stack = i < wanted.size() ? wanted.get(i) : null;
                    if (stack != null) {
                        if (stack.amount() < 0) {
                            throw ConfigurationException.invalid();
                        }
                        if (!filters.isAllowedIn(i, stack.what())) {
                            partial = true;
                            stack = filters.getStack(i);
                        } else if (stack.amount() > filters.getMaxAmount(stack.what())) {
                            partial = true;
                            stack = new GenericStack(stack.what(), filters.getMaxAmount(stack.what()));
                        }
                    }
                    fitted.add(stack);
                }
                for (int i = filters.size(); i < wanted.size(); i++) {
                    if (wanted.get(i) != null) {
                        partial = true;
                    }
                }
                value = fitted;
            }
            put(builder, entry.type(), value);
            // Encoding the value alone gives exactly the NBT this component produces, so expected
            // holds what input will carry; copy detaches it from the throwaway compound.
            DataComponentMap.Builder one = DataComponentMap.builder();
            put(one, entry.type(), value);
            expected.put(id, encode(one.build(), registries).get(id).copy());
        }
        String requestsId = "merequester:exported_requests";
        // When requests are present, the final map is re-encoded so each request at an index that
        // already existed takes its earlier client_status rather than "idle", and the edited NBT
        // is parsed back into input; expected keeps "idle".
        if (expected.contains(requestsId)) {
            CompoundTag full = encode(builder.build(), registries);
            ListTag requests = full.getList(requestsId, Tag.TAG_COMPOUND);
            ListTag previous = encode(original, registries).getList(requestsId, Tag.TAG_COMPOUND);
            // Existing requests keep the client status they currently have.
            for (int i = 0; i < requests.size(); i++) {
                if (i < previous.size()) {
                    requests.getCompound(i).put("client_status", previous.getCompound(i).get("client_status").copy());
                }
            }
            DataComponentMap input = DataComponentMap.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), full)
                    .getOrThrow(ignored -> ConfigurationException.invalid());
            return new Prepared(input, expected, partial);
        }
        return new Prepared(builder.build(), expected, partial);
    }

    /**
     * Stores a value under any component type without a type check, so the caller must pair type
     * and value correctly.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void put(DataComponentMap.Builder builder, DataComponentType type, Object value) {
        builder.set(type, value);
    }
}
