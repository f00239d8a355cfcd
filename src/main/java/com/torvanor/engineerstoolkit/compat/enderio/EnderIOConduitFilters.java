/*
 * Captures EnderIO filter items and their settings from a conduit's filter inventory as an NBT
 * list, and pastes such lists onto other conduits using filters taken from the player's inventory.
 * capture records each occupied slot's number, item id and encoded component data, then runs the
 * result through validateShape and configured so it fails if the paste path would reject it. Plan
 * runs against a snapshot of the player inventory: any number of add calls stage changes on
 * copies, install checks that nothing moved and then writes everything, and rollback restores both
 * sides if install fails partway. Any entry outside the accepted kinds, sizes or slot ranges
 * throws a ConfigurationException.
 */
package com.torvanor.engineerstoolkit.compat.enderio;

import com.enderio.enderio.content.filters.fluid.EnderFluidFilter;
import com.enderio.enderio.content.filters.item.general.DamageFilterMode;
import com.enderio.enderio.content.filters.item.general.EnderItemFilter;
import com.enderio.enderio.content.filters.item.limited.LimitedItemFilter;
import com.enderio.enderio.content.filters.redstone.RedstoneCountFilter;
import com.enderio.enderio.content.filters.redstone.RedstoneTimerFilter;
import com.torvanor.engineerstoolkit.GadgetFeedback;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.InventoryReturns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

