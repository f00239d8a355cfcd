/*
 * Captures, validates and restores a storage upgrade's settings as an NBT compound. capture reads
 * the wrapper's controls by reflection, along with its item and fluid filters, hopper directions
 * and alchemy slots, and writes them under "Controls", "Filters", "Directions" and "Alchemy".
 * validate captures a probe wrapper and uses that capture as a template: the incoming data must
 * match its key sets exactly, and each value is checked for type and range. apply writes data into
 * a wrapper without checks of its own, and reads missing keys as empty or default values. Captures
 * are deterministic (sorted filter roles and tag names), so apply can compare a fresh capture with
 * stored data and skip filters that have not changed. Reflection failures and rejected input all
 * surface as ConfigurationException.invalid().
 */
package com.torvanor.engineerstoolkit.compat.sophisticatedstorage;

import com.torvanor.engineerstoolkit.compat.ConfigurationException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterType;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.PrimaryMatch;
import net.p3pp3rf1y.sophisticatedcore.upgrades.alchemy.AlchemyCondition;
import net.p3pp3rf1y.sophisticatedcore.upgrades.alchemy.AlchemyUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pump.FluidFilterLogic;
import net.p3pp3rf1y.sophisticatedstorage.upgrades.hopper.HopperUpgradeWrapper;

/** Reflection and NBT schema for Sophisticated Storage's stable settings. */
final class StorageUpgradeSettings {
    /**
     * Pairs a getter name with the setter that writes the same value; the getter name is also the
     * NBT key used under "Controls".
     */
    private record Control(String getter, String setter) {
    }

    /**
     * Candidate controls across upgrade types; controls() keeps only those that the given
     * wrapper's class exposes as public methods, so no single upgrade need have them all.
     */
    private static final List<Control> CONTROLS = List.of(
            new Control("shouldShiftClickIntoStorage", "setShiftClickIntoStorage"),
            new Control("shouldRefillCraftingGridNBT", "setRefillCraftingGridNBT"),
            new Control("shouldRefillInput", "setRefillInput"),
            new Control("shouldCompactNonUncraftable", "setCompactNonUncraftable"),
            new Control("shouldWorkInGUI", "setShouldWorkdInGUI"),
            new Control("getFeedAtHungerLevel", "setFeedAtHungerLevel"),
            new Control("shouldFeedImmediatelyWhenHurt", "setFeedImmediatelyWhenHurt"),
            new Control("getDirection", "setDirection"),
            new Control("shouldPickupItems", "setPickupItems"),
            new Control("shouldPickupXp", "setPickupXp"),
            new Control("isInput", "setIsInput"),
            new Control("shouldInteractWithHand", "setInteractWithHand"),
            new Control("shouldInteractWithWorld", "setInteractWithWorld"),
            new Control("shouldInteractWithFluidHandlers", "setInteractWithFluidHandlers"),
            new Control("getVoidType", "setVoidType"),
            new Control("getLevel", "setLevel"),
            new Control("getLevelsToStore", "setLevelsToStore"),
            new Control("getLevelsToTake", "setLevelsToTake"),
            new Control("shouldMendItems", "setMendItems"),
            new Control("isShuffleEnabled", "setShuffleEnabled"),
            new Control("getRepeatMode", "setRepeatMode"),
            new Control("shouldMatchAllEffects", "setMatchAllEffects"),
            new Control("shouldMatchEffectDuration", "setMatchEffectDuration"),
            new Control("shouldMatchEffectAmplifier", "setMatchEffectAmplifier"),
            new Control("getEntityMatch", "setEntityMatch"));

    private StorageUpgradeSettings() {}

    /**
     * Keeps a control only when the public getter exists and a setter accepts exactly the getter's
     * return type, e.g. a getter returning boolean needs a setter taking boolean. The result keeps
     * the order of CONTROLS.
     */
    private static List<Control> controls(Object wrapper) {
        List<Control> result = new ArrayList<>();
        for (Control control : CONTROLS) {
            try {
                Method getter = wrapper.getClass().getMethod(control.getter);
                wrapper.getClass().getMethod(control.setter, getter.getReturnType());
                result.add(control);
            } catch (NoSuchMethodException ignored) {
                // Each upgrade exposes only some of these controls.
            }
        }
        return result;
    }

