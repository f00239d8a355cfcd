/*
 * Copies the upgrade settings of a Pipez pipe's extracting sides into NBT and pastes them onto
 * another pipe. capture records, per extracting side, the upgrade tier plus each pipe type's
 * redstone, distribution and filter mode and its filters; validate checks the shape of such a tag
 * against a side mask. prepare decodes the tag against the target pipe, picks an upgrade item per
 * side from a network source or the player's inventory, and builds a Plan from copies of the
 * inventory. Callers then run Plan.install, followed by dropReturns on success or rollback on
 * failure.
 */
package com.torvanor.engineerstoolkit.compat.pipez;

import com.torvanor.engineerstoolkit.GadgetFeedback;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.InventoryReturns;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import de.maxhenkel.pipez.Filter;
import de.maxhenkel.pipez.Upgrade;
import de.maxhenkel.pipez.blocks.PipeBlock;
import de.maxhenkel.pipez.blocks.tileentity.PipeLogicTileEntity;
import de.maxhenkel.pipez.blocks.tileentity.PipeTileEntity;
import de.maxhenkel.pipez.blocks.tileentity.UpgradeTileEntity;
import de.maxhenkel.pipez.blocks.tileentity.types.PipeType;
import de.maxhenkel.pipez.items.ModItems;
import de.maxhenkel.pipez.items.UpgradeItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

final class PipezUpgradeTransfer {
    static final String KEY = "UpgradeSettings";
    /**
     * Prefix for the translation keys built in Plan.feedback.
     */
    private static final String MESSAGE = "message.engineerstoolkit.configuration_gadget.";
    /**
     * Exact key set each per-type compound must have; validate compares with equals, so extra keys
     * are rejected as well as missing ones.
     */
    private static final Set<String> CONFIG_KEYS = Set.of("Redstone", "Distribution", "FilterMode", "Filters");

    private PipezUpgradeTransfer() {}

    /**
     * Returns an empty tag when the block entity is not a PipeLogicTileEntity, and leaves out
     * sides that are not extracting. A side with no upgrade item is stored with Tier "NONE", and
     * its settings are whatever each type reports for the empty stack.
     */
    static CompoundTag capture(UseOnContext context, PipeBlock block) {
        CompoundTag result = new CompoundTag();
        if (!(block.getTileEntity(context.getLevel(), context.getClickedPos()) instanceof PipeLogicTileEntity tile)) return result;
        for (Direction side : Direction.values()) {
            if (!tile.isExtracting(side)) continue;
            ItemStack upgrade = tile.getUpgradeItem(side);
            CompoundTag entry = new CompoundTag();
            Upgrade tier = tier(upgrade);
            entry.putString("Tier", tier == null ? "NONE" : tier.name());
            CompoundTag types = new CompoundTag();
            for (PipeType<?, ?> type : tile.getPipeTypes()) types.put(typeKey(type), captureType(type, upgrade));
            entry.put("Types", types);
            result.put(side.getName(), entry);
        }
        return result;
    }