final class EnderIOConduitFilters {
    static final String KEY = "Filters";
    private EnderIOConduitFilters() {}
    /**
     * component is the EnderIO data component path, or null for filters with no stored settings;
     * slots caps both the entry count and the entry indices; advanced allows item filters to
     * compare components and use damage modes.
     */
    private record Kind(String component, int slots, boolean advanced) {}
    /**
     * Maps an item id to its Kind and throws the unsupported-filter exception for anything outside
     * the enderio namespace, unregistered, or not listed, so every accepted entry names a known
     * filter. For example, enderio:big_advanced_item_filter gives item_filter with 36 slots and
     * advanced set.
     */
    private static Kind kind(ResourceLocation id) {
        if (!"enderio".equals(id.getNamespace()) || !BuiltInRegistries.ITEM.containsKey(id))
            throw unsupported();
        return switch (id.getPath()) {
            case "basic_item_filter" -> new Kind("item_filter", 9, false);
            case "advanced_item_filter" -> new Kind("item_filter", 18, true);
            case "big_item_filter" -> new Kind("item_filter", 36, false);
            case "big_advanced_item_filter" -> new Kind("item_filter", 36, true);
            case "limited_item_filter" -> new Kind("limited_item_filter", 18, true);
            case "basic_fluid_filter" -> new Kind("fluid_filter", 9, false);
            case "basic_chemical_filter" -> new Kind("chemical_filter", 9, false);
            case "redstone_and_filter", "redstone_nand_filter", "redstone_or_filter", "redstone_nor_filter",
                    "redstone_xor_filter", "redstone_xnor_filter" ->
                    new Kind("redstone_filter_double_channel", 0, false);
            case "redstone_counting_filter" -> new Kind("redstone_count_filter", 0, false);
            case "redstone_timer_filter" -> new Kind("redstone_timer_filter", 0, false);
            // These filters have no component, so configured requires their Data to be empty.
            case "redstone_not_filter", "redstone_sensor_filter", "redstone_toggle_filter" -> new Kind(null, 0, false);
            default -> throw unsupported();
        };
    }
    private static ConfigurationException unsupported() {
        return new ConfigurationException("message.engineerstoolkit.configuration_gadget.enderio_filter_unsupported");
    }
    /**
     * Looks up the registered EnderIO component type for the kind, returning null for
     * component-less kinds and throwing invalid if the type or its codec is missing. Casting to
     * Object lets the codec encode and parse values without naming the concrete type.
     */
    private static DataComponentType<Object> component(Kind kind) {
        if (kind.component() == null)
            return null;
        DataComponentType<?> value = BuiltInRegistries.DATA_COMPONENT_TYPE.get(
                ResourceLocation.fromNamespaceAndPath("enderio", kind.component()));
        if (value == null || value.codec() == null)
            throw ConfigurationException.invalid();
        @SuppressWarnings("unchecked") DataComponentType<Object> cast =
                (DataComponentType<Object>) value;
        return cast;
    }
    // Drops runtime state (elapsed ticks, current count) so only the configuration is kept.
    private static Object configurationOnly(Object value) {
        if (value instanceof RedstoneTimerFilter.Component timer)
            return new RedstoneTimerFilter.Component(0, timer.maxTicks());
        if (value instanceof RedstoneCountFilter.Component count)
            return new RedstoneCountFilter.Component(count.channel1(), count.maxCount(), 0, false);
        return value;
    }
    /**
     * Encodes through the level's registry access so registry-backed contents serialize; an
     * encoding error throws invalid instead of producing a partial tag.
     */
    private static Tag encode(UseOnContext context, DataComponentType<Object> component, Object value) {
        return component.codec().encodeStart(context.getLevel().registryAccess()
                .createSerializationContext(NbtOps.INSTANCE), value).result()
                .orElseThrow(ConfigurationException::invalid);
    }
    static ListTag capture(UseOnContext context, IItemHandlerModifiable inventory) {
        ListTag result = new ListTag();
        // A null inventory yields an empty list, which later validates as an empty paste.
        if (inventory == null)
            return result;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.isEmpty())
                continue;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // kind throws for any non-filter item in a slot, so capture aborts instead of skipping
            // it.
            DataComponentType<Object> component = component(kind(id));
            CompoundTag request = new CompoundTag();
            request.putInt("Slot", slot);
            request.putString("Item", id.toString());
            CompoundTag data = new CompoundTag();
            // With no component on the stack, Data stays empty, which configured treats as
            // removing the component.
            if (component != null && stack.has(component)) {
                // Timer filters are stored as a plain Interval compound rather than codec output,
                // matching the special case in configured and dropping the elapsed ticks.
                if (stack.get(component) instanceof RedstoneTimerFilter.Component timer) {
                    CompoundTag interval = new CompoundTag();
                    interval.putInt("Interval", timer.maxTicks());
                    data.put("Value", interval);
                } else {
                    data.put("Value", encode(context, component, configurationOnly(stack.get(component))));
                }
            }
            request.put("Data", data);
            result.add(request);
        }
        // The results of configured are discarded here; only its exceptions matter. For example,
        // an item in slot 2 makes validateShape throw, because only slots 0 and 1 are accepted.
        validateShape(result);
        for (Tag value : result)
            configured(context, (CompoundTag) value, requestedItem((CompoundTag) value));
        return result;
    }
    /**
     * Accepts only a list of at most two compounds totalling no more than 128 KiB, each with
     * exactly the keys Slot, Item and Data: Slot is 0 or 1 and appears at most once, Item parses
     * as an id, and Data is at most 64 KiB and is either empty or holds only a compound Value. An
     * empty list passes.
     */
    static void validateShape(Tag value) {
        if (!(value instanceof ListTag list) || list.size() > 2
                || list.sizeInBytes() > 128 * 1024
                || !list.isEmpty() && list.getElementType() != Tag.TAG_COMPOUND)
            throw ConfigurationException.invalid();
        Set<Integer> seen = new HashSet<>();
        for (Tag entry : list) {
            // The element-type check above ensures each entry is a compound before this cast.
            CompoundTag request = (CompoundTag) entry;
            if (!request.getAllKeys().equals(Set.of("Slot", "Item", "Data"))
                    || !request.contains("Slot", Tag.TAG_INT)
                    || request.getInt("Slot") < 0 || request.getInt("Slot") > 1
                    || !seen.add(request.getInt("Slot"))
                    || !request.contains("Item", Tag.TAG_STRING)
                    || ResourceLocation.tryParse(request.getString("Item")) == null
                    || !request.contains("Data", Tag.TAG_COMPOUND)
                    || request.sizeInBytes() > 64 * 1024)
                throw ConfigurationException.invalid();
            CompoundTag data = request.getCompound("Data");
            if (!data.isEmpty()
                    && (!data.getAllKeys().equals(Set.of("Value"))
                    || !data.contains("Value", Tag.TAG_COMPOUND)))
                throw ConfigurationException.invalid();
        }
    }
    /**
     * kind is called only for its exception, rejecting ids that are not supported filters before
     * the registry lookup; the result is a fresh default stack.
     */
    private static ItemStack requestedItem(CompoundTag request) {
        ResourceLocation id = ResourceLocation.parse(request.getString("Item"));
        kind(id);
        return BuiltInRegistries.ITEM.get(id).getDefaultInstance();
    }
    /**
     * Returns a copy of actual with the request's Data applied and checked against the filter
     * kind. Component-less kinds need empty Data, and empty Data on other kinds removes the
     * component, except for redstone kinds, which must carry a value.
     */
    private static ItemStack configured(UseOnContext context, CompoundTag request, ItemStack actual) {
        ResourceLocation id = ResourceLocation.parse(request.getString("Item"));
        Kind kind = kind(id);
        DataComponentType<Object> component = component(kind);
        CompoundTag data = request.getCompound("Data");
        ItemStack result = actual.copy();
        if (component == null) {
            if (!data.isEmpty()) throw ConfigurationException.invalid();
            return result;
        }
        if (data.isEmpty()) {
            if (kind.component().startsWith("redstone_")) throw ConfigurationException.invalid();
            result.remove(component);
            return result;
        }
        Tag encoded = data.get("Value");
        // The interval must be at least 1, and the target's elapsed ticks are kept, or 0 if it has
        // no timer component. For example, Interval 20 on a stack at tick 5 gives Component(5,
        // 20).
        if (kind.component().equals("redstone_timer_filter")) {
            if (!(encoded instanceof CompoundTag interval)
                    || !interval.getAllKeys().equals(Set.of("Interval"))
                    || !interval.contains("Interval", Tag.TAG_INT)
                    || interval.getInt("Interval") < 1)
                throw ConfigurationException.invalid();
            Object local = actual.get(component);
            result.set(component, new RedstoneTimerFilter.Component(
                    local instanceof RedstoneTimerFilter.Component timer ? timer.ticks() : 0,
                    interval.getInt("Interval")));
            return result;
        }
        // Slotted filters are checked before parsing: the list under fluids, chemicals or items
        // holds at most slots entries, each with an index in [0, slots). A basic item filter
        // therefore rejects index 9.
        if (kind.slots() > 0) {
            String key = kind.component().equals("fluid_filter") ? "fluids"
                    : kind.component().equals("chemical_filter") ? "chemicals" : "items";
            if (!(encoded instanceof CompoundTag tag)
                    || !(tag.get(key) instanceof ListTag entries)
                    || entries.size() > kind.slots())
                throw ConfigurationException.invalid();
            for (Tag entry : entries)
                if (!(entry instanceof CompoundTag indexed) || !indexed.contains("index", Tag.TAG_INT)
                        || indexed.getInt("index") < 0
                        || indexed.getInt("index") >= kind.slots())
                    throw ConfigurationException.invalid();
        }
        Object parsed = component.codec().parse(context.getLevel().registryAccess()
                .createSerializationContext(NbtOps.INSTANCE), encoded)
                .result().orElseThrow(ConfigurationException::invalid);
        // Re-encoding the parsed value must reproduce the input exactly, which rejects extra or
        // non-canonical fields. The value must also carry no runtime counters.
        if (!encode(context, component, parsed).equals(encoded) || !configurationOnly(parsed).equals(parsed))
            throw ConfigurationException.invalid();
        // After parsing, the match count is checked again, and non-advanced item filters may not
        // compare components or use any damage mode other than IGNORE.
        if (parsed instanceof EnderItemFilter filter && (filter.matches().size() > kind.slots()
                || !kind.advanced() && (filter.shouldCompareComponents()
                || filter.damageFilterMode() != DamageFilterMode.IGNORE)))
            throw ConfigurationException.invalid();
        if (parsed instanceof LimitedItemFilter filter
                && filter.matches().size() > kind.slots())
            throw ConfigurationException.invalid();
        if (parsed instanceof EnderFluidFilter filter
                && filter.matches().size() > kind.slots())
            throw ConfigurationException.invalid();
        // Chemical filters get no typed check after parsing, so the raw chemicals list length is
        // checked again.
        if (kind.component().equals("chemical_filter")
                && (!(encoded instanceof CompoundTag tag)
                || !(tag.get("chemicals") instanceof ListTag chemicals)
                || chemicals.size() > kind.slots()))
            throw ConfigurationException.invalid();
        // The target's current count and deactivated flag are kept, so a paste changes only the
        // channel and maxCount.
        if (parsed instanceof RedstoneCountFilter.Component count) {
            if (count.maxCount() < 0) throw ConfigurationException.invalid();
            Object local = actual.get(component);
            parsed = new RedstoneCountFilter.Component(count.channel1(), count.maxCount(),
                    local instanceof RedstoneCountFilter.Component previous ? previous.count() : 0,
                    local instanceof RedstoneCountFilter.Component prior && prior.deactivated());
        }
        result.set(component, parsed);
        return result;
    }
    /**
     * Holds the slot contents that install expects to find and the stack it will write there.
     */
    private record Change(IItemHandlerModifiable inventory, int slot, ItemStack original, ItemStack replacement) {}
    /**
     * Holds a displaced filter and the player slot its replacement was taken from, for
     * InventoryReturns.store.
     */
    private record Return(ItemStack stack, int slot) {}
    /**
     * original is a snapshot taken at construction, and planned is the simulated player inventory
     * after every accepted add. Real inventories change only in install.
     */
    static final class Plan {
        private final UseOnContext context;
        private final List<ItemStack> original = new ArrayList<>();
        private List<ItemStack> planned = new ArrayList<>();
        private final List<Change> changes = new ArrayList<>();
        private final List<Return> returned = new ArrayList<>();
        private final InventoryReturns.Drops drops = new InventoryReturns.Drops();
        private boolean started;
        private int installed;
        private int skipped;
        Plan(UseOnContext context) {
            this.context = context;
            Inventory inventory = context.getPlayer().getInventory();
            for (int slot = 0; slot < inventory.getContainerSize(); slot++)
                original.add(inventory.getItem(slot).copy());
            planned = copy(original);
        }
        /**
         * The first loop checks every request against the target inventory before any state
         * changes, so a bad request throws early. The second loop works on a copy of planned, and
         * the Plan's fields are updated only after the loop finishes, so an exception leaves them
         * untouched. The method returns false if any requested filter was not found.
         */
        boolean add(IItemHandlerModifiable inventory, ListTag requests) {
            validateShape(requests);
            for (Tag value : requests) {
                CompoundTag request = (CompoundTag) value;
                ItemStack example = configured(context, request, requestedItem(request));
                int slot = request.getInt("Slot");
                if (inventory == null || slot >= inventory.getSlots()
                        || !inventory.isItemValid(slot, example))
                    throw ConfigurationException.invalid();
            }
            List<ItemStack> next = copy(planned);
            List<Change> additions = new ArrayList<>();
            List<Return> refunds = new ArrayList<>();
            int newItems = 0, newSkips = 0;
            boolean complete = true;
            for (Tag value : requests) {
                CompoundTag request = (CompoundTag) value;
                int slot = request.getInt("Slot");
                ItemStack old = inventory.getStackInSlot(slot).copy();
                Item item = requestedItem(request).getItem();
                ItemStack replacement;
                // The first simulated player slot holding the item supplies it. Any filter already
                // in the target slot is queued for return, tied to that player slot.
                if (!old.is(item)) {
                    int selected = -1;
                    for (int index = 0; index < next.size(); index++)
                        if (next.get(index).is(item)) {
                            selected = index;
                            break;
                        }
                    // A missing filter is counted as skipped and reported to the player, and the
                    // target slot is left as it is.
                    if (selected < 0) {
                        newSkips++;
                        complete = false;
                        GadgetFeedback.missing(requestedItem(request));
                        continue;
                    }
                    replacement = configured(context, request, next.get(selected).copyWithCount(1));
                    next.get(selected).shrink(1);
                    if (!old.isEmpty()) refunds.add(new Return(old, selected));
                    newItems++;
                } else {
                    replacement = configured(context, request, old);
                }
                if (!inventory.isItemValid(slot, replacement))
                    throw ConfigurationException.invalid();
                // Slots whose contents would not change are left out, so install does not rewrite
                // them.
                if (!ItemStack.matches(old, replacement))
                    additions.add(new Change(inventory, slot, old, replacement));
            }
            planned = next;
            changes.addAll(additions);
            returned.addAll(refunds);
            installed += newItems;
            skipped += newSkips;
            return complete;
        }
        /**
         * First throws invalid if the player inventory or any target slot no longer matches what
         * was planned, before anything is written. Returned filters are then stored into planned,
         * so they reach the player's inventory in the write that follows. After started is set, a
         * failed target write throws, and rollback restores both sides.
         */
        void install() {
            Inventory playerInventory = context.getPlayer().getInventory();
            for (int slot = 0; slot < original.size(); slot++)
                if (!ItemStack.matches(playerInventory.getItem(slot), original.get(slot)))
                    throw ConfigurationException.invalid();
            for (Change change : changes)
                if (!ItemStack.matches(change.inventory().getStackInSlot(change.slot()), change.original()))
                    throw ConfigurationException.invalid();
            for (Return item : returned)
                drops.add(InventoryReturns.store(planned, item.stack(), item.slot()));
            started = true;
            for (int slot = 0; slot < original.size(); slot++)
                if (!ItemStack.matches(original.get(slot), planned.get(slot)))
                    playerInventory.setItem(slot, planned.get(slot).copy());
            for (Change change : changes) {
                change.inventory().setStackInSlot(change.slot(), change.replacement().copy());
                if (!ItemStack.matches(change.inventory().getStackInSlot(change.slot()), change.replacement()))
                    throw ConfigurationException.invalid();
            }
            syncInventory();
        }
        /**
         * drops.rollback always runs; slot restores happen only once install has started writing.
         * Every target restore is attempted even if an earlier one throws, the player inventory is
         * restored and synced, and then the first failure is rethrown with later ones suppressed.
         */
        void rollback() {
            drops.rollback();
            if (!started) return;
            RuntimeException failure = null;
            for (Change change : changes) {
                try {
                    change.inventory().setStackInSlot(change.slot(), change.original().copy());
                } catch (RuntimeException problem) {
                    if (failure == null) failure = problem;
                    else failure.addSuppressed(problem);
                }
            }
            for (int slot = 0; slot < original.size(); slot++)
                if (!ItemStack.matches(original.get(slot), planned.get(slot)))
                    context.getPlayer().getInventory().setItem(slot, original.get(slot).copy());
            syncInventory();
            started = false;
            if (failure != null) throw failure;
        }
        /**
         * Hands the drops collected while storing returned filters to the player.
         */
        void dropReturns() {
            drops.spawn(context.getPlayer());
        }
        /**
         * Skipped filters take priority: two installed and one skipped gives
         * enderio_filters_missing, and none of either gives pasted.
         */
        String feedback() {
            return skipped > 0 ? "enderio_filters_missing"
                    : installed > 0 ? "enderio_filters_installed" : "pasted";
        }
        /**
         * Broadcasts both the inventory menu and any other open menu so the client sees the
         * changed stacks.
         */
        private void syncInventory() {
            Player player = context.getPlayer();
            player.getInventory().setChanged();
            player.inventoryMenu.broadcastChanges();
            if (player.containerMenu != player.inventoryMenu) player.containerMenu.broadcastChanges();
        }
        /**
         * Copies each stack so that shrink calls on planned never reach original or the live
         * inventory.
         */
        private static List<ItemStack> copy(List<ItemStack> stacks) {
            List<ItemStack> result = new ArrayList<>();
            for (ItemStack stack : stacks) result.add(stack.copy());
            return result;
        }
    }
}