    /**
     * Looks up a public method on the runtime class by exact parameter types and calls it. Lookup
     * failures, access failures and exceptions thrown by the method itself all become
     * ConfigurationException.invalid().
     */
    private static Object invoke(Object target, String name, Class<?>[] types, Object... args) {
        try {
            return target.getClass().getMethod(name, types).invoke(target, args);
        } catch (ReflectiveOperationException failure) {
            throw ConfigurationException.invalid();
        }
    }

    private static Object get(Object target, String name) {
        return invoke(target, name, new Class<?>[0]);
    }

    /**
     * Always writes "Controls" and "Filters", adds "Directions" only for hopper upgrades and
     * "Alchemy" only for alchemy upgrades. Ghost stacks are saved with count or amount 1, so the
     * capture records what is filtered, not how much.
     */
    static CompoundTag capture(IUpgradeWrapper wrapper, HolderLookup.Provider registries) {
        CompoundTag result = new CompoundTag();
        CompoundTag controls = new CompoundTag();
        CompoundTag filters = new CompoundTag();
        // Enabled is written only for upgrades that can be disabled; apply checks canBeDisabled
        // again before reading it.
        if (wrapper.canBeDisabled()) {
            controls.putBoolean("Enabled", wrapper.isEnabled());
        }
        for (Control control : controls(wrapper)) {
            Object value = get(wrapper, control.getter);
            // Reflection boxes primitive results, so boolean and int getters arrive as Boolean and
            // Integer. A control of any other type fails the whole capture instead of being
            // dropped.
            if (value instanceof Boolean bool) {
                controls.putBoolean(control.getter, bool);
            } else if (value instanceof Integer number) {
                controls.putInt(control.getter, number);
            } else if (value instanceof Enum<?> enumeration) {
                // Enums are stored by constant name and resolved back through enumeration()
                // against the current value's enum class.
                controls.putString(control.getter, enumeration.name());
            } else {
                throw ConfigurationException.invalid();
            }
        }
        itemFilters(wrapper).forEach((name, logic) -> filters.put(name, captureFilter(logic, registries)));
        fluidFilters(wrapper).forEach((name, logic) -> {
            CompoundTag fluids = new CompoundTag();
            // Only filled fluid slots are written, keyed by slot index as a decimal string, e.g. a
            // fluid in slot 2 becomes key "2"; apply reads an absent key as an empty slot.
            for (int slot = 0; slot < logic.getNumberOfFluidFilters(); slot++) {
                FluidStack stack = logic.getFluid(slot);
                if (!stack.isEmpty()) {
                    fluids.put(Integer.toString(slot), stack.copyWithAmount(1).save(registries));
                }
            }
            filters.put(name, fluids);
        });
        if (wrapper instanceof HopperUpgradeWrapper hopper) {
            CompoundTag directions = new CompoundTag();
            // Every direction gets both a Pull/ and a Push/ flag, so this compound holds twelve
            // entries: six directions times two.
            for (Direction direction : Direction.values()) {
                directions.putBoolean("Pull/" + direction.name(), hopper.isPullingFrom(direction));
                directions.putBoolean("Push/" + direction.name(), hopper.isPushingTo(direction));
            }
            result.put("Directions", directions);
        }
        if (wrapper instanceof AlchemyUpgradeWrapper alchemy) {
            CompoundTag slots = new CompoundTag();
            // Unlike filters, every alchemy slot is written, with an empty compound for an empty
            // item, so validate, which compares against this template's key set, requires an entry
            // for each slot.
            for (int slot = 0; slot < alchemy.getFilterHandler().getSlots(); slot++) {
                CompoundTag entry = new CompoundTag();
                ItemStack stack = alchemy.getFilterHandler().getStackInSlot(slot);
                entry.put("Item", stack.isEmpty()
                        ? new CompoundTag()
                        : stack.copyWithCount(1).save(registries));
                entry.putString("Condition", alchemy.getCondition(slot).name());
                entry.putFloat("Value", alchemy.getValue(slot));
                slots.put(Integer.toString(slot), entry);
            }
            result.put("Alchemy", slots);
        }
        result.put("Controls", controls);
        result.put("Filters", filters);
        return result;
    }

