/*
 * Copies the settings of a Sophisticated Storage barrel, chest, shulker box or limited barrel into
 * a CompoundTag, and pastes such a tag onto another storage of the same family. Both directions
 * start from target(), which resolves the clicked block to its main block entity plus, for a
 * double chest, its partner, and checks that every part may be used. copy() records the controls
 * and each listed upgrade module with its settings, then runs validate() on the result, the same
 * check that paste runs first. pasteWithFeedback() snapshots the parts, plans tier upgrades and
 * module insertions on an off-world clone while reserving payment, confirms the world has not
 * changed, then extracts payment and applies tiers, modules and controls in that order. If
 * anything fails after the world was changed, it restores the snapshots and rolls the payment
 * back.
 */
package com.torvanor.engineerstoolkit.compat.sophisticatedstorage;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.GadgetFeedback;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.p3pp3rf1y.sophisticatedcore.common.gui.SortBy;
import net.p3pp3rf1y.sophisticatedcore.renderdata.DisplaySide;
import net.p3pp3rf1y.sophisticatedcore.settings.SettingsHandler;
import net.p3pp3rf1y.sophisticatedcore.settings.itemdisplay.ItemDisplaySettingsCategory;
import net.p3pp3rf1y.sophisticatedcore.settings.nosort.NoSortSettingsCategory;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeItem;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedstorage.block.ChestBlock;
import net.p3pp3rf1y.sophisticatedstorage.block.ChestBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.LimitedBarrelBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockBase;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageWrapper;
import net.p3pp3rf1y.sophisticatedstorage.block.WoodStorageBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.item.StorageTierUpgradeItem;

import org.slf4j.Logger;

/**
 * Stateless apart from the modern flag, so one instance can serve every copy and paste.
 */
