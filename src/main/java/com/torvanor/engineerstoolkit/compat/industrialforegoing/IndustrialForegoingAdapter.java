/*
 * Copies and pastes the configuration of supported machines as one NBT compound: the face mode of
 * every item and fluid handler, each filter, a fixed set of native control keys, the redstone
 * action and, through IndustrialForegoingUpgrades, the installed addons. snapshot builds the
 * compound from the live tile, and validate checks incoming data against a fresh snapshot so only
 * keys, tag types and values the tile could itself produce are accepted. Pasting validates,
 * prepares the upgrade plan, installs upgrades, applies settings and then demands that a new
 * snapshot equal the request minus Upgrades; any failure rolls back upgrades and reapplies the
 * prior snapshot.
 */
package com.torvanor.engineerstoolkit.compat.industrialforegoing;

import com.buuz135.industrial.block.resourceproduction.tile.MaterialStoneWorkFactoryTile;
import com.buuz135.industrial.block.tile.IndustrialMachineTile;
import com.hrznstudio.titanium.api.filter.IFilter;
import com.hrznstudio.titanium.block.redstone.RedstoneAction;
import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.block.tile.MachineTile;
import com.hrznstudio.titanium.component.sideness.IFacingComponent;
import com.hrznstudio.titanium.util.FacingUtil;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public final class IndustrialForegoingAdapter implements ConfigurationAdapter {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "engineerstoolkit", "industrial_foregoing");
    /**
     * Only these keys are carried over from saveSettings output; any other key the machine writes
     * is dropped from Controls, so validate refuses it as well.
     */
    private static final Set<String> CONTROL_KEYS = Set.of(
            "ABS_movingAdults", "MC_drops", "MC_exactCopy", "PS_locked", "PS_filter",
            "DC_locked", "DC_filter", "BR_locked", "BR_filter", "PB_OutputFilter",
            "EE_extractEnchants", "SelectedLevel", "DM_dye", "FS_production", "FS_seal",
            "FL_miningDepth", "OL_miningDepth", "MSWF_generatorRecipe",
            "MSWF_firstRecipeId", "MSWF_secondRecipeId", "MSWF_thirdRecipeId",
            "MSWF_fourthRecipeId", "WA_spawnParticles", "WA_showingArea");

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public List<String> describe(CompoundTag settings) {
        // Counts entries in the Upgrades compound, which reads as 0 when it is absent.
        return List.of("Industrial Foregoing settings", "Requested addons: "
                + settings.getCompound("Upgrades").size());
    }

    @Override
    public boolean supports(UseOnContext context) {
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ActiveTile<?> tile
                && IndustrialForegoingCompatibility.supportedNamespace(BuiltInRegistries.BLOCK.getKey(
                tile.getBlockState().getBlock()).getNamespace())) {
            // A tile from an accepted namespace qualifies if it is a machine or exposes at least
            // one configurable face or filter.
            return tile instanceof IndustrialMachineTile<?>
                    || !faces(tile).isEmpty()
                    || !filters(tile).isEmpty();
        }
        return false;
    }

    private ActiveTile<?> require(UseOnContext context) {
        if (!supports(context)) {
            throw ConfigurationException.invalid();
        }
        // supports has just confirmed an ActiveTile at this position, so the cast holds.
        return (ActiveTile<?>) context.getLevel().getBlockEntity(context.getClickedPos());
    }

    private static Map<String, IFacingComponent> faces(ActiveTile<?> tile) {
        // A TreeMap keeps names sorted, and the item/ and fluid/ prefixes keep an inventory and a
        // tank with the same name apart; two handlers of one kind sharing a name collapse to the
        // later one.
        Map<String, IFacingComponent> result = new TreeMap<>();
        if (tile.getMultiInventoryComponent() != null) {
            for (var inventory : tile.getMultiInventoryComponent().getInventoryHandlers()) {
                // The augment inventory's faces are left out of the copied settings.
                if (tile instanceof MachineTile<?> machine && inventory == machine.getAugmentInventory()) {
                    continue;
                }
                if (inventory instanceof IFacingComponent facings) {
                    result.put("item/" + facings.getName(), facings);
                }
            }
        }
        if (tile.getMultiTankComponent() != null) {
            for (var tank : tile.getMultiTankComponent().getTanks()) {
                if (tank instanceof IFacingComponent facings) {
                    result.put("fluid/" + facings.getName(), facings);
                }
            }
        }
        return result;
    }

    private static Map<String, IFilter<?>> filters(ActiveTile<?> tile) {
        Map<String, IFilter<?>> result = new TreeMap<>();
        if (tile.getMultiFilterComponent() != null) {
            for (IFilter<?> filter : tile.getMultiFilterComponent().getFilters()) {
                result.put(filter.getName(), filter);
            }
        }
        return result;
    }

    /**
     * Layout: Sides maps each face name to side-name/mode-name strings, Filters holds each
     * filter's serialized form, Controls holds the whitelisted native keys, and Redstone appears
     * only for machine tiles.
     */
    static CompoundTag snapshot(ActiveTile<?> tile) {
        CompoundTag result = new CompoundTag();
        CompoundTag sides = new CompoundTag();
        faces(tile).forEach((name, facing) -> {
            CompoundTag modes = new CompoundTag();
            facing.getFacingModes().forEach((side, mode) -> modes.putString(side.name(), mode.name()));
            sides.put(name, modes);
        });
        result.put("Sides", sides);
        CompoundTag filterData = new CompoundTag();
        filters(tile).forEach((name, filter) -> filterData.put(
                name, filter.serializeNBT(tile.getLevel().registryAccess())));
        result.put("Filters", filterData);
        CompoundTag controls = new CompoundTag();
        if (tile instanceof IndustrialMachineTile<?> machine) {
            CompoundTag nativeData = new CompoundTag();
            // saveSettings is called with a null player and writes the machine's own keys into
            // nativeData, from which only whitelisted ones are copied.
            machine.saveSettings(null, nativeData);
            for (String key : nativeData.getAllKeys()) {
                if (CONTROL_KEYS.contains(key)) {
                    controls.put(key, nativeData.get(key).copy());
                }
            }
            result.putString("Redstone", machine.getRedstoneManager().getAction().name());
        }
        result.put("Controls", controls);
        return result;
    }

    @Override
    public CompoundTag copy(UseOnContext context) {
        ActiveTile<?> tile = require(context);
        CompoundTag result = snapshot(tile);
        result.put("Upgrades", IndustrialForegoingUpgrades.capture(tile));
        // Validating the copy against a second snapshot ensures that data paste would reject is
        // never handed out.
        validate(tile, result, snapshot(tile));
        return result;
    }

    private static CompoundTag compound(CompoundTag data, String key) {
        if (!data.contains(key, Tag.TAG_COMPOUND)) throw ConfigurationException.invalid();
        return data.getCompound(key);
    }

    /**
     * current is a snapshot of the target tile and acts as the schema: every check compares data
     * with it rather than with fixed rules.
     */
    private static void validate(ActiveTile<?> tile, CompoundTag data, CompoundTag current) {
        HashSet<String> keys = new HashSet<>(current.getAllKeys());
        keys.add("Upgrades");
        // data must have exactly current's keys plus Upgrades, and its NBT size estimate must not
        // exceed 262144 bytes.
        if (data.sizeInBytes() > 262144 || !data.getAllKeys().equals(keys)) {
            throw ConfigurationException.invalid();
        }
        CompoundTag sides = compound(data, "Sides");
        if (!sides.getAllKeys().equals(faces(tile).keySet())) throw ConfigurationException.invalid();
        faces(tile).forEach((name, facing) -> {
            CompoundTag modes = compound(sides, name);
            // Each face must list the same sides as the tile itself, and every mode must be one
            // that face reports as valid.
            if (!modes.getAllKeys().equals(current.getCompound("Sides").getCompound(name).getAllKeys())) {
                throw ConfigurationException.invalid();
            }
            for (String side : modes.getAllKeys()) {
                if (!modes.contains(side, Tag.TAG_STRING)) throw ConfigurationException.invalid();
                try {
                    // Only parses the side name; an unknown side or mode name throws
                    // IllegalArgumentException, which is mapped to the same failure.
                    FacingUtil.Sideness.valueOf(side);
                    if (!Arrays.asList(facing.getValidFacingModes()).contains(
                            IFacingComponent.FaceMode.valueOf(modes.getString(side)))) {
                        throw ConfigurationException.invalid();
                    }
                } catch (IllegalArgumentException illegal) {
                    throw ConfigurationException.invalid();
                }
            }
        });
        CompoundTag filterData = compound(data, "Filters");
        if (!filterData.getAllKeys().equals(filters(tile).keySet())) throw ConfigurationException.invalid();
        filters(tile).forEach((name, filter) -> validateFilter(
                tile, compound(filterData, name), filter.getFilterSlots().length));
        CompoundTag controls = compound(data, "Controls");
        CompoundTag template = current.getCompound("Controls");
        if (!controls.getAllKeys().equals(template.getAllKeys())) throw ConfigurationException.invalid();
        for (String key : controls.getAllKeys()) {
            // Every control keeps the tag type of the tile's own value, so a byte flag cannot
            // arrive as an int.
            if (controls.get(key).getId() != template.get(key).getId()) {
                throw ConfigurationException.invalid();
            }
            // PB_OutputFilter holds one filter with a single slot, while other _filter keys hold
            // ghost stacks keyed like the tile's own.
            if (key.equals("PB_OutputFilter")) {
                validateFilter(tile, compound(controls, key), 1);
            } else if (key.endsWith("_filter")) {
                CompoundTag slots = compound(controls, key);
                if (!slots.getAllKeys().equals(template.getCompound(key).getAllKeys())) {
                    throw ConfigurationException.invalid();
                }
                for (String slot : slots.getAllKeys()) {
                    validateGhost(tile, compound(slots, slot));
                }
            } else if (controls.contains(key, Tag.TAG_BYTE)) {
                // Byte controls are booleans: 0 or 1.
                if (controls.getByte(key) != 0 && controls.getByte(key) != 1) {
                    throw ConfigurationException.invalid();
                }
            } else if (controls.contains(key, Tag.TAG_INT)) {
                int value = controls.getInt(key);
                // Bounded int controls: a DM_dye of 16 fails since its maximum is 15, and recipe
                // ids must index ACTION_RECIPES. Other int keys keep no limit.
                int max = switch (key) {
                    case "DM_dye" -> 15;
                    case "FS_production" -> 3;
                    case "FS_seal" -> 2;
                    case "MSWF_firstRecipeId", "MSWF_secondRecipeId", "MSWF_thirdRecipeId",
                            "MSWF_fourthRecipeId" -> MaterialStoneWorkFactoryTile.ACTION_RECIPES.length - 1;
                    default -> Integer.MAX_VALUE;
                };
                if (max != Integer.MAX_VALUE && (value < 0 || value > max)) {
                    throw ConfigurationException.invalid();
                }
            } else if (key.equals("MSWF_generatorRecipe")
                    && ResourceLocation.tryParse(controls.getString(key)) == null) {
                throw ConfigurationException.invalid();
            }
        }
        // Redstone is required only for tiles whose snapshot has it, and it must name a
        // RedstoneAction constant.
        if (current.contains("Redstone")) {
            if (!data.contains("Redstone", Tag.TAG_STRING)) throw ConfigurationException.invalid();
            try {
                RedstoneAction.valueOf(data.getString("Redstone"));
            } catch (IllegalArgumentException illegal) {
                throw ConfigurationException.invalid();
            }
        }
        IndustrialForegoingUpgrades.validate(tile, compound(data, "Upgrades"));
    }

    private static void validateGhost(ActiveTile<?> tile, CompoundTag stack) {
        // An empty compound stands for an empty slot and is accepted.
        if (stack.isEmpty()) return;
        // Only id, count and components may appear; count must lie in 1 to 99, and the stack must
        // parse to a non-empty item in this level's registries.
        if (!Set.of("id", "count", "components").containsAll(stack.getAllKeys())
                || !stack.contains("id", Tag.TAG_STRING) || !stack.contains("count", Tag.TAG_INT)
                || stack.getInt("count") < 1 || stack.getInt("count") > 99
                || ItemStack.parseOptional(tile.getLevel().registryAccess(), stack).isEmpty()) {
            throw ConfigurationException.invalid();
        }
    }

    private static void validateFilter(ActiveTile<?> tile, CompoundTag data, int capacity) {
        // Pointer must be an int from 0 to 5, and Type must be the name of an IFilter.Type
        // constant.
        if (!data.getAllKeys().equals(Set.of("Pointer", "Filter", "Type"))
                || !data.contains("Pointer", Tag.TAG_INT) || data.getInt("Pointer") < 0
                || data.getInt("Pointer") > 5 || !data.contains("Type", Tag.TAG_STRING)) {
            throw ConfigurationException.invalid();
        }
        try {
            IFilter.Type.valueOf(data.getString("Type"));
        } catch (IllegalArgumentException illegal) {
            throw ConfigurationException.invalid();
        }
        CompoundTag slots = compound(data, "Filter");
        for (String key : slots.getAllKeys()) {
            try {
                int slot = Integer.parseInt(key);
                // Slot keys must be canonical decimals below capacity: with capacity 3, "2"
                // passes, while "3", "-1" and "02" fail, the last because it reprints as "2".
                if (slot < 0 || slot >= capacity || !key.equals(Integer.toString(slot))) {
                    throw ConfigurationException.invalid();
                }
            } catch (NumberFormatException illegal) {
                throw ConfigurationException.invalid();
            }
            validateGhost(tile, compound(slots, key));
        }
    }

    @Override
    public void paste(UseOnContext context, CompoundTag settings) {
        // Runs the full paste and discards its feedback message.
        pasteWithFeedback(context, settings);
    }

    @Override
    public Component pasteWithFeedback(UseOnContext context, CompoundTag settings) {
        ActiveTile<?> tile = require(context);
        // Kept as the state to restore if anything below fails.
        CompoundTag before = snapshot(tile);
        validate(tile, settings, before);
        // prepare runs outside the try, so if it throws, nothing below has touched the tile and no
        // rollback runs.
        IndustrialForegoingUpgrades.Plan upgrades = IndustrialForegoingUpgrades.prepare(
                context, tile, settings.getCompound("Upgrades"));
        try {
            upgrades.install();
            apply(tile, settings);
            CompoundTag expected = settings.copy();
            expected.remove("Upgrades");
            // Comparing a fresh snapshot with the request minus Upgrades catches any value the
            // tile did not take as sent.
            if (!snapshot(tile).equals(expected)) throw ConfigurationException.invalid();
            tile.invalidateCapabilities();
            tile.markForUpdate();
            // finish runs only after the tile matches the request.
            upgrades.finish();
            return upgrades.feedback();
        } catch (RuntimeException exception) {
            // Each rollback step is guarded separately so a failure in one still lets the other
            // run; its exception is attached to the original as suppressed, and the original is
            // rethrown.
            try {
                upgrades.rollback();
            } catch (RuntimeException rollback) {
                exception.addSuppressed(rollback);
            }
            try {
                apply(tile, before);
                tile.invalidateCapabilities();
                tile.markForUpdate();
            } catch (RuntimeException rollback) {
                exception.addSuppressed(rollback);
            }
            throw exception;
        }
    }

    /**
     * Serves both the validated request and the rollback snapshot, so it must accept snapshot
     * output as it stands.
     */
    private static void apply(ActiveTile<?> tile, CompoundTag settings) {
        // Controls and Redstone are applied only to machine tiles, matching snapshot, which writes
        // them only for those.
        if (tile instanceof IndustrialMachineTile<?> machine) {
            machine.loadSettings(null, settings.getCompound("Controls").copy());
            machine.getRedstoneManager().setAction(
                    RedstoneAction.valueOf(settings.getString("Redstone")));
        }
        faces(tile).forEach((name, facing) -> {
            CompoundTag modes = settings.getCompound("Sides").getCompound(name);
            // Only sides listed for a face are set, and validate has made their key set match the
            // tile's own.
            for (String side : modes.getAllKeys()) {
                facing.getFacingModes().put(FacingUtil.Sideness.valueOf(side),
                        IFacingComponent.FaceMode.valueOf(modes.getString(side)));
            }
        });
        filters(tile).forEach((name, filter) -> filter.deserializeNBT(
                tile.getLevel().registryAccess(),
                settings.getCompound("Filters").getCompound(name).copy()));
    }
}