    /**
     * Registry id of the type's data component type; capture uses it as the key under "Types", and
     * prepare uses it to match saved entries to the target pipe's types.
     */
    private static String typeKey(PipeType<?, ?> type) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type.getDataComponentType()).toString();
    }

    /**
     * Null for an empty stack or for any item that is not an UpgradeItem, which is how "no
     * upgrade" is represented throughout.
     */
    private static Upgrade tier(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof UpgradeItem item ? item.getTier() : null;
    }

    /**
     * Inverse of the tier name written by capture: "NONE" gives null, and an unknown name becomes
     * a ConfigurationException rather than an IllegalArgumentException.
     */
    private static Upgrade readTier(String name) {
        if (name.equals("NONE")) return null;
        try { return Upgrade.valueOf(name); }
        catch (IllegalArgumentException exception) { throw ConfigurationException.invalid(); }
    }

    /**
     * Builds a one-item stack for the tier; callers only reach this with a non-null tier, since a
     * switch on null throws NullPointerException.
     */
    private static ItemStack upgradeItem(Upgrade tier) {
        return switch (tier) {
            case BASIC    -> new ItemStack(ModItems.BASIC_UPGRADE.get());
            case IMPROVED -> new ItemStack(ModItems.IMPROVED_UPGRADE.get());
            case ADVANCED -> new ItemStack(ModItems.ADVANCED_UPGRADE.get());
            case ULTIMATE -> new ItemStack(ModItems.ULTIMATE_UPGRADE.get());
            case INFINITY -> new ItemStack(ModItems.INFINITY_UPGRADE.get());
        };
    }

    /**
     * Filter NBT is copied so the stored tag shares no objects with the filter. Config.apply
     * reuses this method to re-read an upgrade and compare it with the saved tag.
     */
    private static CompoundTag captureType(PipeType<?, ?> type, ItemStack upgrade) {
        CompoundTag data = new CompoundTag();
        data.putString("Redstone", type.getRedstoneMode(upgrade).name());
        data.putString("Distribution", type.getDistribution(upgrade).name());
        data.putString("FilterMode", type.getFilterMode(upgrade).name());
        ListTag filters = new ListTag();
        for (Filter<?, ?> filter : type.getFilters(upgrade)) filters.add(filter.toNbt().copy());
        data.put("Filters", filters);
        return data;
    }

    /**
     * Bit 0 of sides[ordinal] marks a captured side, and the tag's top-level keys must be exactly
     * those side names; for example, if only north and east have the bit set, the keys must be
     * {"north","east"}. Tags over 262,144 bytes are rejected before any key is examined.
     */
    static void validate(CompoundTag data, int[] sides) {
        if (data.sizeInBytes() > 262_144) throw ConfigurationException.invalid();
        Set<String> expected = new HashSet<>();
        for (Direction side : Direction.values()) if ((sides[side.ordinal()] & 1) != 0) expected.add(side.getName());
        if (!data.getAllKeys().equals(expected)) throw ConfigurationException.invalid();
        for (String side : expected) {
            // Type is checked first because getCompound returns an empty compound for a missing or
            // mistyped key, which would hide the error.
            if (!data.contains(side, Tag.TAG_COMPOUND)) throw ConfigurationException.invalid();
            CompoundTag entry = data.getCompound(side);
            if (!entry.getAllKeys().equals(Set.of("Tier", "Types")) || !entry.contains("Tier", Tag.TAG_STRING) || !entry.contains("Types", Tag.TAG_COMPOUND)) {
                throw ConfigurationException.invalid();
            }
            // Called only for its exception on an unknown tier; the result is discarded.
            readTier(entry.getString("Tier"));
            CompoundTag types = entry.getCompound("Types");
            // At least one pipe type and at most four per side.
            if (types.isEmpty() || types.size() > 4) throw ConfigurationException.invalid();
            for (String key : types.getAllKeys()) {
                if (!types.contains(key, Tag.TAG_COMPOUND)) throw ConfigurationException.invalid();
                CompoundTag config = types.getCompound(key);
                // The element type is checked only for non-empty lists, because an empty ListTag
                // reports no element type.
                if (!config.getAllKeys().equals(CONFIG_KEYS)
                    || !config.contains("Redstone", Tag.TAG_STRING) || !config.contains("Distribution", Tag.TAG_STRING)
                    || !config.contains("FilterMode", Tag.TAG_STRING) || !(config.get("Filters") instanceof ListTag filters)
                    || filters.size() > 128 || !filters.isEmpty() && filters.getElementType() != Tag.TAG_COMPOUND) {
                    throw ConfigurationException.invalid();
                }
                // valueOf throws IllegalArgumentException on unknown names, which is turned into
                // the same ConfigurationException as the other checks.
                try {
                    UpgradeTileEntity.RedstoneMode.valueOf(config.getString("Redstone"));
                    UpgradeTileEntity.Distribution.valueOf(config.getString("Distribution"));
                    UpgradeTileEntity.FilterMode.valueOf(config.getString("FilterMode"));
                } catch (IllegalArgumentException exception) {
                    throw ConfigurationException.invalid();
                }
            }
        }
    }

    /**
     * Result of prepare: snapshots of the upgrades and inventory, the planned inventory, the final
     * upgrade stack per changed side, and the items still to be taken from the network source.
     * started records whether install has written to the world, which decides how much rollback
     * undoes.
     */
    static final class Plan {
        private final UseOnContext context;
        private final PipeBlock block;
        /**
         * Indexed by Direction ordinal; entries are EMPTY when the target had no upgrade block
         * entity.
         */
        private final ItemStack[] originalUpgrades;
        private final Map<Direction, ItemStack> upgrades;
        private final Map<Direction, ItemStack> networkUpgrades;
        private final UpgradeItemSource source;
        private final List<ItemStack> originalInventory;
        private final List<ItemStack> plannedInventory;
        private final InventoryReturns.Drops returns;
        private final int installed;
        private final int missing;
        private final int skipped;
        private final boolean outOfRange;
        private boolean started;

        private Plan(UseOnContext context, PipeBlock block, ItemStack[] originalUpgrades,
                Map<Direction, ItemStack> upgrades, Map<Direction, ItemStack> networkUpgrades, UpgradeItemSource source,
                List<ItemStack> originalInventory, List<ItemStack> plannedInventory, InventoryReturns.Drops returns,
                int installed, int missing, int skipped, boolean outOfRange) {
            this.context = context;
            this.block = block;
            this.originalUpgrades = originalUpgrades;
            this.upgrades = upgrades;
            this.networkUpgrades = networkUpgrades;
            this.source = source;
            this.originalInventory = originalInventory;
            this.plannedInventory = plannedInventory;
            this.returns = returns;
            this.installed = installed;
            this.missing = missing;
            this.skipped = skipped;
            this.outOfRange = outOfRange;
        }

        /**
         * Aborts if any slot differs from the snapshot taken in prepare, because the planned
         * inventory was computed from that snapshot. Returns early, touching nothing, when no
         * side's upgrade changes.
         */
        void install() {
            Inventory inventory = context.getPlayer().getInventory();
            for (int slot = 0; slot < originalInventory.size(); slot++) {
                if (!ItemStack.matches(inventory.getItem(slot), originalInventory.get(slot))) throw ConfigurationException.invalid();
            }
            if (upgrades.isEmpty()) return;
            PipeTileEntity existing = block.getTileEntity(context.getLevel(), context.getClickedPos());
            if (!(existing instanceof UpgradeTileEntity tile)) throw ConfigurationException.invalid();
            // Network items are extracted before started is set, so a failed extraction leaves
            // started false and rollback only rolls back the source.
            for (Map.Entry<Direction, ItemStack> entry : networkUpgrades.entrySet()) {
                if (source.extract(entry.getValue()).isEmpty()) throw ConfigurationException.invalid();
            }
            started = true;
            // Only slots that differ between snapshot and plan are written, leaving untouched
            // slots as they are.
            for (int slot = 0; slot < originalInventory.size(); slot++) {
                if (!ItemStack.matches(originalInventory.get(slot), plannedInventory.get(slot))) {
                    inventory.setItem(slot, plannedInventory.get(slot).copy());
                }
            }
            // Copies keep the plan's stacks separate from those placed in the pipe, so rollback
            // and repeated use see unchanged values.
            for (Map.Entry<Direction, ItemStack> entry : upgrades.entrySet()) tile.setUpgradeItem(entry.getKey(), entry.getValue().copy());
            tile.setChanged();
            tile.syncData();
            syncInventory();
        }

        /**
         * Drop returns are rolled back in every case. If install never started, only the source
         * needs undoing; otherwise the changed sides get their original upgrades back, the changed
         * slots get their snapshot items back, and both are resynced.
         */
        void rollback() {
            returns.rollback();
            if (!started) {
                if (source != null) source.rollback();
                return;
            }
            // The cast relies on install having already confirmed an UpgradeTileEntity here before
            // it set started.
            UpgradeTileEntity tile = (UpgradeTileEntity)block.getTileEntity(context.getLevel(), context.getClickedPos());
            for (Direction side : upgrades.keySet()) tile.setUpgradeItem(side, originalUpgrades[side.ordinal()].copy());
            Inventory inventory = context.getPlayer().getInventory();
            for (int slot = 0; slot < originalInventory.size(); slot++) {
                if (!ItemStack.matches(originalInventory.get(slot), plannedInventory.get(slot))) {
                    inventory.setItem(slot, originalInventory.get(slot).copy());
                }
            }
            tile.setChanged();
            tile.syncData();
            syncInventory();
            started = false;
            if (source != null) source.rollback();
        }

        /**
         * Final step after a successful install: hands displaced upgrades to the player and makes
         * the network extraction permanent.
         */
        void dropReturns() {
            returns.spawn(context.getPlayer());
            if (source != null) source.commit();
        }

        /**
         * Marks the inventory changed and broadcasts on both the inventory menu and any open
         * container so the client sees the rewritten slots.
         */
        private void syncInventory() {
            Player player = context.getPlayer();
            player.getInventory().setChanged();
            player.inventoryMenu.broadcastChanges();
            player.containerMenu.broadcastChanges();
        }

        /**
         * Priority is skipped, then missing, then installed, then plain success. For example,
         * installed 2 and skipped 1 gives the "pipez_skipped" message with arguments 2 and 1, plus
         * the range note when outOfRange is set.
         */
        Component feedback() {
            if (skipped > 0) return UpgradeItemSources.rangeFeedback(Component.translatable(MESSAGE + "pipez_skipped", installed, skipped), outOfRange);
            if (missing > 0) return UpgradeItemSources.rangeFeedback(Component.translatable(MESSAGE + "pasted_missing_upgrades", installed, missing), outOfRange);
            if (installed > 0) return Component.translatable(MESSAGE + "pasted_upgrades", installed);
            return Component.translatable(MESSAGE + "pasted");
        }
    }

    /**
     * One pipe type's decoded settings, with a copy of the saved tag kept so apply can verify the
     * result.
     */
    private record Config(PipeType<?, ?> type, CompoundTag saved, UpgradeTileEntity.RedstoneMode redstone,
            UpgradeTileEntity.Distribution distribution, UpgradeTileEntity.FilterMode mode, List<Filter<?, ?>> filters) {
        /**
         * Each setting must either be changeable by the tier or equal the type's default. For
         * example, a tier that cannot change filters only accepts an empty filter list with the
         * default filter mode.
         */
        boolean supportedBy(Upgrade tier) {
            return (Upgrade.canChangeRedstoneMode(tier) || redstone == type.getDefaultRedstoneMode())
                && (Upgrade.canChangeDistributionMode(tier) || distribution == type.getDefaultDistribution())
                && (Upgrade.canChangeFilter(tier) || filters.isEmpty() && mode == type.getDefaultFilterMode());
        }

        /**
         * Filters are written only when the upgrade's tier allows it and the type has filters. The
         * upgrade is then re-captured and must equal the saved tag exactly; with an empty stack
         * nothing is written, so this passes only if the empty stack already reports the saved
         * values.
         */
        void apply(ItemStack upgrade) {
            if (!upgrade.isEmpty()) {
                type.setRedstoneMode(upgrade, redstone);
                type.setDistribution(upgrade, distribution);
                type.setFilterMode(upgrade, mode);
                if (Upgrade.canChangeFilter(tier(upgrade)) && type.hasFilter()) type.setFilters(upgrade, filters);
            }
            if (!captureType(type, upgrade).equals(saved)) throw ConfigurationException.invalid();
        }
    }

    /**
     * Each filter is parsed with the codec of a fresh filter from the type. It is rejected if the
     * type has no filter, parsing fails, re-serializing does not reproduce the tag, or its UUID
     * repeats an earlier filter's.
     */
    private static Config decode(PipeType<?, ?> type, CompoundTag saved) {
        List<Filter<?, ?>> filters = new ArrayList<>();
        Set<UUID> ids = new HashSet<>();
        for (Tag tag : saved.getList("Filters", Tag.TAG_COMPOUND)) {
            if (!type.hasFilter()) throw ConfigurationException.invalid();
            Filter<? extends Filter<?, ?>, ?> template = type.createFilter();
            Filter<?, ?> filter = template.getCodec().parse(NbtOps.INSTANCE, tag.copy()).result().orElseThrow(ConfigurationException::invalid);
            if (!filter.toNbt().equals(tag) || !ids.add(filter.getId())) throw ConfigurationException.invalid();
            filters.add(filter);
        }
        return new Config(type, saved.copy(), UpgradeTileEntity.RedstoneMode.valueOf(saved.getString("Redstone")),
            UpgradeTileEntity.Distribution.valueOf(saved.getString("Distribution")), UpgradeTileEntity.FilterMode.valueOf(saved.getString("FilterMode")), filters);
    }

    /**
     * targetToSource maps each target side ordinal to the saved side it takes settings from. Sides
     * that cannot hold their settings get configuration[ordinal] reset from previous.
     */
    static Plan prepare(UseOnContext context, PipeBlock block, CompoundTag saved, int[] targetToSource, int[] configuration,
            int[] previous) {
        PipeTileEntity existing = block.getTileEntity(context.getLevel(), context.getClickedPos());
        // With no block entity present, a fresh one is built from the state with HAS_DATA set,
        // only to learn the pipe types; originalUpgrades then stays EMPTY on every side.
        if (!((existing != null ? existing : block.newBlockEntity(context.getClickedPos(),
            context.getLevel().getBlockState(context.getClickedPos()).setValue(PipeBlock.HAS_DATA, true))) instanceof PipeLogicTileEntity logic)) {
            throw ConfigurationException.invalid();
        }
        Map<String, PipeType<?, ?>> targetTypes = new HashMap<>();
        for (PipeType<?, ?> type : logic.getPipeTypes()) targetTypes.put(typeKey(type), type);
        ItemStack[] originalUpgrades = new ItemStack[6];
        for (Direction side : Direction.values()) {
            originalUpgrades[side.ordinal()] = existing instanceof UpgradeTileEntity upgradeEntity
                ? upgradeEntity.getUpgradeItem(side).copy() : ItemStack.EMPTY;
        }
        Inventory inventory = context.getPlayer().getInventory();
        List<ItemStack> originalInventory = new ArrayList<>();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) originalInventory.add(inventory.getItem(slot).copy());
        List<ItemStack> plannedInventory = originalInventory.stream().map(ItemStack::copy).collect(Collectors.toCollection(ArrayList::new));
        Map<Direction, ItemStack> upgrades = new EnumMap<>(Direction.class);
        Map<Direction, ItemStack> network = new EnumMap<>(Direction.class);
        UpgradeItemSource source = UpgradeItemSources.create(context);
        InventoryReturns.Drops returns = new InventoryReturns.Drops();
        int installed = 0, missing = 0, skipped = 0;
        boolean outOfRange = false;
        for (Direction side : Direction.values()) {
            // Each target side takes the configuration saved for the source side mapped onto it.
            Direction sourceSide = Direction.values()[targetToSource[side.ordinal()]];
            if (!saved.contains(sourceSide.getName())) continue;
            CompoundTag entry = saved.getCompound(sourceSide.getName());
            CompoundTag savedTypes = entry.getCompound("Types");
            // The saved types must match the target pipe's types exactly, so settings cannot be
            // pasted onto a pipe with a different set of types.
            if (!savedTypes.getAllKeys().equals(targetTypes.keySet())) throw ConfigurationException.invalid();
            Upgrade wanted = readTier(entry.getString("Tier"));
            List<Config> configs = new ArrayList<>();
            for (String key : targetTypes.keySet()) {
                Config config = decode(targetTypes.get(key), savedTypes.getCompound(key));
                // The settings must first be representable by the saved tier itself, whatever
                // upgrade the target ends up with.
                if (!config.supportedBy(wanted)) throw ConfigurationException.invalid();
                configs.add(config);
            }
            ItemStack installedUpgrade = originalUpgrades[side.ordinal()];
            ItemStack current = installedUpgrade.copy();
            Upgrade currentTier = tier(installedUpgrade);
            // A new upgrade is fetched only when the side has none or its tier is declared earlier
            // than the wanted one; a higher existing upgrade is kept rather than downgraded.
            if (wanted != null && (currentTier == null || currentTier.ordinal() < wanted.ordinal())) {
                // The network source is only simulated here; the actual extraction happens in
                // Plan.install.
                ItemStack networkItem = source == null ? ItemStack.EMPTY : source.simulate(upgradeItem(wanted));
                if (!networkItem.isEmpty()) {
                    current = networkItem;
                    network.put(side, networkItem.copy());
                    // The displaced upgrade is stored against the planned inventory, and whatever
                    // InventoryReturns records is added to returns.
                    returns.add(InventoryReturns.store(plannedInventory, installedUpgrade, 0));
                    installed++;
                } else {
                    // Fallback to the planned inventory: one item is taken from the first slot
                    // holding exactly the wanted tier.
                    int found = findUpgrade(plannedInventory, wanted);
                    if (found < 0) {
                        missing++;
                        GadgetFeedback.missing(upgradeItem(wanted));
                        outOfRange |= source != null && source.isOutOfRange();
                    } else {
                        current = plannedInventory.get(found).copyWithCount(1);
                        plannedInventory.get(found).shrink(1);
                        returns.add(InventoryReturns.store(plannedInventory, installedUpgrade, found));
                        installed++;
                    }
                }
            }
            // The tier actually available, which is below the wanted one when the upgrade was
            // missing.
            Upgrade limit = tier(current);
            if (configs.stream().anyMatch(config -> !config.supportedBy(limit))) {
                // The available upgrade cannot hold this configuration, so the side keeps its previous state.
                configuration[side.ordinal()] = previous[side.ordinal()];
                skipped++;
                GadgetFeedback.issue(Component.translatable("feedback.engineerstoolkit.pipe_side", side.getName()));
                continue;
            }
            for (Config config : configs) config.apply(current);
            // Only sides whose final stack differs from the original go into the plan, so
            // unchanged sides are not rewritten.
            if (!ItemStack.matches(installedUpgrade, current)) upgrades.put(side, current);
        }
        return new Plan(context, block, originalUpgrades, upgrades, network, source, originalInventory, plannedInventory, returns,
            installed, missing, skipped, outOfRange);
    }

    /**
     * Returns the first slot whose tier equals wanted, or -1. Because wanted is non-null here,
     * empty slots never match.
     */
    private static int findUpgrade(List<ItemStack> inventory, Upgrade wanted) {
        for (int slot = 0; slot < inventory.size(); slot++) if (tier(inventory.get(slot)) == wanted) return slot;
        return -1;
    }
}
