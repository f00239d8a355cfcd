/*
 * Wraps the AE2 part or block entity a player clicked, with its registry id, the block entity
 * holding it and its part host if there is one. resolve picks the target from a use context;
 * export and apply move memory-card settings out of and into it. The accessors return the upgrade,
 * pattern, config-manager and filter inventories that Ae2Settings consults, each null when the
 * object lacks that capability. family folds related device ids into one group name.
 */
package com.torvanor.engineerstoolkit.compat.ae2;

import appeng.api.inventories.InternalInventory;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.SelectedPart;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.helpers.IConfigInvHost;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.helpers.patternprovider.PatternContainer;
import appeng.parts.AEBasePart;
import appeng.parts.p2p.P2PTunnelPart;
import appeng.util.SettingsFrom;

import com.torvanor.engineerstoolkit.compat.ConfigurationException;

import java.util.Set;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;

record Ae2Target(Object object, ResourceLocation device, BlockEntity blockEntity, IPartHost host) {

    /**
     * Returns null on a facade, a non-AEBasePart or a P2P tunnel in a part host, on a block that
     * is neither a part host nor an AEBaseBlockEntity (including no block entity), or when
     * reviewed rejects the namespace. device is the part item's id for parts and the block's id
     * otherwise.
     */
    static Ae2Target resolve(UseOnContext context) {
        BlockEntity tile = context.getLevel().getBlockEntity(context.getClickedPos());
        IPartHost host = tile instanceof IPartHost value ? value : null;
        Object object = tile;
        ResourceLocation id;
        if (host != null) {
            SelectedPart hit = host.selectPartWorld(context.getClickLocation());
            if (!(hit.part instanceof AEBasePart part) || hit.facade != null) {
                return null;
            }
            if (part instanceof P2PTunnelPart<?>) {
                return null;
            }
            object = part;
            id = BuiltInRegistries.ITEM.getKey(part.getPartItem().asItem());
        } else if (tile instanceof AEBaseBlockEntity) {
            id = BuiltInRegistries.BLOCK.getKey(tile.getBlockState().getBlock());
        } else {
            return null;
        }
        if (!Ae2Compatibility.reviewed(id.getNamespace())) {
            return null;
        }
        return new Ae2Target(object, id, tile, host);
    }

    DataComponentMap export() {
        if (object instanceof AEBasePart part) {
            return part.exportSettings(SettingsFrom.MEMORY_CARD);
        }
        // For targets built by resolve, anything that is not a part is an AEBaseBlockEntity, which
        // this cast relies on.
        return ((AEBaseBlockEntity) object).exportSettings(SettingsFrom.MEMORY_CARD, null);
    }

    /**
     * The Extended AE hook runs before the import and the requester hook after it, each only when
     * reviewed accepts its namespace, so their mod classes are referenced only then; changed()
     * then flags the result for saving and syncing.
     */
    void apply(DataComponentMap settings) {
        if (Ae2Compatibility.reviewed("extendedae")) {
            ExtendedAeAccess.beforeImport(object, settings);
        }
        if (object instanceof IPart part) {
            part.importSettings(SettingsFrom.MEMORY_CARD, settings, null);
        } else {
            ((AEBaseBlockEntity) object).importSettings(SettingsFrom.MEMORY_CARD, settings, null);
        }
        if (Ae2Compatibility.reviewed("merequester")) {
            RequesterAccess.afterImport(object);
        }
        changed();
    }

    /**
     * Marks the block entity dirty, then also asks the part host, or an AE2 block entity, to save
     * and send an update.
     */
    void changed() {
        blockEntity.setChanged();
        if (host != null) {
            host.markForSave();
            host.markForUpdate();
        }
        if (blockEntity instanceof AEBaseBlockEntity tile) {
            tile.saveChanges();
            tile.markForUpdate();
        }
    }

    IUpgradeInventory upgrades() {
        return object instanceof IUpgradeableObject upgradeable ? upgradeable.getUpgrades() : null;
    }

    InternalInventory patterns() {
        if (object instanceof PatternContainer container) {
            return container.getTerminalPatternInventory();
        }
        // Objects that are not a PatternContainer fall back to AdvancedAeAccess only when
        // advanced_ae is reviewed, else null.
        return Ae2Compatibility.reviewed("advanced_ae")
                ? AdvancedAeAccess.patterns(object) : null;
    }

    IConfigManager configManager() {
        return object instanceof IConfigurableObject configurable
                ? configurable.getConfigManager() : null;
    }

    GenericStackInv filters() {
        return object instanceof IConfigInvHost configurable ? configurable.getConfig() : null;
    }

    String family() { return family(device); }

    /**
     * Groups provider, import bus, export bus and interface variants by path alone, ignoring
     * namespace, so ae2:interface and any mod's ex_interface_part both give "interface"; any other
     * id returns its full namespaced string.
     */
    static String family(ResourceLocation device) {
        String path = device.getPath();
        if (Set.of("pattern_provider", "pattern_provider_part", "ex_pattern_provider",
                "ex_pattern_provider_part", "mega_pattern_provider", "mega_pattern_provider_part",
                "cable_mega_pattern_provider", "adv_pattern_provider", "adv_pattern_provider_part",
                "small_adv_pattern_provider", "small_adv_pattern_provider_part").contains(path)) {
            return "pattern_provider";
        }
        if (path.equals("import_bus") || path.equals("ex_import_bus")
                || path.equals("ex_import_bus_part") || path.equals("extended_import_bus")) {
            return "import_bus";
        }
        if (path.equals("export_bus") || path.equals("ex_export_bus")
                || path.equals("ex_export_bus_part") || path.equals("extended_export_bus")) {
            return "export_bus";
        }
        if (Set.of("interface", "interface_part", "ex_interface", "ex_interface_part",
                "mega_interface", "mega_interface_part", "cable_mega_interface",
                "oversize_interface", "oversize_interface_part").contains(path)) {
            return "interface";
        }
        return device.toString();
    }

    /**
     * Returns, without throwing, an exception carrying the gadget's mismatch message key.
     */
    static ConfigurationException mismatch() {
        return new ConfigurationException("message.engineerstoolkit.configuration_gadget.mismatch");
    }
}
