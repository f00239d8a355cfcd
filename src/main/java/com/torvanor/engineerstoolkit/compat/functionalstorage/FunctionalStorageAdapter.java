/*
 * Copies the settings and upgrade layout of a Functional Storage drawer into a strictly checked
 * CompoundTag and pastes that tag onto another drawer of the same kind. Copy gathers options,
 * priority, the controller link and allowlisted upgrades, then runs the same validator paste uses,
 * so copy fails rather than emit data that paste would refuse. Paste validates, snapshots the
 * target, tries each upgrade change on a detached probe copy of the drawer, and records the
 * accepted changes as steps. It writes to the live drawer only after the target, controllers and
 * shared contents are confirmed unchanged and the paying items are extracted. Any runtime failure
 * after that point restores the snapshot, controller memberships and funding before rethrowing.
 */
package com.torvanor.engineerstoolkit.compat.functionalstorage;

import com.buuz135.functionalstorage.block.DrawerBlock;
import com.buuz135.functionalstorage.block.EnderDrawerBlock;
import com.buuz135.functionalstorage.block.FluidDrawerBlock;
import com.buuz135.functionalstorage.block.tile.ControllableDrawerTile;
import com.buuz135.functionalstorage.block.tile.DrawerTile;
import com.buuz135.functionalstorage.block.tile.EnderDrawerTile;
import com.buuz135.functionalstorage.block.tile.FluidDrawerTile;
import com.buuz135.functionalstorage.block.tile.FramedDrawerTile;
import com.buuz135.functionalstorage.block.tile.FramedFluidDrawerTile;
import com.buuz135.functionalstorage.block.tile.StorageControllerTile;
import com.buuz135.functionalstorage.inventory.BigInventoryHandler;
import com.buuz135.functionalstorage.item.ConfigurationToolItem;
import com.buuz135.functionalstorage.item.FSAttachments;
import com.buuz135.functionalstorage.item.LinkingToolItem;
import com.buuz135.functionalstorage.item.UpgradeItem;
import com.buuz135.functionalstorage.util.ConnectedDrawers;
import com.hrznstudio.titanium.component.inventory.InventoryComponent;
import com.hrznstudio.titanium.nbthandler.NBTManager;
import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.GadgetFeedback;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