    /**
     * Collects the item filter roles the wrapper exposes, keyed by getter name. A method counts
     * only if its declared return type is FilterLogic or a subtype, and the TreeMap keeps the
     * roles in sorted order.
     */
    private static Map<String, FilterLogic> itemFilters(IUpgradeWrapper wrapper) {
        Map<String, FilterLogic> result = new TreeMap<>();
        for (String name : List.of("getFilterLogic",
                "getInputFilterLogic", "getOutputFilterLogic", "getFuelFilterLogic")) {
            try {
                Method method = wrapper.getClass().getMethod(name);
                if (FilterLogic.class.isAssignableFrom(method.getReturnType())) {
                    result.put(name, (FilterLogic) get(wrapper, name));
                }
            } catch (NoSuchMethodException ignored) {
                // Different upgrades expose different stable filter roles.
            }
        }
        return result;
    }

    /**
     * Tells an absent getter apart from a failing one. If the reflective call fails, the method is
     * looked up again: an absent method yields an empty map, while a method that exists but failed
     * rethrows the original exception.
     */
    private static Map<String, FluidFilterLogic> fluidFilters(IUpgradeWrapper wrapper) {
        try {
            return Map.of("getFluidFilterLogic", (FluidFilterLogic) get(wrapper, "getFluidFilterLogic"));
        } catch (ConfigurationException absent) {
            try {
                wrapper.getClass().getMethod("getFluidFilterLogic");
            } catch (NoSuchMethodException expected) {
                return Map.of();
            }
            throw absent;
        }
    }