public final class SophisticatedStorageAdapter implements ConfigurationAdapter {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "sophisticated_storage");
    /**
     * A tier is its index in this list. Index 0 adds no prefix to block ids, and every other index
     * adds its name plus an underscore, so tier 2 gives "iron_barrel". Tier upgrade item ids are
     * also built from these names.
     */
    private static final List<String> TIERS = List.of("basic", "copper", "iron", "gold", "diamond", "netherite");
    /**
     * Only upgrade items whose path is in this set are copied, and module() rejects every other
     * id, so unlisted upgrades in a storage are left out of profiles.
     */
    private static final Set<String> MODULES = Set.of(
            "pickup_upgrade", "advanced_pickup_upgrade",
            "filter_upgrade", "advanced_filter_upgrade",
            "magnet_upgrade", "advanced_magnet_upgrade",
            "feeding_upgrade", "advanced_feeding_upgrade",
            "compacting_upgrade", "advanced_compacting_upgrade",
            "void_upgrade", "advanced_void_upgrade",
            "smelting_upgrade", "auto_smelting_upgrade",
            "smoking_upgrade", "auto_smoking_upgrade",
            "blasting_upgrade", "auto_blasting_upgrade",
            "crafting_upgrade", "stonecutter_upgrade",
            "jukebox_upgrade", "advanced_jukebox_upgrade",
            "pump_upgrade", "advanced_pump_upgrade", "xp_pump_upgrade",
            "hopper_upgrade", "advanced_hopper_upgrade",
            "alchemy_upgrade", "advanced_alchemy_upgrade", "compression_upgrade",
            "stack_upgrade_tier_1", "stack_upgrade_tier_1_plus", "stack_upgrade_tier_2",
            "stack_upgrade_tier_3", "stack_upgrade_tier_4", "stack_upgrade_tier_5");

    /**
     * When true, eligible() also looks up isLinkedStorage reflectively and refuses storages for
     * which it returns true.
     */
    private final boolean modern;

    SophisticatedStorageAdapter(boolean modern) {
        this.modern = modern;
    }

    @Override
    public ResourceLocation id() {
        return ID;
    }

    /**
     * family is the block path with the tier prefix removed, for example "chest" or
     * "limited_barrel_3", and tier is an index into TIERS.
     */
    private record Kind(String family, int tier) {}

    /**
     * main is the block entity whose wrapper holds the inventory and upgrades. parts lists main
     * first, then the partner half when the chest is double.
     */
    private record Target(StorageBlockEntity main, List<StorageBlockEntity> parts) {
        boolean doubled() {
            return parts.size() == 2;
        }
    }

    /**
     * Snapshot of one part before a paste, used both to detect changes during planning and to
     * rebuild the part on failure.
     */
    private record Saved(BlockPos pos, BlockState state, CompoundTag data) {}

    /**
     * rank is the tier the storage reaches once this step's upgrade item has been used.
     */
    private record TierStep(StorageTierUpgradeItem item, StorageUpgradeFunding.Request payment, int rank) {}

    /**
     * payment is null when the module was already in that slot and only its settings are pasted.
     */
    private record ModuleStep(int slot, ItemStack type, CompoundTag settings, StorageUpgradeFunding.Request payment) {}

    /**
     * Tries every tier prefix against the three plain families and against limited barrels with
     * one to four slots. For "limited_gold_barrel_3" the loop reaches tier 3 with prefix "gold_"
     * and returns family "limited_barrel_3". Null is returned for a null id, another namespace or
     * any unmatched path.
     */
    private static Kind kind(ResourceLocation id) {
        if (id == null || !id.getNamespace().equals("sophisticatedstorage")) {
            return null;
        }
        for (int tier = 0; tier < TIERS.size(); tier++) {
            String prefix = tier == 0 ? "" : TIERS.get(tier) + "_";
            for (String family : List.of("barrel", "chest", "shulker_box")) {
                if (id.getPath().equals(prefix + family)) {
                    return new Kind(family, tier);
                }
            }
            for (int slots = 1; slots <= 4; slots++) {
                if (id.getPath().equals("limited_" + prefix + "barrel_" + slots)) {
                    return new Kind("limited_barrel_" + slots, tier);
                }
            }
        }
        return null;
    }

    /**
     * Resolves the kind from the registry key of the block entity's current block, so it follows
     * the block after a tier upgrade.
     */
    private static Kind kind(StorageBlockEntity be) {
        return kind(BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()));
    }

    @Override
    public boolean supports(UseOnContext context) {
        // Only the clicked block is checked here, with no partner or permission checks, which
        // target() adds.
        return context.getLevel().getBlockEntity(context.getClickedPos()) instanceof StorageBlockEntity be
                && kind(be) != null;
    }

    /**
     * A part is refused while removed, open in a menu, in the middle of an upgrade, or packed. It
     * also needs a non-spectator player allowed to interact with and use the held item at its
     * position. A null player is always refused.
     */
    private boolean eligible(UseOnContext context, StorageBlockEntity be) {
        if (be.isRemoved() || be.isOpen() || be.isBeingUpgraded()
                || be instanceof WoodStorageBlockEntity wood && wood.isPacked()) {
            return false;
        }
        if (modern) {
            // Linked storages only exist in newer versions, so the check is looked up at runtime
            try {
                if ((boolean) StorageBlockEntity.class.getMethod("isLinkedStorage").invoke(be)) {
                    return false;
                }
            } catch (ReflectiveOperationException unsupported) {
                // When the reflective lookup or call fails, the storage is treated as ineligible
                // instead of skipping the check.
                return false;
            }
        }
        Player player = context.getPlayer();
        return player != null && !player.isSpectator()
                && context.getLevel().mayInteract(player, be.getBlockPos())
                && player.mayUseItemAt(be.getBlockPos(), context.getClickedFace(), context.getItemInHand());
    }

    /**
     * Returns the resolved target or throws. An unsupported block gives the generic invalid error,
     * and an ineligible part gives the sophisticated_unavailable message.
     */
    private Target target(UseOnContext context) {
        if (!supports(context)) {
            throw ConfigurationException.invalid();
        }
        StorageBlockEntity clicked = (StorageBlockEntity) context.getLevel().getBlockEntity(context.getClickedPos());
        List<StorageBlockEntity> parts = new ArrayList<>();
        StorageBlockEntity main = clicked;
        // Only chests whose TYPE is not SINGLE go through the partner lookup. Every other storage
        // is a single part.
        if (clicked instanceof ChestBlockEntity chest
                && chest.getBlockState().getValue(ChestBlock.TYPE) != net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
            BlockPos partnerPos = clicked.getBlockPos().relative(ChestBlock.getConnectedDirection(clicked.getBlockState()));
            // The partner must be loaded, be a chest of the same block, have the opposite
            // non-single TYPE and point back at the clicked chest. Any mismatch means the pair is
            // inconsistent and the target is refused.
            if (!context.getLevel().hasChunkAt(partnerPos)
                    || !(context.getLevel().getBlockEntity(partnerPos) instanceof ChestBlockEntity partner)
                    || partner.getBlockState().getBlock() != chest.getBlockState().getBlock()
                    || partner.getBlockState().getValue(ChestBlock.TYPE) == net.minecraft.world.level.block.state.properties.ChestType.SINGLE
                    || partner.getBlockState().getValue(ChestBlock.TYPE) == chest.getBlockState().getValue(ChestBlock.TYPE)
                    || !partner.getBlockPos().relative(ChestBlock.getConnectedDirection(partner.getBlockState())).equals(chest.getBlockPos())) {
                throw ConfigurationException.invalid();
            }
            // The main chest must be one of the two halves, and the partner must name the same
            // main position.
            main = chest.getMainChestBlockEntity();
            if (main == null || main != clicked && main != partner
                    || !partner.getMainPos().equals(main.getBlockPos())) {
                throw ConfigurationException.invalid();
            }
            // Main always comes first in parts, whichever half was clicked.
            parts.add(main);
            parts.add(main == clicked ? partner : clicked);
        } else {
            parts.add(main);
        }
        // Both halves of a double chest must be eligible, so a locked-out or open partner blocks
        // the whole operation.
        for (StorageBlockEntity part : parts) {
            if (!eligible(context, part)) {
                throw new ConfigurationException(
                        "message.engineerstoolkit.configuration_gadget.sophisticated_unavailable");
            }
        }
        // parts is copied into an unmodifiable list before the target is returned.
        return new Target(main, List.copyOf(parts));
    }

    @Override
    public boolean mayAccess(UseOnContext context) {
        try {
            target(context);
            return true;
        } catch (ConfigurationException denied) {
            return false;
        }
    }

    @Override
    public boolean canPasteFrom(UseOnContext context, ResourceLocation sourceBlock) {
        if (!supports(context)) {
            return false;
        }
        Kind source = kind(sourceBlock);
        // The cast cannot fail because supports() has just confirmed the block entity is a
        // StorageBlockEntity.
        Kind destination = kind((StorageBlockEntity) context.getLevel().getBlockEntity(context.getClickedPos()));
        return source != null && destination != null && source.family.equals(destination.family);
    }

    /**
     * Accepts only a parseable id in the sophisticatedstorage namespace that is in MODULES,
     * registered, and an IUpgradeItem. It returns a new single stack of that item and otherwise
     * throws the invalid error.
     */
    private static ItemStack module(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null || !key.getNamespace().equals("sophisticatedstorage")
                || !MODULES.contains(key.getPath()) || !BuiltInRegistries.ITEM.containsKey(key)
                || !(BuiltInRegistries.ITEM.get(key) instanceof IUpgradeItem)) {
            throw ConfigurationException.invalid();
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(key));
    }

    @Override
    public List<String> describe(CompoundTag data) {
        int tier = data.getInt("Tier");
        return List.of(
                "Sophisticated Storage: " + (tier >= 0 && tier < TIERS.size() ? TIERS.get(tier) : "unknown")
                        + (data.getBoolean("Double") ? " double chest" : " " + data.getString("Family")),
                "Lock state, storage controls and upgrade filters",
                "Requested upgrade modules: " + data.getList("Upgrades", Tag.TAG_COMPOUND).size());
    }

    @Override
    public CompoundTag copy(UseOnContext context) {
        Target target = target(context);
        StorageBlockEntity be = target.main;
        CompoundTag data = captureControls(target);
        ListTag upgrades = new ListTag();
        var handler = be.getStorageWrapper().getUpgradeHandler();
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (!key.getNamespace().equals("sophisticatedstorage") || !MODULES.contains(key.getPath())) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.putString("Item", key.toString());
            IUpgradeWrapper wrapper = handler.getSlotWrappers().get(slot);
            // A listed upgrade that has no slot wrapper fails the whole copy instead of being
            // saved without settings.
            if (wrapper == null) {
                throw ConfigurationException.invalid();
            }
            entry.put("Settings", StorageUpgradeSettings.capture(wrapper, context.getLevel().registryAccess()));
            upgrades.add(entry);
        }
        data.put("Upgrades", upgrades);
        // The fresh profile goes through the same validate() that paste uses, so a profile that
        // could not be pasted back onto its own source is refused already at copy time.
        validate(context, target, data);
        return data;
    }

    /**
     * Only the main part is read, since a double chest keeps its settings there. Tier, family,
     * layout and slot count are stored so that validate() can check them against a paste target.
     */
    private static CompoundTag captureControls(Target target) {
        StorageBlockEntity be = target.main;
        StorageWrapper storage = be.getStorageWrapper();
        SettingsHandler settings = storage.getSettingsHandler();
        CompoundTag data = new CompoundTag();
        Kind kind = kind(be);
        data.putString("Family", kind.family);
        data.putInt("Tier", kind.tier);
        data.putBoolean("Double", target.doubled());
        data.putInt("SourceSlots", storage.getInventoryHandler().getSlots());
        data.putBoolean("Locked", be.isLocked());
        data.putBoolean("ShowLock", be.shouldShowLock());
        data.putBoolean("ShowTier", be.shouldShowTier());
        data.putBoolean("ShowUpgrades", be.shouldShowUpgrades());
        // Non-limited storages always store false for these two flags.
        data.putBoolean("ShowCounts", be instanceof LimitedBarrelBlockEntity limited && limited.shouldShowCounts());
        data.putBoolean("ShowFill", be instanceof LimitedBarrelBlockEntity limited && limited.shouldShowFillLevels());
        data.putString("Sort", storage.getSortBy().name());
        NoSortSettingsCategory noSort = settings.getTypeCategory(NoSortSettingsCategory.class);
        // The no-sort slots are sorted ascending so equal selections give equal tags.
        data.putIntArray("NoSort", noSort.getNoSortSlots().stream().sorted().mapToInt(Integer::intValue).toArray());
        data.putInt("NoSortColor", noSort.getColor().getId());
        ItemDisplaySettingsCategory display = settings.getTypeCategory(ItemDisplaySettingsCategory.class);
        CompoundTag displays = new CompoundTag();
        // Display data is keyed by slot number as a string. DisplayOrder keeps the category's own
        // slot order, which the Display compound does not preserve.
        for (int slot : display.getSlots()) {
            CompoundTag position = new CompoundTag();
            position.putInt("Rotation", display.getRotation(slot));
            position.putInt("Offset", display.getZOffset(slot));
            displays.put(Integer.toString(slot), position);
        }
        data.put("Display", displays);
        data.putIntArray("DisplayOrder", display.getSlots().stream().mapToInt(Integer::intValue).toArray());
        data.putString("DisplaySide", display.getDisplaySide().name());
        data.putInt("DisplayColor", display.getColor().getId());
        return data;
    }

    private void validate(UseOnContext context, Target target, CompoundTag data) {
        // The key set handed on is exactly what captureControls writes for this target plus
        // "Upgrades", so the expected top-level names follow from the target's own capture.
        Set<String> keys = new HashSet<>(captureControls(target).getAllKeys());
        keys.add("Upgrades");
        StorageUpgradeSettings.keys(data, keys);
        // Caps the tag at 256 KiB and requires Tier as an int index into TIERS and SourceSlots as
        // an int from 1 to 4096. Later slot checks are measured against SourceSlots.
        if (data.sizeInBytes() > 256 * 1024 || !data.contains("Tier", Tag.TAG_INT)
                || data.getInt("Tier") < 0 || data.getInt("Tier") >= TIERS.size()
                || !data.contains("SourceSlots", Tag.TAG_INT)
                || data.getInt("SourceSlots") < 1 || data.getInt("SourceSlots") > 4096) {
            throw ConfigurationException.invalid();
        }
        // A different family gives the mismatch message, and single versus double gives the layout
        // message, so the player is told which one was wrong.
        if (!StorageUpgradeSettings.string(data, "Family").equals(kind(target.main).family)) {
            throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.mismatch");
        }
        if (StorageUpgradeSettings.bool(data, "Double") != target.doubled()) {
            throw new ConfigurationException(
                    "message.engineerstoolkit.configuration_gadget.sophisticated_layout_mismatch");
        }
        // Each flag is read only so that the bool helper applies its check to it. The values are
        // not used here.
        for (String key : List.of("Locked", "ShowLock", "ShowTier", "ShowUpgrades", "ShowCounts", "ShowFill")) {
            StorageUpgradeSettings.bool(data, key);
        }
        // Sort and DisplaySide must name existing enum constants, or applyControls' later valueOf
        // calls would throw.
        try {
            SortBy.valueOf(StorageUpgradeSettings.string(data, "Sort"));
            DisplaySide.valueOf(StorageUpgradeSettings.string(data, "DisplaySide"));
        } catch (IllegalArgumentException invalid) {
            throw ConfigurationException.invalid();
        }
        if (!data.contains("NoSort", Tag.TAG_INT_ARRAY)) {
            throw ConfigurationException.invalid();
        }
        // No-sort slots must lie in [0, SourceSlots) with no repeats. With SourceSlots 27, slot 26
        // passes and slot 27 is rejected.
        Set<Integer> slots = new HashSet<>();
        for (int slot : data.getIntArray("NoSort")) {
            if (slot < 0 || slot >= data.getInt("SourceSlots") || !slots.add(slot)) {
                throw ConfigurationException.invalid();
            }
        }
        // Both colours must be ints that are valid DyeColor ids, so DyeColor.byId later maps them
        // directly.
        for (String colorKey : List.of("NoSortColor", "DisplayColor")) {
            if (!data.contains(colorKey, Tag.TAG_INT) || data.getInt(colorKey) < 0
                    || data.getInt(colorKey) >= DyeColor.values().length) {
                throw ConfigurationException.invalid();
            }
        }
        CompoundTag display = StorageUpgradeSettings.compound(data, "Display");
        // The limit comes from the target storage's own display category, so a profile with more
        // displayed slots than this target supports is rejected.
        int maxDisplays = target.main.getStorageWrapper().getSettingsHandler()
                .getTypeCategory(ItemDisplaySettingsCategory.class).getItemNumberLimit();
        if (display.size() > maxDisplays) {
            throw ConfigurationException.invalid();
        }
        // DisplayOrder must have one unique, in-range entry for each Display entry, so the two
        // describe the same set of slots.
        if (!data.contains("DisplayOrder", Tag.TAG_INT_ARRAY)
                || data.getIntArray("DisplayOrder").length != display.size()) {
            throw ConfigurationException.invalid();
        }
        Set<Integer> displayOrder = new HashSet<>();
        for (int slot : data.getIntArray("DisplayOrder")) {
            if (slot < 0 || slot >= data.getInt("SourceSlots")
                    || !displayOrder.add(slot) || !display.contains(Integer.toString(slot), Tag.TAG_COMPOUND)) {
                throw ConfigurationException.invalid();
            }
        }
        // Each Display key must be a slot index below SourceSlots and hold only Rotation and
        // Offset. Rotation must be 0 to 315 in steps of 45, and Offset must be -16 to 16.
        for (String key : display.getAllKeys()) {
            StorageUpgradeSettings.index(key, data.getInt("SourceSlots"));
            CompoundTag position = StorageUpgradeSettings.compound(display, key);
            StorageUpgradeSettings.keys(position, Set.of("Rotation", "Offset"));
            if (!position.contains("Rotation", Tag.TAG_INT) || position.getInt("Rotation") < 0
                    || position.getInt("Rotation") >= 360 || position.getInt("Rotation") % 45 != 0
                    || !position.contains("Offset", Tag.TAG_INT) || position.getInt("Offset") < -16
                    || position.getInt("Offset") > 16) {
                throw ConfigurationException.invalid();
            }
        }
        // Every entry of the upgrade list has to be a compound
        if (!data.contains("Upgrades", Tag.TAG_LIST) || ((ListTag) data.get("Upgrades")).size() != data.getList(
                        "Upgrades", Tag.TAG_COMPOUND).size()
                || ((ListTag) data.get("Upgrades")).size() > 64) {
            throw ConfigurationException.invalid();
        }
        // Upgrade settings are checked against wrappers built on an off-world clone with the
        // target's current sizes, so probing never touches the placed storage.
        StorageBlockEntity detached = detached(target.main, target.main.getBlockState(),
                target.main.getStorageWrapper().getInventoryHandler().getSlots(),
                target.main.getStorageWrapper().getUpgradeHandler().getSlots(), context);
        for (Tag tag : data.getList("Upgrades", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) tag;
            // Each entry may hold only Item and Settings. The Item must pass module(), and its
            // settings must pass validation on a freshly created wrapper.
            StorageUpgradeSettings.keys(entry, Set.of("Item", "Settings"));
            ItemStack item = module(StorageUpgradeSettings.string(entry, "Item"));
            IUpgradeWrapper probe = ((IUpgradeItem<?>) item.getItem()).getType()
                    .create(detached.getStorageWrapper(), item, changed -> {});
            StorageUpgradeSettings.validate(probe, StorageUpgradeSettings.compound(entry, "Settings"),
                    context.getLevel().registryAccess());
        }
    }

    // Off-world copy of the storage with the given state, resized to the requested slot counts
    private static StorageBlockEntity detached(StorageBlockEntity original, net.minecraft.world.level.block.state.BlockState state,
            int inventorySlots, int upgradeSlots, UseOnContext context) {
        // The given state may be for another tier than the original, but it must still be a
        // storage block.
        if (!(state.getBlock() instanceof StorageBlockBase block)) {
            throw ConfigurationException.invalid();
        }
        // The clone reuses the original position but is never added to the level.
        StorageBlockEntity clone = block.newBlockEntity(original.getBlockPos(), state);
        if (clone == null) {
            throw ConfigurationException.invalid();
        }
        // The clone is flagged as being upgraded before it loads the original's full saved data.
        clone.setBeingUpgraded(true);
        clone.loadWithComponents(original.saveWithFullMetadata(context.getLevel().registryAccess()).copy(),
                context.getLevel().registryAccess());
        // The sizes are changed by difference. A clone loaded with 27 slots and asked for 54 grows
        // by 27, and equal sizes give a change of 0.
        clone.changeStorageSize(inventorySlots - clone.getStorageWrapper().getInventoryHandler().getSlots(),
                upgradeSlots - clone.getStorageWrapper().getUpgradeHandler().getSlots());
        return clone;
    }

    /**
     * Copies one property value from the original state when the result's block also has that
     * property, and leaves the result unchanged otherwise.
     */
    private static <T extends Comparable<T>> net.minecraft.world.level.block.state.BlockState property(
            net.minecraft.world.level.block.state.BlockState result,
            net.minecraft.world.level.block.state.BlockState original,
            Property<T> property) {
        return result.hasProperty(property)
                ? result.setValue(property, original.getValue(property))
                : result;
    }

    /**
     * Rebuilds the block id for the same family at another tier, keeping the tier prefix after
     * "limited_" for limited barrels. For family "limited_barrel_2" at tier 4 the path is
     * "limited_diamond_barrel_2". The original's matching properties are then copied onto the new
     * default state.
     */
    private static net.minecraft.world.level.block.state.BlockState tierState(StorageBlockEntity be, int tier) {
        Kind kind = kind(be);
        String family = kind.family;
        String prefix = tier == 0 ? "" : TIERS.get(tier) + "_";
        String path = family.startsWith("limited_")
                ? "limited_" + prefix + family.substring("limited_".length())
                : prefix + family;
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("sophisticatedstorage", path);
        if (!BuiltInRegistries.BLOCK.containsKey(key)) {
            throw ConfigurationException.invalid();
        }
        var state = BuiltInRegistries.BLOCK.get(key).defaultBlockState();
        for (Property<?> value : be.getBlockState().getProperties()) {
            state = property(state, be.getBlockState(), value);
        }
        return state;
    }

    // Every ascending sequence of tiers leading from one tier to another, shortest first
    private static List<List<Integer>> paths(int from, int to) {
        List<List<Integer>> paths = new ArrayList<>();
        // Each path lists the tiers visited after the starting tier and ends with the target tier.
        // There are 2^(to-from-1) paths.
        paths(from, to, new ArrayList<>(), paths);
        paths.sort(java.util.Comparator.comparingInt(List::size));
        return paths;
    }

    /**
     * Depth-first search that tries the largest jump first. For paths(1, 3) it records [3], then
     * [2, 3], and the stable size sort keeps that order.
     */
    private static void paths(int from, int to, List<Integer> prefix, List<List<Integer>> paths) {
        if (from == to) {
            paths.add(List.copyOf(prefix));
            return;
        }
        for (int next = to; next > from; next--) {
            prefix.add(next);
            paths(next, to, prefix, paths);
            // Removing the last element undoes the add before the next candidate is tried, so
            // prefix is shared safely across recursion.
            prefix.removeLast();
        }
    }

    /**
     * Looks up a direct upgrade item such as "iron_to_gold_tier_upgrade". A missing or different
     * item makes this path step invalid by throwing.
     */
    private static StorageTierUpgradeItem tierItem(int from, int to) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("sophisticatedstorage",
                TIERS.get(from) + "_to_" + TIERS.get(to) + "_tier_upgrade");
        if (!BuiltInRegistries.ITEM.containsKey(key) || !(BuiltInRegistries.ITEM.get(key) instanceof StorageTierUpgradeItem item)) {
            throw ConfigurationException.invalid();
        }
        return item;
    }

    @Override
    public void paste(UseOnContext context, CompoundTag settings) {
        pasteWithFeedback(context, settings);
    }

    @Override
    public net.minecraft.network.chat.Component pasteWithFeedback(UseOnContext context, CompoundTag data) {
        Target target = target(context);
        try {
            validate(context, target, data);
        } catch (ConfigurationException invalid) {
            LOGGER.warn(
                    "Sophisticated Storage paste profile failed validation: source family={}, tier={}, double={}, slots={}; target block={}, double={}, slots={}, pos={}",
                    data.get("Family"), data.get("Tier"), data.get("Double"), data.get("SourceSlots"),
                    BuiltInRegistries.BLOCK.getKey(target.main.getBlockState().getBlock()), target.doubled(),
                    target.main.getStorageWrapper().getInventoryHandler().getSlots(), target.main.getBlockPos(),
                    invalid);
            throw invalid;
        }
        // Full saved data of every part is taken before planning. It is compared with the world
        // just before mutation and used by restore() on failure.
        List<Saved> before = target.parts.stream()
                .map(be -> new Saved(be.getBlockPos(), be.getBlockState(),
                        be.saveWithFullMetadata(context.getLevel().registryAccess()).copy()))
                .toList();
        StorageUpgradeFunding funding = null;
        List<TierStep> tiers = new ArrayList<>();
        boolean skipped = false;
        boolean outOfRange = false;
        int currentTier = kind(target.main).tier;
        int wantedTier = data.getInt("Tier");
        int selectedTier = currentTier;
        // Tiers are only raised. A profile at the same or a lower tier keeps the current tier and
        // plans no tier steps.
        if (wantedTier > currentTier) {
            for (List<Integer> path : paths(currentTier, wantedTier)) {
                // Each candidate path gets its own funding reservation, which is rolled back when
                // the path cannot be completed. The first complete path, shortest first, is used.
                StorageUpgradeFunding candidate = new StorageUpgradeFunding(context);
                List<TierStep> steps = new ArrayList<>();
                int rank = currentTier;
                boolean complete = true;
                for (int next : path) {
                    StorageBlockBase nextBlock = (StorageBlockBase) tierState(target.main, next).getBlock();
                    StorageBlockBase previousBlock = (StorageBlockBase) tierState(target.main, rank).getBlock();
                    // The first step must hold the live slot and upgrade counts. Later steps
                    // compare against the previous tier's block counts, doubled for inventory
                    // slots on a double chest, so no step may shrink the storage.
                    int requiredSlots = rank == currentTier
                            ? target.main.getStorageWrapper().getInventoryHandler().getSlots()
                            : previousBlock.getNumberOfInventorySlots() * (target.doubled() ? 2 : 1);
                    int requiredUpgrades = rank == currentTier
                            ? target.main.getStorageWrapper().getUpgradeHandler().getSlots()
                            : previousBlock.getNumberOfUpgradeSlots();
                    if (nextBlock.getNumberOfInventorySlots() * (target.doubled() ? 2 : 1) < requiredSlots
                            || nextBlock.getNumberOfUpgradeSlots() < requiredUpgrades) {
                        complete = false;
                        break;
                    }
                    StorageTierUpgradeItem item = tierItem(rank, next);
                    // A double chest reserves two upgrade items per step, one for each half.
                    StorageUpgradeFunding.Request payment = candidate.reserve(new ItemStack(item), target.doubled() ? 2 : 1);
                    if (payment == null) {
                        complete = false;
                        break;
                    }
                    steps.add(new TierStep(item, payment, next));
                    rank = next;
                }
                if (complete) {
                    funding = candidate;
                    tiers.addAll(steps);
                    selectedTier = wantedTier;
                    break;
                }
                // Out-of-range sources from failed candidates still count toward the final range
                // feedback.
                outOfRange |= candidate.outOfRange();
                candidate.rollback();
            }
            // With no affordable path, the tier is skipped with feedback and modules are planned
            // for the current tier.
            if (funding == null) {
                skipped = true;
                GadgetFeedback.issue(net.minecraft.network.chat.Component.translatable(
                        "feedback.engineerstoolkit.storage_tier"));
            }
        }
        // Funding always exists from here on, so module reservations and the rollback in the catch
        // block need no null check.
        if (funding == null) {
            funding = new StorageUpgradeFunding(context);
        }
        List<ModuleStep> modules = new ArrayList<>();
        boolean mutated = false;
        try {
            var projectedState = tierState(target.main, selectedTier);
            StorageBlockBase projectedBlock = (StorageBlockBase) projectedState.getBlock();
            int oldSlots = target.main.getStorageWrapper().getInventoryHandler().getSlots();
            int oldUpgrades = target.main.getStorageWrapper().getUpgradeHandler().getSlots();
            // At an unchanged tier the live sizes are kept. Otherwise the projected block's counts
            // are used, doubled for a double chest's inventory.
            int newSlots = selectedTier == currentTier
                    ? oldSlots : projectedBlock.getNumberOfInventorySlots() * (target.doubled() ? 2 : 1);
            int newUpgrades = selectedTier == currentTier ? oldUpgrades : projectedBlock.getNumberOfUpgradeSlots();
            if (newSlots < oldSlots || newUpgrades < oldUpgrades) {
                throw ConfigurationException.invalid();
            }
            // Modules are planned on a clone already set to the projected tier and sizes, so slot
            // choice and compatibility match the storage after its tier upgrades.
            StorageBlockEntity projection = detached(target.main, projectedState, newSlots, newUpgrades, context);
            StorageWrapper projected = projection.getStorageWrapper();
            var handler = projected.getUpgradeHandler();
            Set<Integer> used = new HashSet<>();
            for (Tag tag : data.getList("Upgrades", Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) tag;
                ItemStack type = module(entry.getString("Item"));
                int slot = -1;
                // An existing slot holding the same item, not yet claimed by an earlier entry, is
                // reused without payment. Two equal entries therefore need two such slots, or the
                // second one is paid for.
                for (int index = 0; index < handler.getSlots(); index++) {
                    if (!used.contains(index) && handler.getStackInSlot(index).getItem() == type.getItem()) {
                        slot = index;
                        break;
                    }
                }
                StorageUpgradeFunding.Request payment = null;
                if (slot < 0) {
                    // Otherwise the first empty slot is used. No empty slot, an invalid slot, or a
                    // refused upgrade skips this module with feedback while the rest continue.
                    for (int index = 0; index < handler.getSlots(); index++) {
                        if (handler.getStackInSlot(index).isEmpty()) {
                            slot = index;
                            break;
                        }
                    }
                    if (slot < 0 || !handler.isItemValid(slot, type)
                            || !((IUpgradeItem<?>) type.getItem()).canAddUpgradeTo(projected, type, true, false).successful()) {
                        skipped = true;
                        GadgetFeedback.blocked(type, slot < 0 ? "no_slot" : "incompatible");
                        continue;
                    }
                    // A null reservation means no matching item could be found, so the module is
                    // reported missing and skipped.
                    payment = funding.reserveModule(type);
                    if (payment == null) {
                        skipped = true;
                        GadgetFeedback.missing(type);
                        continue;
                    }
                    // The reserved stack is inserted into the projection so that later modules'
                    // compatibility checks see it. A refusal at this point fails the whole paste.
                    ItemStack supplied = payment.preview();
                    if (!((IUpgradeItem<?>) supplied.getItem())
                            .canAddUpgradeTo(projected, supplied, true, false).successful()
                            || !handler.insertItem(slot, supplied.copy(), false).isEmpty()) {
                        throw ConfigurationException.invalid();
                    }
                }
                used.add(slot);
                CompoundTag config = entry.getCompound("Settings").copy();
                IUpgradeWrapper wrapper = handler.getSlotWrappers().get(slot);
                // Settings are validated on a fresh wrapper of the profile's item type before
                // being applied to the projection's own wrapper.
                IUpgradeWrapper filterProbe = ((IUpgradeItem<?>) type.getItem()).getType()
                        .create(projected, type.copy(), changed -> {});
                StorageUpgradeSettings.validate(filterProbe, config, context.getLevel().registryAccess());
                StorageUpgradeSettings.apply(wrapper, config, context.getLevel().registryAccess());
                modules.add(new ModuleStep(slot, type, config, payment));
            }
        // Re-resolves the target and compares every part's state and full data with the snapshot,
        // so the paste stops if anything changed during planning.
        Target checked = target(context);
        if (!checked.main.getBlockPos().equals(target.main.getBlockPos())) {
            throw ConfigurationException.invalid();
        }
        for (Saved saved : before) {
            if (!context.getLevel().getBlockState(saved.pos).equals(saved.state)
                    || !context.getLevel().getBlockEntity(saved.pos)
                    .saveWithFullMetadata(context.getLevel().registryAccess()).equals(saved.data)) {
                throw ConfigurationException.invalid();
            }
        }
        // Payment is extracted only now. From this point a failure restores the snapshots.
        funding.extractAll();
        mutated = true;
        // Each tier step re-resolves the main part, since an upgrade may replace it, and then
        // checks that the block reached exactly the planned rank.
        for (TierStep step : tiers) {
            StorageBlockEntity live = target(context).main;
            ItemStack physical = step.payment.tierStack();
            if (!step.item.tryUpgradeStorage(physical, context.getLevel(), live.getBlockPos(),
                    live.getBlockState(), context.getPlayer()).consumesAction()
                    || kind(target(context).main).tier != step.rank) {
                throw ConfigurationException.invalid();
            }
        }
        // The target is re-resolved once the tiers are done, so modules and controls go to the
        // block entity that now exists.
        Target liveTarget = target(context);
        StorageWrapper liveStorage = liveTarget.main.getStorageWrapper();
        var liveHandler = liveStorage.getUpgradeHandler();
        for (ModuleStep step : modules) {
            // Paid modules need their planned slot to be empty and to accept the extracted item.
            // Unpaid modules must still find the same item in their slot.
            if (step.payment != null) {
                ItemStack physical = step.payment.extracted.getFirst().copyWithCount(1);
                if (!liveHandler.getStackInSlot(step.slot).isEmpty()
                        || !liveHandler.isItemValid(step.slot, physical)
                        || !((IUpgradeItem<?>) physical.getItem())
                        .canAddUpgradeTo(liveStorage, physical, true, false).successful()
                        || !liveHandler.insertItem(step.slot, physical, false).isEmpty()) {
                    throw ConfigurationException.invalid();
                }
            } else if (liveHandler.getStackInSlot(step.slot).getItem() != step.type.getItem()) {
                throw ConfigurationException.invalid();
            }
            StorageUpgradeSettings.apply(liveHandler.getSlotWrappers().get(step.slot), step.settings,
                    context.getLevel().registryAccess());
        }
        // Controls are applied last, after the storage has its final size. Slots that no longer
        // fit are skipped and reported.
        boolean controlsSkipped = applyControls(liveTarget, data);
        if (controlsSkipped) {
            GadgetFeedback.issue(net.minecraft.network.chat.Component.translatable(
                    "feedback.engineerstoolkit.storage_slots"));
        }
        skipped |= controlsSkipped;
        // Saves the upgrade inventory and refreshes its rendering, then marks every part changed
        // and sends a full block update for each.
        liveHandler.saveInventory();
        liveHandler.setRenderUpgradeItems();
        for (StorageBlockEntity be : liveTarget.parts) {
            be.setChanged();
            be.setUpdateBlockRender();
            be.invalidateCapabilities();
            context.getLevel().sendBlockUpdated(be.getBlockPos(), be.getBlockState(), be.getBlockState(), Block.UPDATE_ALL);
        }
        outOfRange |= funding.outOfRange();
        // Reservations are committed only after everything has been applied.
        funding.commit();
        return UpgradeItemSources.rangeFeedback(
                net.minecraft.network.chat.Component.translatable("message.engineerstoolkit.configuration_gadget."
                        + (skipped ? "sophisticated_partial" : "pasted")), outOfRange);
        } catch (RuntimeException failure) {
            LOGGER.warn("Sophisticated Storage paste failed during upgrade planning/application: target={}, double={}, mutated={}",
                    target.main.getBlockPos(), target.doubled(), mutated, failure);
            if (mutated) {
                try {
                    restore(context, before);
                } catch (RuntimeException repair) {
                    failure.addSuppressed(repair);
                }
            }
            try {
                funding.rollback();
            } catch (RuntimeException repair) {
                failure.addSuppressed(repair);
            }
            throw failure;
        }
    }

    /**
     * Toggles each visibility or lock flag only when it differs from the profile, since only
     * toggles are called. Limited barrels take count and fill flags, and other storages take the
     * no-sort selection and colour. The return value is true when a stored slot was beyond the
     * current slot count.
     */
    private static boolean applyControls(Target target, CompoundTag data) {
        StorageBlockEntity be = target.main;
        StorageWrapper storage = be.getStorageWrapper();
        int slots = storage.getInventoryHandler().getSlots();
        boolean skipped = false;
        if (be.isLocked() != data.getBoolean("Locked")) {
            be.toggleLock();
        }
        if (be.shouldShowLock() != data.getBoolean("ShowLock")) {
            be.toggleLockVisibility();
        }
        if (be.shouldShowTier() != data.getBoolean("ShowTier")) {
            be.toggleTierVisiblity();
        }
        if (be.shouldShowUpgrades() != data.getBoolean("ShowUpgrades")) {
            be.toggleUpgradesVisiblity();
        }
        storage.setSortBy(SortBy.valueOf(data.getString("Sort")));
        if (be instanceof LimitedBarrelBlockEntity limited) {
            if (limited.shouldShowCounts() != data.getBoolean("ShowCounts")) {
                limited.toggleCountVisibility();
            }
            if (limited.shouldShowFillLevels() != data.getBoolean("ShowFill")) {
                limited.toggleFillLevelVisibility();
            }
        } else {
            NoSortSettingsCategory noSort = storage.getSettingsHandler()
                    .getTypeCategory(NoSortSettingsCategory.class);
            noSort.unselectAllSlots();
            for (int slot : data.getIntArray("NoSort")) {
                if (slot < slots) {
                    noSort.selectSlot(slot);
                } else {
                    skipped = true;
                }
            }
            noSort.setColor(DyeColor.byId(data.getInt("NoSortColor")));
        }
        ItemDisplaySettingsCategory display = storage.getSettingsHandler()
                .getTypeCategory(ItemDisplaySettingsCategory.class);
        // The display selection is rebuilt in DisplayOrder only when the category allows
        // deselecting. Otherwise the existing selection stays as it is.
        if (display.canDeselectSlots()) {
            for (int slot : new ArrayList<>(display.getSlots())) {
                display.unselectSlot(slot);
            }
            for (int slot : data.getIntArray("DisplayOrder")) {
                if (slot < slots) {
                    display.selectSlot(slot);
                } else {
                    skipped = true;
                }
            }
        }
        // Positions are applied only to slots that are currently selected and in range. Other
        // slots are skipped and flagged.
        for (String key : data.getCompound("Display").getAllKeys()) {
            int slot = Integer.parseInt(key);
            if (slot >= slots || !display.getSlots().contains(slot)) {
                skipped = true;
                continue;
            }
            CompoundTag position = data.getCompound("Display").getCompound(key);
            // Rotation can only be stepped, so turn until it matches or a full circle is done
            for (int rotation = 0; rotation < 8
                    && display.getRotation(slot) != position.getInt("Rotation"); rotation++) {
                display.rotate(slot, true);
            }
            // After eight rotate calls without a match, the paste fails instead of leaving a wrong
            // rotation.
            if (display.getRotation(slot) != position.getInt("Rotation")) {
                throw ConfigurationException.invalid();
            }
            display.setZOffset(slot, position.getInt("Offset"));
        }
        // Colour and side come from values that validate() has already checked.
        display.setColor(DyeColor.byId(data.getInt("DisplayColor")));
        display.setDisplaySide(DisplaySide.valueOf(data.getString("DisplaySide")));
        display.itemsChanged();
        return skipped;
    }

    // Puts the saved blocks and block entities back in place
    private static void restore(UseOnContext context, List<Saved> saved) {
        // Each snapshot is loaded into a new block entity, and all current parts are flagged and
        // removed before any is put back. Only then are the saved blocks and entities set, and
        // each restored entity is unflagged, re-added to its controller and sent to clients.
        List<StorageBlockEntity> originals = new ArrayList<>();
        for (Saved part : saved) {
            StorageBlockEntity original = ((StorageBlockBase) part.state.getBlock()).newBlockEntity(part.pos, part.state);
            original.setBeingUpgraded(true);
            original.loadWithComponents(part.data.copy(), context.getLevel().registryAccess());
            originals.add(original);
            if (context.getLevel().getBlockEntity(part.pos) instanceof StorageBlockEntity current) {
                current.setBeingUpgraded(true);
            }
            context.getLevel().removeBlockEntity(part.pos);
        }
        for (int index = 0; index < saved.size(); index++) {
            Saved part = saved.get(index);
            // UPDATE_CLIENTS sends the change to clients, and UPDATE_KNOWN_SHAPE skips neighbour
            // shape updates while the blocks are swapped.
            context.getLevel().setBlock(part.pos, part.state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            context.getLevel().setBlockEntity(originals.get(index));
        }
        for (StorageBlockEntity original : originals) {
            original.setBeingUpgraded(false);
            original.tryToAddToController();
            original.setChanged();
            original.setUpdateBlockRender();
            original.invalidateCapabilities();
            context.getLevel().sendBlockUpdated(original.getBlockPos(), original.getBlockState(),
                    original.getBlockState(), Block.UPDATE_ALL);
        }
    }
}