public final class FunctionalStorageAdapter implements ConfigurationAdapter {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "functional_storage");
    /**
     * Allowlist of upgrade item paths under the functionalstorage namespace; copy counts any other
     * installed item as omitted, and item() rejects any other id on paste.
     */
    private static final Set<String> ITEMS = Set.of("copper_upgrade", "gold_upgrade", "diamond_upgrade", "netherite_upgrade", "max_storage_upgrade", "iron_downgrade", "obsidian_upgrade", "creative_vending_upgrade", "collector_upgrade", "puller_upgrade", "pusher_upgrade", "void_upgrade", "redstone_upgrade", "dripping_upgrade", "water_generator_upgrade");
    /**
     * The three on/off drawer options that are copied and pasted; each is stored under its enum
     * name(), which is why the same names appear in ROOT_KEYS.
     */
    private static final List<ConfigurationToolItem.ConfigurationAction> TOGGLES = List.of(ConfigurationToolItem.ConfigurationAction.TOGGLE_NUMBERS, ConfigurationToolItem.ConfigurationAction.TOGGLE_RENDER, ConfigurationToolItem.ConfigurationAction.TOGGLE_UPGRADES);
    /**
     * Exact root key set that validate demands; it adds Family for drawers that are not DrawerTile
     * and Frequency for Ender drawers, so any missing or extra key fails.
     */
    private static final Set<String> ROOT_KEYS = Set.of("Layout", "Locked", "TOGGLE_NUMBERS", "TOGGLE_RENDER", "TOGGLE_UPGRADES", "Indicator", "Priority", "Controller", "Upgrades", "Omitted");

    /**
     * One planned slot write: the live slot must still hold before, and afterwards must hold
     * after. A null payment means an upgrade already in the drawer is being reconfigured in place.
     * A non-null payment means a newly funded item is inserted into an empty slot.
     */
    private record Step(String bank, int slot, ItemStack before, ItemStack after, DrawerUpgradeFunding.Request payment) {}

    @Override public ResourceLocation id() { return ID; }

    @Override
    public boolean supports(UseOnContext context) {
        // Exact class comparison rather than instanceof, so only these five tile classes qualify,
        // and the block must also be registered under the functionalstorage namespace.
        BlockEntity entity = context.getLevel().getBlockEntity(context.getClickedPos());
        return entity != null && (entity.getClass() == DrawerTile.class || entity.getClass() == FramedDrawerTile.class || entity.getClass() == FluidDrawerTile.class || entity.getClass() == FramedFluidDrawerTile.class || entity.getClass() == EnderDrawerTile.class) && BuiltInRegistries.BLOCK.getKey(entity.getBlockState().getBlock()).getNamespace().equals("functionalstorage");
    }

    private static boolean accessible(UseOnContext context, BlockPos pos) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        // Rejects a missing player, a spectator, an unloaded chunk, or a position the level or the
        // player's held item may not act on.
        if (player == null || player.isSpectator() || !level.hasChunkAt(pos) || !level.mayInteract(player, pos) || !player.mayUseItemAt(pos, context.getClickedFace(), context.getItemInHand())) return false;
        if (ModList.get().isLoaded("ftbchunks")) {
            try {
                // When FTB Chunks is loaded, its claim check is reached by reflection; if the
                // class or method cannot be found or invoked, access is refused rather than
                // assumed.
                Method check = Class.forName("com.buuz135.functionalstorage.compat.ftb.FTBChunksManager").getMethod("preventInteraction", BlockPos.class, Player.class);
                return !((Boolean) check.invoke(null, pos, player));
            } catch (ReflectiveOperationException error) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private ControllableDrawerTile<?> target(UseOnContext context) {
        // The cast below relies on supports having matched one of the drawer tile classes; target
        // throws instead of returning null.
        if (!supports(context) || !accessible(context, context.getClickedPos())) throw ConfigurationException.invalid();
        ControllableDrawerTile<?> drawer = (ControllableDrawerTile<?>) context.getLevel().getBlockEntity(context.getClickedPos());

        // A tile already flagged as removed is refused even though the level still returned it.
        if (drawer.isRemoved()) throw ConfigurationException.invalid(); 
        return drawer;
    }

    @Override
    public boolean mayAccess(UseOnContext context) {
        // The same checks as target, but answered as a boolean instead of throwing.
        return supports(context) && accessible(context, context.getClickedPos());
    }

    @Override
    public boolean canPasteFrom(UseOnContext context, ResourceLocation sourceBlock) {
        // Only sources from the functionalstorage namespace can match, and the target must itself
        // be supported.
        if (!supports(context) || !sourceBlock.getNamespace().equals("functionalstorage")) return false;
        ControllableDrawerTile<?> drawer = (ControllableDrawerTile<?>) context.getLevel().getBlockEntity(context.getClickedPos());
        Block source = BuiltInRegistries.BLOCK.get(sourceBlock);
        // Ender drawers accept only Ender sources; fluid drawers need a fluid block of the same
        // drawer type; every other drawer falls through to an item-drawer type comparison.
        if (drawer instanceof EnderDrawerTile) return source instanceof EnderDrawerBlock;
        if (drawer instanceof FluidDrawerTile fluid) return source instanceof FluidDrawerBlock block && block.getType() == fluid.getDrawerType();
        return source instanceof DrawerBlock block && block.getType() == ((DrawerTile) drawer).getDrawerType();
    }

    private static int layout(ControllableDrawerTile<?> drawer) {
        // The slot count of the drawer type, for example 4 for a four-slot drawer; every tile that
        // is neither DrawerTile nor FluidDrawerTile counts as 1.
        if (drawer instanceof DrawerTile basic) return basic.getDrawerType().getSlots();
        if (drawer instanceof FluidDrawerTile fluid) return fluid.getDrawerType().getSlots();
        return 1;
    }

    private static String family(ControllableDrawerTile<?> drawer) {
        // Family label stored in copied data and checked on paste so settings never cross between
        // Ender, fluid and item drawers.
        return drawer instanceof EnderDrawerTile ? "Ender" : drawer instanceof FluidDrawerTile ? "Fluid" : "Item";
    }

    /**
     * Registry path only, with the namespace dropped; package visibility lets other classes in
     * this package share it.
     */
    static String path(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    /**
     * Parses a stored id and refuses anything unparsable, from another namespace, missing from
     * ITEMS, or not registered; the returned stack has a count of 1.
     */
    private static ItemStack item(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null || !key.getNamespace().equals("functionalstorage") || !ITEMS.contains(key.getPath()) || !BuiltInRegistries.ITEM.containsKey(key)) throw ConfigurationException.invalid();
        return new ItemStack(BuiltInRegistries.ITEM.get(key));
    }

    private static boolean known(ItemStack stack) {
        // Same allowlist test as item(), applied to an installed stack instead of a stored id.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key.getNamespace().equals("functionalstorage") && ITEMS.contains(key.getPath());
    }

    /**
     * Upgrades that carry an item or fluid storage modifier, plus the creative vending upgrade,
     * belong in the Storage bank and all others in Utility. Validate compares each entry's stored
     * bank against this result.
     */
    private static String bank(ItemStack stack) {
        return stack.has(FSAttachments.ITEM_STORAGE_MODIFIER) || stack.has(FSAttachments.FLUID_STORAGE_MODIFIER)
                || BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("creative_vending_upgrade") ? "Storage" : "Utility";
    }

    private static InventoryComponent<?> inventory(ControllableDrawerTile<?> drawer, String bank) {
        return bank.equals("Storage") ? drawer.getStorageUpgrades() : drawer.getUtilityUpgrades();
    }

    private static boolean redstone(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("redstone_upgrade");
    }

    /**
     * Builds the wanted form of an upgrade as a single-item copy of actual, so actual is never
     * modified. It then overrides only the components the request names. Direction is a 3D data
     * value, for example 1 gives UP and 2 gives NORTH.
     */
    private static ItemStack configure(ItemStack actual, CompoundTag request) {
        ItemStack stack = actual.copyWithCount(1);
        if (request.contains("Direction")) {
            stack.set(FSAttachments.DIRECTION, Direction.from3DDataValue(request.getInt("Direction")));
        }
        if (request.contains("Slot")) stack.set(FSAttachments.SLOT, request.getInt("Slot"));
        return stack;
    }

    /**
     * Builds every root key except Upgrades and Omitted. Family is left out for plain item
     * drawers, which lets validate tell them apart by the missing key.
     */
    private static CompoundTag controls(ControllableDrawerTile<?> drawer, UseOnContext context) {
        CompoundTag result = new CompoundTag();
        result.putInt("Layout", layout(drawer));
        if (!(drawer instanceof DrawerTile)) result.putString("Family", family(drawer));
        if (drawer instanceof EnderDrawerTile ender) result.putString("Frequency", ender.getFrequency());
        result.putBoolean("Locked", drawer.isLocked());
        for (ConfigurationToolItem.ConfigurationAction toggle : TOGGLES) {
            result.putBoolean(toggle.name(), drawer.getDrawerOptions().isActive(toggle));
        }
        result.putInt("Indicator", drawer.getDrawerOptions().getAdvancedValue(ConfigurationToolItem.ConfigurationAction.INDICATOR));
        result.putInt("Priority", drawer.getPriority());
        CompoundTag link = new CompoundTag();
        // Linked is always written; Dimension and Position appear only when a controller position
        // exists, matching the two key sets validate allows.
        link.putBoolean("Linked", drawer.getControllerPos() != null);
        if (drawer.getControllerPos() != null) {
            // The dimension recorded is the drawer's own level, so paste can refuse a link made in
            // a different dimension.
            link.putString("Dimension", context.getLevel().dimension().location().toString());
            link.putLong("Position", drawer.getControllerPos().asLong());
        }
        result.put("Controller", link);
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CompoundTag copy(UseOnContext context) {
        ControllableDrawerTile<?> drawer = target(context);
        CompoundTag result = controls(drawer, context);
        ListTag upgrades = new ListTag();
        int omitted = 0;
        // Storage slots are listed before utility slots, and within each bank in slot order.
        for (String bank : List.of("Storage", "Utility")) {
            InventoryComponent<?> slots = inventory(drawer, bank);
            for (int i = 0; i < slots.getSlots(); i++) {
                ItemStack stack = slots.getStackInSlot(i);
                if (stack.isEmpty()) continue;
                // Unlisted items are skipped, and so are void upgrades in Ender drawers, which
                // paste would reject. Each skip increases Omitted and reports the item.
                if (!known(stack) || (drawer instanceof EnderDrawerTile && path(stack).equals("void_upgrade"))) {
                    omitted++;
                    GadgetFeedback.blocked(stack, "not_copied");
                    continue;
                }
                CompoundTag entry = new CompoundTag();
                entry.putString("Bank", bank);
                entry.putString("Item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                if (UpgradeItem.isDirectionUpgrade(stack.getItem())) {
                    entry.putInt("Direction", UpgradeItem.getDirection(stack).get3DDataValue());
                }
                if (redstone(stack)) {
                    // A redstone upgrade without a stored slot is recorded as slot 0, so the entry
                    // always carries the Slot key that validate requires for it.
                    entry.putInt("Slot", stack.getOrDefault(FSAttachments.SLOT, 0));
                }
                upgrades.add(entry);
            }
        }
        result.put("Upgrades", upgrades);
        result.putInt("Omitted", omitted);
        // Validating its own output makes copy throw when the drawer holds more upgrades than
        // paste accepts, for example five storage upgrades or an Omitted count above 7.
        validate(drawer, result);
        return result;
    }

    private static void keys(CompoundTag data, Set<String> allowed) {
        // Set equality, so a missing key and an unexpected extra key fail alike.
        if (!data.getAllKeys().equals(allowed)) throw ConfigurationException.invalid();
    }

    private static boolean bool(CompoundTag data, String key) {
        // Requires a byte tag holding exactly 0 or 1; a byte of 2, which getBoolean would read as
        // true, is refused.
        if (!data.contains(key, Tag.TAG_BYTE) || data.getByte(key) < 0 || data.getByte(key) > 1) throw ConfigurationException.invalid();
        return data.getBoolean(key);
    }

    private static int integer(CompoundTag data, String key) {
        if (!data.contains(key, Tag.TAG_INT)) throw ConfigurationException.invalid();
        return data.getInt(key);
    }

    private static String string(CompoundTag data, String key) {
        if (!data.contains(key, Tag.TAG_STRING)) throw ConfigurationException.invalid();
        return data.getString(key);
    }

    private static void validate(ControllableDrawerTile<?> drawer, CompoundTag data) {
        Set<String> root = new HashSet<>(ROOT_KEYS);
        // Family and Frequency are checked before keys() because their presence widens the allowed
        // root set.
        if (!(drawer instanceof DrawerTile)) {
            root.add("Family");
            if (!string(data, "Family").equals(family(drawer))) throw ConfigurationException.invalid();
        }
        if (drawer instanceof EnderDrawerTile) {
            root.add("Frequency");
            String frequency = string(data, "Frequency");
            try {
                // The frequency must survive a UUID round trip unchanged, so an upper-case but
                // otherwise valid UUID fails, since UUID.toString emits lower case.
                if (!UUID.fromString(frequency).toString().equals(frequency)) throw ConfigurationException.invalid();
            } catch (IllegalArgumentException invalid) { throw ConfigurationException.invalid(); }
        }
        keys(data, root);
        // Caps the encoded size at 8192 bytes and requires the same slot count as the target, so
        // data copied from a two-slot drawer cannot be pasted onto a four-slot one.
        if (data.sizeInBytes() > 8192 || integer(data, "Layout") != layout(drawer)) throw ConfigurationException.invalid();
        bool(data, "Locked");
        for (ConfigurationToolItem.ConfigurationAction toggle : TOGGLES) bool(data, toggle.name());
        int indicator = integer(data, "Indicator");
        // Any int priority passes; only its tag type is checked.
        integer(data, "Priority");
        // integer() checks Omitted's tag type before the plain getInt reads its upper bound of 7.
        if (indicator < 0 || indicator > ConfigurationToolItem.ConfigurationAction.INDICATOR.getMax() || integer(data, "Omitted") < 0 || data.getInt("Omitted") > 7) {
            throw ConfigurationException.invalid();
        }
        if (!data.contains("Controller", Tag.TAG_COMPOUND)) throw ConfigurationException.invalid();
        CompoundTag link = data.getCompound("Controller");
        // A linked entry needs a parsable dimension id and a long position; an unlinked entry must
        // contain nothing but Linked.
        if (bool(link, "Linked")) {
            keys(link, Set.of("Linked", "Dimension", "Position"));
            if (ResourceLocation.tryParse(string(link, "Dimension")) == null || !link.contains("Position", Tag.TAG_LONG)) {
                throw ConfigurationException.invalid();
            }
        } else keys(link, Set.of("Linked"));
        if (!data.contains("Upgrades", Tag.TAG_LIST)) throw ConfigurationException.invalid();
        ListTag raw = (ListTag) data.get("Upgrades");
        // getList with an element type returns an empty list when the stored list holds another
        // type, so a size mismatch against the raw list exposes non-compound entries.
        ListTag list = data.getList("Upgrades", Tag.TAG_COMPOUND);
        if (raw.size() != list.size() || list.size() > 7) throw ConfigurationException.invalid();
        int storage = 0;
        int utility = 0;
        for (Tag tag : list) {
            CompoundTag entry = (CompoundTag) tag;
            ItemStack type = item(string(entry, "Item"));
            HashSet<String> expected = new HashSet<>(Set.of("Item", "Bank"));
            String bank = string(entry, "Bank");
            // Ender drawers may receive neither storage-bank entries nor void upgrades, matching
            // what copy omits for them.
            if (drawer instanceof EnderDrawerTile && (bank.equals("Storage") || path(type).equals("void_upgrade"))) throw ConfigurationException.invalid();
            if (!bank(type).equals(bank)) throw ConfigurationException.invalid();
            if (bank.equals("Storage")) storage++; else utility++;
            if (UpgradeItem.isDirectionUpgrade(type.getItem())) {
                expected.add("Direction");
                int dir = integer(entry, "Direction");
                if (dir < 0 || dir >= Direction.values().length) throw ConfigurationException.invalid();
            }
            if (redstone(type)) {
                expected.add("Slot");
                int slot = integer(entry, "Slot");
                if (slot < 0 || slot >= 4) throw ConfigurationException.invalid();
            }
            keys(entry, expected);
        }
        // Per-bank limits of 4 storage and 3 utility entries, consistent with the overall cap of
        // 7.
        if (storage > 4 || utility > 3) throw ConfigurationException.invalid();
    }

    @Override
    public List<String> describe(CompoundTag settings) {
        ArrayList<String> result = new ArrayList<>();
        String family = settings.getString("Family");
        result.add("Functional Storage: " + (family.equals("Ender") ? "Ender drawer" : settings.getInt("Layout") + (family.equals("Fluid") ? " fluid tank(s)" : " item slot(s)")));
        result.add(family.equals("Ender") ? "Joins copied Ender frequency; shares its inventory" : "Lock, display options and upgrade directions");
        result.add("Requested upgrades: " + settings.getList("Upgrades", Tag.TAG_COMPOUND).size());
        CompoundTag link = settings.getCompound("Controller");
        result.add(link.getBoolean("Linked") ? "Controller: " + link.getString("Dimension") + " " + BlockPos.of(link.getLong("Position")).toShortString() : "Controller: unlinked");
        if (settings.getInt("Omitted") > 0) result.add("Unsupported items omitted from upgrade slots: " + settings.getInt("Omitted"));
        return result;
    }

    private static ControllableDrawerTile<?> probe(ControllableDrawerTile<?> original, CompoundTag saved, UseOnContext context) {
        // Builds a detached tile of the same type from the snapshot. Fluid drawers use
        // PlanningFluidDrawer, and other tiles come from their block entity type's factory.
        BlockEntity created = original instanceof FluidDrawerTile fluid ? new PlanningFluidDrawer(fluid) : original.getType().create(original.getBlockPos(), original.getBlockState());
        if (!(created instanceof ControllableDrawerTile<?> drawer)) throw ConfigurationException.invalid();
        // Loads a copy, so later use of the probe cannot alter the saved snapshot, and then
        // recalculates so the probe's multiplier reflects its loaded upgrades.
        drawer.loadWithComponents(saved.copy(), context.getLevel().registryAccess());
        drawer.recalculateUpgrades();
        return drawer;
    }

    // Detached fluid drawer used to simulate upgrade changes without syncing or updating the world.
    private static final class PlanningFluidDrawer extends FluidDrawerTile {
        static { NBTManager.getInstance().scanTileClassForAnnotations(PlanningFluidDrawer.class); }
        /**
         * Takes the block, type, position, state and drawer type from the original, so the probe
         * has the same slot count and stack limits.
         */
        PlanningFluidDrawer(FluidDrawerTile original) {
            super(original.getBasicTileBlock(), original.getType(), original.getBlockPos(), original.getBlockState(), original.getDrawerType());
        }
        public void syncObject(Object object) {}
        @Override public void updateComparatorOutput() {}
        @Override public void markForUpdate() {}
    }

    /**
     * Tries replacing one slot of the probe with stack and reports whether the drawer would accept
     * it. The previous slot item, the fluid contents and the storage multiplier are saved first. A
     * rejected trial puts the old item back, so the probe only ever holds accepted changes.
     */
    private static boolean trySlot(ControllableDrawerTile<?> probe, String bank, int slot, ItemStack stack, UseOnContext context) {
        InventoryComponent<?> handler = inventory(probe, bank);
        ItemStack old = handler.getStackInSlot(slot).copy();
        CompoundTag fluidBefore = probe instanceof FluidDrawerTile fluid ? fluid.getFluidHandler().serializeNBT(context.getLevel().registryAccess()).copy() : null;
        float multiplierBefore = probe.getStorageMultiplier();
        // The slot is emptied first because isItemValid and insertItem judge the slot without its
        // current item.
        handler.setStackInSlot(slot, ItemStack.EMPTY);
        boolean accepted = handler.isItemValid(slot, stack) && handler.insertItem(slot, stack.copy(), false).isEmpty();
        probe.recalculateUpgrades();
        boolean requestedDowngrade = BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(ResourceLocation.fromNamespaceAndPath("functionalstorage", "iron_downgrade"));
        boolean contentsFit = true;
        // An iron downgrade on an item drawer is valid only if every stored amount still fits its
        // new slot limit.
        if (requestedDowngrade && probe instanceof DrawerTile basic) {
            List<BigInventoryHandler.BigStack> stored = basic.getHandler().getStoredStacks();
            for (int i = 0; i < stored.size(); i++) {
                if (stored.get(i).getAmount() > basic.getHandler().getSlotLimit(i)) {
                    contentsFit = false;
                    break;
                }
            }
        }
        // For non-creative fluid drawers, each tank's amount from before the trial must fit the
        // capacity after it.
        if (fluidBefore != null && probe instanceof FluidDrawerTile fluid && !fluid.isCreative()) {
            int limit = fluid.getFluidHandler().serializeNBT(context.getLevel().registryAccess()).getInt("Capacity");
            for (int i = 0; i < layout(fluid); i++) {
                if (DrawerContents.storedFluid(fluidBefore, i, context.getLevel().registryAccess()).getAmount() > limit) contentsFit = false;
            }
        }
        // A downgrade is exempt from the multiplier rule, but every other change must not lower
        // it. For example, replacing a diamond upgrade with a reconfigured diamond upgrade keeps
        // the multiplier equal and passes, while swapping it for copper would lower it and fail.
        boolean valid = accepted && contentsFit && (requestedDowngrade || probe.getStorageMultiplier() >= multiplierBefore);
        if (!valid) {
            handler.setStackInSlot(slot, old);
            probe.recalculateUpgrades();
        }
        if (fluidBefore != null && probe instanceof FluidDrawerTile fluid) {
            // Reloads the saved fluid contents under the capacity now in effect, so the next trial
            // starts from the same stored amounts.
            fluidBefore.putInt("Capacity", fluid.getFluidHandler().serializeNBT(context.getLevel().registryAccess()).getInt("Capacity"));
            fluid.getFluidHandler().deserializeNBT(context.getLevel().registryAccess(), fluidBefore);
        }
        return valid;
    }

    @Override
    public void paste(UseOnContext context, CompoundTag data) {
        // Runs the full paste and discards the feedback message.
        pasteWithFeedback(context, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Component pasteWithFeedback(UseOnContext context, CompoundTag data) {
        ControllableDrawerTile<?> drawer = target(context);
        validate(drawer, data);
        // Recalculating before the snapshot means the snapshot and the later unchanged-state
        // comparisons describe the same recalculated drawer.
        drawer.recalculateUpgrades();
        BlockState state = drawer.getBlockState();
        RegistryAccess provider = context.getLevel().registryAccess();
        // This one snapshot feeds the probe, the before-and-after equality checks and the rollback
        // reload.
        CompoundTag before = drawer.saveWithFullMetadata(provider).copy();
        DrawerContents contents = new DrawerContents(drawer, context, data);
        // ControllerChange captures the current controller memberships now, before anything moves.
        ControllerChange links = new ControllerChange(context, drawer, data.getCompound("Controller"));
        DrawerUpgradeFunding funding = new DrawerUpgradeFunding(context, contents.protectedItems());
        ArrayList<Step> steps = new ArrayList<>();
        boolean upgradesSkipped = data.getInt("Omitted") > 0;
        // Priority is withheld when the drawer is linked to a controller that cannot be resolved
        // or accessed.
        boolean prioritySkipped = !links.priorityAllowed;
        if (upgradesSkipped) GadgetFeedback.issue(Component.translatable("feedback.engineerstoolkit.omitted", data.getInt("Omitted")));
        // Becomes true just before the first write to the live drawer; until then, a failure needs
        // only a funding rollback.
        boolean live = false;
        try {
            ControllableDrawerTile<?> clone = probe(drawer, before, context);
            // Holds bank name plus slot index, such as "Storage2", so each existing slot satisfies
            // at most one request.
            HashSet<String> used = new HashSet<>();
            for (Tag tag : data.getList("Upgrades", Tag.TAG_COMPOUND)) {
                CompoundTag request = (CompoundTag) tag;
                String bank = request.getString("Bank");
                ItemStack type = item(request.getString("Item"));
                int memorySlot = contents.generatorSlot(path(type));
                if (memorySlot == -1) {
                    upgradesSkipped = true;
                    GadgetFeedback.blocked(type, "generator_slot");
                    continue;
                }
                InventoryComponent<?> slots = inventory(clone, bank);
                int match = -1;
                // Pass 0 looks for an installed upgrade that already has the requested components;
                // pass 1 takes any unused one of the same item. With two pusher upgrades facing
                // north and east, a request for east picks the east one and needs no change.
                for (int pass = 0; pass < 2 && match < 0; pass++) {
                    for (int i = 0; i < slots.getSlots(); i++) {
                        ItemStack stack = slots.getStackInSlot(i);
                        if (!used.contains(bank + i) && !stack.isEmpty() && stack.getItem() == type.getItem() && (pass == 1 || ItemStack.isSameItemSameComponents(stack, configure(stack, request)))) {
                            match = i;
                            break;
                        }
                    }
                }
                if (match >= 0) {
                    ItemStack old = slots.getStackInSlot(match).copy();
                    ItemStack configured = configure(old, request);
                    used.add(bank + match);
                    // A matched upgrade that already has the requested components produces no
                    // step, and no item is consumed for reconfiguring one.
                    if (!ItemStack.matches(old, configured)) {
                        if (trySlot(clone, bank, match, configured, context)) {
                            steps.add(new Step(bank, match, old, configured, null));
                        } else {
                            upgradesSkipped = true;
                            GadgetFeedback.blocked(type, "drawer_rejected");
                        }
                    }
                    // The generator slot is remembered even when the matched upgrade needed no
                    // change or was rejected.
                    contents.rememberGenerator(path(type), memorySlot);
                    continue;
                }
                int empty = -1;
                // The empty slot is looked up on the probe, so a slot claimed by an earlier
                // planned insert is already occupied and two requests never target the same slot.
                for (int i = 0; i < slots.getSlots(); i++) if (slots.getStackInSlot(i).isEmpty()) { empty = i; break; }
                if (empty < 0) { upgradesSkipped = true; GadgetFeedback.blocked(type, "no_slot"); continue; }
                DrawerUpgradeFunding.Request payment = funding.reserve(type);
                if (payment == null) { upgradesSkipped = true; GadgetFeedback.missing(type); continue; }
                ItemStack configured = configure(payment.stack(), request);
                if (!trySlot(clone, bank, empty, configured, context)) {
                    // A rejected trial releases its reserved payment so that item can fund a later
                    // request.
                    funding.cancel(payment);
                    upgradesSkipped = true;
                    GadgetFeedback.blocked(type, "drawer_rejected");
                    continue;
                }
                used.add(bank + empty);
                steps.add(new Step(bank, empty, ItemStack.EMPTY, configured, payment));
                contents.rememberGenerator(path(type), memorySlot);
            }
            // Nothing may have changed the live drawer while the plan was being built.
            if (!state.equals(drawer.getBlockState()) || !before.equals(drawer.saveWithFullMetadata(provider))) throw ConfigurationException.invalid();
            links.verifySnapshots();
            contents.verifyShared();
            // Extraction happens between two rounds of checks. The second round also requires that
            // the same tile object still sits at the position.
            funding.extractAll();
            if (context.getLevel().getBlockEntity(drawer.getBlockPos()) != drawer || !state.equals(drawer.getBlockState()) || !before.equals(drawer.saveWithFullMetadata(provider))) throw ConfigurationException.invalid();
            links.verifySnapshots();
            contents.verifyShared();
            live = true;
            for (Step step : steps) {
                InventoryComponent<?> handler = inventory(drawer, step.bank);
                // Each step first confirms the slot still holds the planned before stack. In-place
                // reconfigurations are set directly, and funded items must be inserted completely.
                // The result must then equal the planned after stack.
                if (!ItemStack.matches(handler.getStackInSlot(step.slot), step.before)) throw ConfigurationException.invalid();
                if (!handler.isItemValid(step.slot, step.after)) throw ConfigurationException.invalid();
                if (step.payment == null) handler.setStackInSlot(step.slot, step.after.copy());
                else if (!handler.insertItem(step.slot, step.after.copy(), false).isEmpty()) throw ConfigurationException.invalid();
                if (!ItemStack.matches(handler.getStackInSlot(step.slot), step.after)) throw ConfigurationException.invalid();
            }
            contents.apply();
            for (ConfigurationToolItem.ConfigurationAction toggle : TOGGLES) drawer.getDrawerOptions().setActive(toggle, data.getBoolean(toggle.name()));
            drawer.getDrawerOptions().setAdvancedValue(ConfigurationToolItem.ConfigurationAction.INDICATOR, data.getInt("Indicator"));
            if (links.priorityAllowed) drawer.setPriority(data.getInt("Priority"));
            // Controller membership changes last among the settings, after the upgrade writes,
            // options and priority.
            links.apply();
            refresh(drawer);
            contents.restoreFluid();
            contents.verifyResult();
            // Funding commits only after every write and verification has passed, so any earlier
            // failure still reaches the rollback.
            funding.commit();
        } catch (RuntimeException failure) {
            if (live) {
                try {
                    // UPDATE_ALL sends a block update and syncs clients. The fluid handler is reloaded
                    // separately from the "fluidHandler" subtag of the snapshot.
                    context.getLevel().setBlock(drawer.getBlockPos(), state, Block.UPDATE_ALL);
                    drawer.loadWithComponents(before.copy(), provider);
                    refresh(drawer);
                    if (drawer instanceof FluidDrawerTile fluid) {
                        fluid.getFluidHandler().deserializeNBT(provider, before.getCompound("fluidHandler"));
                        fluid.markForUpdate();
                    }
                } catch (RuntimeException restoreFailure) { failure.addSuppressed(restoreFailure); }
            }
            if (live) try { links.restore(); } catch (RuntimeException linkFailure) { failure.addSuppressed(linkFailure); }
            // Funding is rolled back even when nothing live was written, since reservations or
            // extraction may already have happened.
            try { funding.rollback(); } catch (RuntimeException refundFailure) { failure.addSuppressed(refundFailure); }
            LOGGER.warn("Functional Storage paste failed at {}; restored destination and funding", drawer.getBlockPos(), failure);
            throw failure;
        }
        MutableComponent feedback = Component.translatable("message.engineerstoolkit.configuration_gadget.pasted");
        // Each skipped category adds a notice separated by " | " to a single message.
        if (upgradesSkipped) feedback.append(" | ").append(Component.translatable("message.engineerstoolkit.configuration_gadget.functional_upgrades_skipped"));
        if (!links.allowed) {
            MutableComponent notice = Component.translatable("message.engineerstoolkit.configuration_gadget.functional_link_skipped");
            feedback.append(" | ").append(notice); GadgetFeedback.issue(notice);
        }
        if (prioritySkipped) {
            MutableComponent notice = Component.translatable("message.engineerstoolkit.configuration_gadget.functional_priority_skipped");
            feedback.append(" | ").append(notice); GadgetFeedback.issue(notice);
        }
        // The range hint is requested only when some upgrade was skipped and the funding search
        // reported an out-of-range source.
        return UpgradeItemSources.rangeFeedback(feedback, upgradesSkipped && funding.outOfRange());
    }

    private static void refresh(ControllableDrawerTile<?> drawer) {
        // Recalculates upgrades before invalidating capabilities and updating comparator output
        // and clients, so those later calls see the new upgrade state.
        drawer.recalculateUpgrades();
        drawer.invalidateCapabilities();
        drawer.updateComparatorOutput();
        drawer.markForUpdate();
    }

    /**
     * Plans and applies the drawer's controller link. It decides once, at construction, whether
     * linking and priority are permitted, and snapshots the connected-drawer lists of the old and
     * requested controllers for verification and restore.
     */
    private static final class ControllerChange {
        final UseOnContext context;
        final ControllableDrawerTile<?> drawer;
        final StorageControllerTile<?> old;
        final StorageControllerTile<?> requested;
        final boolean allowed;
        final boolean priorityAllowed;
        final Map<StorageControllerTile<?>, List<Long>> memberships = new LinkedHashMap<>();

        ControllerChange(UseOnContext context, ControllableDrawerTile<?> drawer, CompoundTag link) {
            this.context = context;
            this.drawer = drawer;
            BlockPos previous = drawer.getControllerPos();
            old = resolve(context, previous);
            // Priority may be pasted only if the drawer is unlinked or its current controller is
            // reachable and accessible.
            priorityAllowed = previous == null || old != null;
            boolean linked = link.getBoolean("Linked");
            boolean sameDimension = !linked || link.getString("Dimension").equals(context.getLevel().dimension().location().toString());
            requested = linked && sameDimension ? resolve(context, BlockPos.of(link.getLong("Position"))) : null;
            // Linking needs the same dimension and the drawer's centre inside the controller block
            // inflated by its storage multiplier. With a controller at (0,64,0) and multiplier 8,
            // the box spans x -8 to 9, so a drawer at x 8 (centre 8.5) qualifies and one at x 9
            // (centre 9.5) does not.
            allowed = priorityAllowed && sameDimension && (!linked || requested != null && new AABB(requested.getBlockPos()).inflate(requested.getStorageMultiplier()).contains(Vec3.atCenterOf(drawer.getBlockPos())));
            // When old and requested are the same controller, the second put replaces the first
            // entry with an equal list, leaving one entry.
            if (old != null) memberships.put(old, List.copyOf(old.getConnectedDrawers().getConnectedDrawers()));
            if (requested != null) memberships.put(requested, List.copyOf(requested.getConnectedDrawers().getConnectedDrawers()));
        }

        private static StorageControllerTile<?> resolve(UseOnContext context, BlockPos pos) {
            // Null for a missing position, an inaccessible position, a block entity that is not a
            // controller, or a removed controller.
            if (pos == null || !accessible(context, pos)) return null;
            return context.getLevel().getBlockEntity(pos) instanceof StorageControllerTile<?> controller && !controller.isRemoved() ? controller : null;
        }

        void apply() {
            if (!allowed) return;
            BlockPos pos = drawer.getBlockPos();
            // Both controllers must still be the same objects at their positions, and the range
            // test is repeated before any change.
            if ((old != null && resolve(context, old.getBlockPos()) != old) || (requested != null && (resolve(context, requested.getBlockPos()) != requested || !new AABB(requested.getBlockPos()).inflate(requested.getStorageMultiplier()).contains(Vec3.atCenterOf(pos))))) {
                throw ConfigurationException.invalid();
            }
            if (old != null && old != requested) old.addConnectedDrawers(LinkingToolItem.ActionMode.REMOVE, pos);
            // A re-link to the same controller adds the drawer only if it is missing from the
            // list.
            if (requested != null && (requested != old || !requested.getConnectedDrawers().getConnectedDrawers().contains(pos.asLong()))) {
                requested.addConnectedDrawers(LinkingToolItem.ActionMode.ADD, pos);
            }
            // Afterwards the drawer must point to the requested controller, or to none when
            // unlinking, and must be listed only by that controller.
            if (!Objects.equals(drawer.getControllerPos(), requested == null ? null : requested.getBlockPos())
                    || (requested != null && !requested.getConnectedDrawers().getConnectedDrawers().contains(pos.asLong()))
                    || (old != null && old != requested && old.getConnectedDrawers().getConnectedDrawers().contains(pos.asLong()))) {
                throw ConfigurationException.invalid();
            }
        }

        void verifySnapshots() {
            for (Map.Entry<StorageControllerTile<?>, List<Long>> entry : memberships.entrySet()) {
                // Fails if any snapshotted controller was replaced or its connected-drawer list
                // changed since construction.
                if (resolve(context, entry.getKey().getBlockPos()) != entry.getKey() || !entry.getValue().equals(entry.getKey().getConnectedDrawers().getConnectedDrawers())) throw ConfigurationException.invalid();
            }
        }

        void restore() {
            for (Map.Entry<StorageControllerTile<?>, List<Long>> entry : memberships.entrySet()) {
                ConnectedDrawers connected = entry.getKey().getConnectedDrawers();
                connected.getConnectedDrawers().clear();
                // The list is written again after rebuild, so it ends equal to the snapshot
                // whatever rebuild did to it.
                connected.getConnectedDrawers().addAll(entry.getValue());
                connected.rebuild();
                connected.getConnectedDrawers().clear();
                connected.getConnectedDrawers().addAll(entry.getValue());
                entry.getKey().markForUpdate();
            }
        }
    }
}