    /**
     * Serializes one item filter. validateFilter uses this key set as the allowed schema, so
     * "Contents" is required exactly when the logic is a ContentsFilterLogic.
     */
    private static CompoundTag captureFilter(FilterLogic logic,
                                             HolderLookup.Provider registries) {
        CompoundTag data = new CompoundTag();
        CompoundTag items = new CompoundTag();
        data.putBoolean("Allow", logic.isAllowList());
        data.putBoolean("Durability", logic.shouldMatchDurability());
        data.putBoolean("Components", logic.shouldMatchComponents());
        data.putBoolean("AnyTag", logic.shouldMatchAnyTag());
        data.putString("Primary", logic.getPrimaryMatch().name());
        ListTag tags = new ListTag();
        // Sorting makes two captures of the same tag set produce equal lists whatever the set's
        // iteration order, which keeps apply's equality check meaningful.
        logic.getTagKeys().stream().map(tag -> tag.location().toString()).sorted()
                .forEach(name -> tags.add(StringTag.valueOf(name)));
        data.put("Tags", tags);
        FilterLogic.ObservableFilterItemStackHandler handler = logic.getFilterHandler();
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                items.put(Integer.toString(slot), stack.copyWithCount(1).save(registries));
            }
        }
        data.put("Items", items);
        if (logic instanceof ContentsFilterLogic contents) {
            data.putString("Contents", contents.getFilterType().name());
        }
        return data;
    }

    /**
     * Every level's key set must equal the template's, so missing keys and unknown keys are both
     * rejected. The probe is changed along the way, because validateFilter writes accepted filter
     * items into the probe's handlers.
     */
    static void validate(IUpgradeWrapper probe, CompoundTag data,
                         HolderLookup.Provider registries) {
        CompoundTag template = capture(probe, registries);
        keys(data, template.getAllKeys());
        CompoundTag controls = compound(data, "Controls");
        CompoundTag expected = template.getCompound("Controls");
        keys(controls, expected.getAllKeys());
        for (String key : controls.getAllKeys()) {
            // The template's tag type picks the rule. A byte means a strict 0/1 boolean, an int
            // must lie in 0..10000 inclusive (so -1 and 10001 fail), and anything else must be an
            // enum name. Enabled is always a byte, so only real controls reach the enum branch.
            if (expected.contains(key, Tag.TAG_BYTE)) {
                bool(controls, key);
            } else if (expected.contains(key, Tag.TAG_INT)) {
                if (!controls.contains(key, Tag.TAG_INT) || controls.getInt(key) < 0
                        || controls.getInt(key) > 10_000) {
                    throw ConfigurationException.invalid();
                }
            } else {
                // The enum class comes from the probe's current value; getDeclaringClass gives the
                // enum type even for constants that have their own bodies.
                Control control = CONTROLS.stream()
                        .filter(value -> value.getter.equals(key))
                        .findFirst().orElseThrow(ConfigurationException::invalid);
                enumeration(((Enum<?>) get(probe, control.getter)).getDeclaringClass(),
                        string(controls, key));
            }
        }
        CompoundTag filters = compound(data, "Filters");
        keys(filters, template.getCompound("Filters").getAllKeys());
        itemFilters(probe).forEach((name, logic) ->
                validateFilter(logic, compound(filters, name), registries));
        // Fluid slot keys are not matched against the template, because capture omits empty slots.
        // Any in-range index is allowed, but each entry must decode to a non-empty fluid with
        // amount exactly 1.
        fluidFilters(probe).forEach((name, logic) -> {
            CompoundTag fluids = compound(filters, name);
            for (String key : fluids.getAllKeys()) {
                index(key, logic.getNumberOfFluidFilters());
                CompoundTag encoded = compound(fluids, key);
                FluidStack fluid = FluidStack.parseOptional(registries, encoded);
                if (fluid.isEmpty() || fluid.getAmount() != 1) {
                    throw ConfigurationException.invalid();
                }
            }
        });
        if (probe instanceof HopperUpgradeWrapper) {
            CompoundTag directions = compound(data, "Directions");
            keys(directions, template.getCompound("Directions").getAllKeys());
            directions.getAllKeys().forEach(key -> bool(directions, key));
        }
        if (probe instanceof AlchemyUpgradeWrapper alchemy) {
            CompoundTag slots = compound(data, "Alchemy");
            keys(slots, template.getCompound("Alchemy").getAllKeys());
            for (String key : slots.getAllKeys()) {
                index(key, alchemy.getFilterHandler().getSlots());
                CompoundTag entry = compound(slots, key);
                keys(entry, Set.of("Item", "Condition", "Value"));
                // An empty Item compound stands for an empty slot and is allowed; a filled one
                // must be an item the alchemy upgrade accepts.
                ItemStack item = ghost(compound(entry, "Item"), registries);
                if (!item.isEmpty() && !alchemy.isValidAlchemyItem(item)) {
                    throw ConfigurationException.invalid();
                }
                enumeration(AlchemyCondition.class, string(entry, "Condition"));
                // Float.isFinite is checked first because NaN fails every comparison and would
                // slip past the range test alone. The accepted range is -1 to 1 inclusive.
                if (!entry.contains("Value", Tag.TAG_FLOAT) || !Float.isFinite(entry.getFloat("Value"))
                        || entry.getFloat("Value") < -1F || entry.getFloat("Value") > 1F) {
                    throw ConfigurationException.invalid();
                }
            }
        }
    }

    /**
     * Validates one item filter against the key set of its own capture. As a side effect, it
     * stores each accepted ghost item into the matching slot of the filter's handler.
     */
    private static void validateFilter(FilterLogic logic, CompoundTag data,
                                         HolderLookup.Provider registries) {
        keys(data, captureFilter(logic, registries).getAllKeys());
        for (String key : List.of("Allow", "Durability", "Components", "AnyTag")) {
            bool(data, key);
        }
        enumeration(PrimaryMatch.class, string(data, "Primary"));
        if (logic instanceof ContentsFilterLogic contents) {
            enumeration(contents.getFilterType().getClass(), string(data, "Contents"));
        }
        // getList with TAG_STRING returns an empty list when the elements are of another type, so
        // comparing its size with the raw list's size ensures every element is a string. For
        // example, a list of three ints gives 0 against 3 and is rejected. At most 256 tags pass.
        if (!data.contains("Tags", Tag.TAG_LIST) || data.getList("Tags", Tag.TAG_STRING).size()
                != ((ListTag) data.get("Tags")).size() || ((ListTag) data.get("Tags")).size() > 256) {
            throw ConfigurationException.invalid();
        }
        Set<String> seen = new HashSet<>();
        for (Tag tag : data.getList("Tags", Tag.TAG_STRING)) {
            String name = tag.getAsString();
            // Each tag must parse as a resource location and appear only once; seen.add returns
            // false for a duplicate.
            if (ResourceLocation.tryParse(name) == null || !seen.add(name)) {
                throw ConfigurationException.invalid();
            }
        }
        CompoundTag items = compound(data, "Items");
        FilterLogic.ObservableFilterItemStackHandler handler = logic.getFilterHandler();
        for (String key : items.getAllKeys()) {
            int slot = index(key, handler.getSlots());
            ItemStack item = ghost(compound(items, key), registries);
            // Filter items must be non-empty here, unlike alchemy items, because capture omits
            // empty filter slots rather than writing empty compounds.
            if (item.isEmpty() || !handler.isItemValid(slot, item)) {
                throw ConfigurationException.invalid();
            }
            handler.setStackInSlot(slot, item);
        }
    }

    /**
     * Each part is written only when it differs from the wrapper's current state, and the Enabled
     * flag is handled last, after all other settings.
     */
    static void apply(IUpgradeWrapper wrapper, CompoundTag data,
                      HolderLookup.Provider registries) {
        CompoundTag controls = data.getCompound("Controls");
        for (Control control : controls(wrapper)) {
            Object current = get(wrapper, control.getter);
            Object desired;
            if (current instanceof Boolean) {
                desired = controls.getBoolean(control.getter);
            } else if (current instanceof Integer) {
                desired = controls.getInt(control.getter);
            } else {
                desired = enumeration(((Enum<?>) current).getDeclaringClass(),
                        controls.getString(control.getter));
            }
            if (!current.equals(desired)) {
                // Boxed values are passed through primitive boolean or int parameter types; enum
                // values use their declaring enum class.
                Class<?> type = current instanceof Boolean ? boolean.class
                        : current instanceof Integer ? int.class
                        : ((Enum<?>) current).getDeclaringClass();
                invoke(wrapper, control.setter, new Class<?>[]{type}, desired);
            }
        }
        itemFilters(wrapper).forEach((name, logic) -> {
            CompoundTag filter = data.getCompound("Filters").getCompound(name);
            // A filter whose fresh capture already equals the stored compound is left untouched;
            // otherwise every part of it is rewritten.
            if (captureFilter(logic, registries).equals(filter)) {
                return;
            }
            logic.setAllowList(filter.getBoolean("Allow"));
            logic.setMatchDurability(filter.getBoolean("Durability"));
            logic.setMatchComponents(filter.getBoolean("Components"));
            logic.setMatchAnyTag(filter.getBoolean("AnyTag"));
            logic.setPrimaryMatch(PrimaryMatch.valueOf(filter.getString("Primary")));
            // Iterates over a copy of the tag keys while removing each one, so the removals cannot
            // disturb the loop; the stored tags are added only after all old ones are gone.
            for (TagKey<Item> tag : new ArrayList<>(logic.getTagKeys())) {
                logic.removeTagName(tag);
            }
            for (Tag tag : filter.getList("Tags", Tag.TAG_STRING)) {
                logic.addTag(TagKey.create(Registries.ITEM,
                        ResourceLocation.parse(tag.getAsString())));
            }
            if (logic instanceof ContentsFilterLogic contents) {
                contents.setDepositFilterType((ContentsFilterType) enumeration(contents.getFilterType().getClass(),
                        filter.getString("Contents")));
            }
            // Every slot is rewritten. A slot with no stored key reads as an empty compound, which
            // ghost turns into an empty stack, clearing that slot.
            for (int slot = 0; slot < logic.getFilterHandler().getSlots(); slot++) {
                logic.getFilterHandler().setStackInSlot(slot, ghost(
                        filter.getCompound("Items").getCompound(Integer.toString(slot)), registries));
            }
        });
        fluidFilters(wrapper).forEach((name, logic) -> {
            // Likewise, every fluid slot is set, and a missing key yields an empty compound that
            // parses as an empty fluid.
            for (int slot = 0; slot < logic.getNumberOfFluidFilters(); slot++) {
                logic.setFluid(slot, FluidStack.parseOptional(registries,
                        data.getCompound("Filters").getCompound(name)
                                .getCompound(Integer.toString(slot))));
            }
        });
        if (wrapper instanceof HopperUpgradeWrapper hopper) {
            for (Direction direction : Direction.values()) {
                hopper.setPullingFrom(direction,
                        data.getCompound("Directions").getBoolean("Pull/" + direction.name()));
                hopper.setPushingTo(direction,
                        data.getCompound("Directions").getBoolean("Push/" + direction.name()));
            }
        }
        if (wrapper instanceof AlchemyUpgradeWrapper alchemy) {
            for (int slot = 0; slot < alchemy.getFilterHandler().getSlots(); slot++) {
                CompoundTag entry = data.getCompound("Alchemy").getCompound(Integer.toString(slot));
                alchemy.getFilterHandler().setStackInSlot(slot,
                        ghost(entry.getCompound("Item"), registries));
                alchemy.setConditionValue(slot, AlchemyCondition.valueOf(entry.getString("Condition")),
                        entry.getFloat("Value"));
            }
        }
        // Enabled is read only for upgrades that can be disabled, matching capture, and the setter
        // is called only when the value differs.
        if (wrapper.canBeDisabled() && wrapper.isEnabled() != controls.getBoolean("Enabled")) {
            wrapper.setEnabled(controls.getBoolean("Enabled"));
        }
    }

    /**
     * Requires exact set equality: with template keys {A, B}, both {A} and {A, B, C} fail.
     */
    static void keys(CompoundTag data, Set<String> keys) {
        if (!data.getAllKeys().equals(keys)) {
            throw ConfigurationException.invalid();
        }
    }

    static CompoundTag compound(CompoundTag data, String key) {
        if (!data.contains(key, Tag.TAG_COMPOUND)) {
            throw ConfigurationException.invalid();
        }
        return data.getCompound(key);
    }

    static String string(CompoundTag data, String key) {
        if (!data.contains(key, Tag.TAG_STRING)) {
            throw ConfigurationException.invalid();
        }
        return data.getString(key);
    }

    /**
     * Only bytes 0 and 1 pass; getBoolean alone would read any non-zero byte, such as 2, as true.
     */
    static boolean bool(CompoundTag data, String key) {
        if (!data.contains(key, Tag.TAG_BYTE) || data.getByte(key) < 0 || data.getByte(key) > 1) {
            throw ConfigurationException.invalid();
        }
        return data.getBoolean(key);
    }

    /**
     * Accepts only the canonical decimal form of an index in 0..capacity-1. With capacity 9, "3"
     * passes; "03", "+3" and "-0" parse but differ from their toString form, and "9" is out of
     * range.
     */
    static int index(String key, int capacity) {
        try {
            int value = Integer.parseInt(key);
            if (value < 0 || value >= capacity || !key.equals(Integer.toString(value))) {
                throw ConfigurationException.invalid();
            }
            return value;
        } catch (NumberFormatException failure) {
            throw ConfigurationException.invalid();
        }
    }

    /**
     * Takes a raw class so that any runtime enum class can be passed in; an unknown constant name
     * becomes ConfigurationException.invalid().
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Enum<?> enumeration(Class<?> type, String value) {
        try {
            return Enum.valueOf((Class) type, value);
        } catch (IllegalArgumentException failure) {
            throw ConfigurationException.invalid();
        }
    }

    /**
     * Decodes a single-item ghost stack, where an empty compound means no item. Otherwise only id,
     * count and components may appear, and count must be an int equal to 1, so a count of 2 fails.
     * A stack that still decodes as empty is also rejected.
     */
    static ItemStack ghost(CompoundTag data, HolderLookup.Provider registries) {
        if (data.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (!Set.of("id", "count", "components").containsAll(data.getAllKeys())
                || !data.contains("count", Tag.TAG_INT) || data.getInt("count") != 1) {
            throw ConfigurationException.invalid();
        }
        ItemStack stack = ItemStack.parseOptional(registries, data);
        if (stack.isEmpty()) {
            throw ConfigurationException.invalid();
        }
        return stack;
    }
}
