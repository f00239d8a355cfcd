/*
 * Copies and pastes the settings of Mekanism machines through the block's config-card capability
 * on the clicked face. A copy reads the machine's native configuration data and keeps only its
 * block type, side configuration, ejector, redstone control and sorting entries. It then adds a
 * captured upgrade request and checks the whole tag against a strict schema. A paste re-checks
 * that tag and verifies that the target has a compatible type and the same side layout. It then
 * merges the tag into the target's native data, reads the data back to confirm it, and installs
 * upgrades, restoring everything if any step throws.
 */
package com.torvanor.engineerstoolkit.compat.mekanism;

import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.IConfigCardAccess;
import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;
import mekanism.api.security.IBlockSecurityUtils;
import mekanism.api.text.EnumColor;

import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * Holds no instance state; each helper is static and looks the capability up again from the
 * context on every call.
 */
public final class MekanismMachineAdapter implements ConfigurationAdapter {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
        "engineerstoolkit",
        "mekanism_machine"
    );
    /**
     * Sided capability, queried with the clicked face, so a machine may expose config-card access
     * on some faces only.
     */
    private static final BlockCapability<IConfigCardAccess, Direction> CONFIG_CARD =
        BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("mekanism", "config_card"), IConfigCardAccess.class);
    private static final String TYPE = "ConfigurationType";
    private static final String SIDES = "component_config";
    private static final String EJECTOR = "component_ejector";
    private static final String REDSTONE = "control_type";
    private static final String SORTING = "sorting";
    private static final String UPGRADES = "RequestedUpgrades";
    /**
     * Index i names the side-data keys "config"+i and "eject"+i, so this order must not change;
     * for example "config3" is described as Items.
     */
    private static final String[] TRANSMISSIONS = {"Energy", "Fluids", "Chemicals", "Items", "Heat"};
    /**
     * Only the length is used, as the upper bound for per-side mode values, giving the range 0 to
     * 9.
     */
    private static final String[] MODES = {
        "None", "Input", "Input 1", "Input 2", "Output", "Output 1", "Output 2", "Input/Output", "Energy", "Extra"
    };
    /**
     * The stored redstone int indexes this array, so 2 is described as "Low" and values above 3
     * fail validation.
     */
    private static final String[] CONTROLS = {"Ignored", "High", "Low", "Pulse"};

    @Override
    public ResourceLocation id() { return ID; }

    @Override
    public boolean supports(UseOnContext context) {
        var blockId = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(
            context.getLevel().getBlockState(context.getClickedPos()).getBlock()
        );
        // The capability lookup only runs for blocks in a supported namespace, because of
        // short-circuiting.
        return MekanismCompatibility.supportedNamespace(blockId.getNamespace())
            && access(context) != null;
    }

    @Override
    public boolean mayAccess(UseOnContext context) {
        // A context without a player is refused before the security check is reached.
        return context.getPlayer() != null && IBlockSecurityUtils.INSTANCE.canAccess(
            context.getPlayer(),
            context.getLevel(),
            context.getClickedPos()
        );
    }

    @Override
    public boolean canPasteFrom(UseOnContext context, ResourceLocation sourceBlock) {
        // Because && binds tighter than ||, this accepts when the default rule accepts, or when
        // all three Mekanism conditions hold. requireAccess, which throws on a target without the
        // capability, is only reached after the namespace and registry checks pass.
        return ConfigurationAdapter.super.canPasteFrom(context, sourceBlock)
            || MekanismCompatibility.supportedNamespace(sourceBlock.getNamespace())
            && BuiltInRegistries.BLOCK.containsKey(sourceBlock)
            && requireAccess(context).isConfigurationDataCompatible(BuiltInRegistries.BLOCK.get(sourceBlock));
    }

    private static IConfigCardAccess access(UseOnContext context) {
        return context.getLevel().getCapability(
            CONFIG_CARD,
            context.getClickedPos(),
            context.getClickedFace()
        );
    }

    /**
     * Turns a missing capability into a user-facing ConfigurationException instead of returning
     * null.
     */
    private static IConfigCardAccess requireAccess(UseOnContext context) {
        var result = access(context);
        if (result == null) {
            throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.unsupported");
        }
        return result;
    }

    @Override
    public CompoundTag copy(UseOnContext context) {
        var access = requireAccess(context);
        var result = extract(access, access.getConfigurationData(
            context.getLevel().registryAccess(),
            context.getPlayer()
        ));
        // Upgrades are added after extract, which only keeps configuration keys, and the tag is
        // validated again with them included.
        result.put(UPGRADES, MekanismUpgradeTransfer.capture(access));
        validate(result);
        return result;
    }

    private static CompoundTag extract(IConfigCardAccess access, CompoundTag nativeData) {
        // Machines with no side configuration cannot be copied.
        if (!nativeData.contains(SIDES, Tag.TAG_COMPOUND) || nativeData.getCompound(SIDES).isEmpty()) {
            throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.mekanism_no_sides");
        }

        var result = new CompoundTag();
        // Records the access's configuration data type, which can differ from the clicked block;
        // paste compares this type for compatibility.
        result.putString(
            TYPE,
            BuiltInRegistries.BLOCK.getKey(access.getConfigurationDataType()).toString()
        );
        result.put(SIDES, nativeData.getCompound(SIDES).copy());
        // getCompound yields an empty compound when the key is missing, so the result always
        // carries an ejector entry and validate accepts an empty one.
        result.put(EJECTOR, nativeData.getCompound(EJECTOR).copy());
        // Redstone and sorting are copied only when present, so their absence is preserved and
        // later compared during paste.
        if (nativeData.contains(REDSTONE)) result.put(REDSTONE, nativeData.get(REDSTONE).copy());
        if (nativeData.contains(SORTING)) result.put(SORTING, nativeData.get(SORTING).copy());
        validate(result);
        return result;
    }

    @Override
    public void paste(UseOnContext context, CompoundTag settings) {
        // Discards the feedback component; all checks and rollback happen in pasteWithFeedback.
        pasteWithFeedback(context, settings);
    }

    @Override
    public Component pasteWithFeedback(UseOnContext context, CompoundTag settings) {
        validate(settings);
        var access = requireAccess(context);
        // tryParse gives null for a malformed id, which is reported as a mismatch rather than an
        // exception from parsing.
        var targetType = ResourceLocation.tryParse(settings.getString(TYPE));
        if (targetType == null || !BuiltInRegistries.BLOCK.containsKey(targetType)
            || !access.isConfigurationDataCompatible(BuiltInRegistries.BLOCK.get(targetType))) {
            throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.mismatch");
        }

        RegistryAccess registries = context.getLevel().registryAccess();
        // Kept as a separate copy so the untouched configuration can be written back during
        // rollback.
        var original = access.getConfigurationData(registries, context.getPlayer()).copy();
        // When the native data has no ejector entry, this inserts an empty compound, so original
        // always holds one.
        original.put(EJECTOR, original.getCompound(EJECTOR).copy());
        var originalSanitized = extract(access, original);
        // The target must have exactly the same transmission keys and the same presence of
        // redstone control. For example, settings with config0, eject0, config3 and eject3 are
        // refused on a machine with only config0 and eject0.
        if (!originalSanitized.getCompound(SIDES).getAllKeys().equals(settings.getCompound(SIDES).getAllKeys())
            || originalSanitized.contains(REDSTONE) != settings.contains(REDSTONE)) {
            throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.mismatch");
        }

        // Builds what reading the data back must produce. It takes the target's own type, drops
        // upgrades because extract never returns them, and handles sorting the same way the merge
        // below does.
        var expected = settings.copy();
        expected.putString(TYPE, originalSanitized.getString(TYPE));
        expected.remove(UPGRADES);
        if (!originalSanitized.contains(SORTING)) {
            expected.remove(SORTING);
        } else if (!settings.contains(SORTING)) {
            expected.put(SORTING, originalSanitized.get(SORTING).copy());
        }

        // Called before any write, so a failure here leaves the machine unchanged and skips the
        // rollback block.
        var upgrades = MekanismUpgradeTransfer.prepare(context, access, settings.getCompound(UPGRADES));
        // Starts from the full native data, so keys this adapter does not handle keep their
        // current values.
        var updated = original.copy();
        updated.put(SIDES, settings.getCompound(SIDES).copy());
        updated.put(EJECTOR, settings.getCompound(EJECTOR).copy());
        if (settings.contains(REDSTONE)) updated.put(REDSTONE, settings.get(REDSTONE).copy());
        // Sorting is written only when both the machine and the settings have it, which matches
        // how expected was built.
        if (originalSanitized.contains(SORTING) && settings.contains(SORTING)) {
            updated.put(SORTING, settings.get(SORTING).copy());
        }

        try {
            access.setConfigurationData(registries, context.getPlayer(), updated);
            // Reading back catches values the machine silently dropped or normalised; any
            // difference from expected aborts the paste.
            var applied = extract(access, access.getConfigurationData(registries, context.getPlayer()));
            if (!applied.equals(expected)) throw ConfigurationException.invalid();
            // Upgrades are installed only after the configuration is confirmed, and
            // configurationDataSet runs after both succeed.
            upgrades.install();
            access.configurationDataSet();
        } catch (RuntimeException exception) {
            // Restore upgrades and the previous configuration before rethrowing.
            try {
                // The two restores are tried independently; a failure in either is attached as
                // suppressed, so the second still runs and the first exception is rethrown.
                upgrades.rollback();
            } catch (RuntimeException rollback) {
                exception.addSuppressed(rollback);
            }
            try {
                access.setConfigurationData(registries, context.getPlayer(), original);
                access.configurationDataSet();
            } catch (RuntimeException rollback) {
                exception.addSuppressed(rollback);
            }
            throw exception;
        }
        return upgrades.feedback();
    }

    /**
     * Enforces the schema: only known keys, the right tag types and in-range values. Any violation
     * throws ConfigurationException.invalid().
     */
    private static void validate(CompoundTag settings) {
        var allowed = java.util.Set.of(TYPE, SIDES, EJECTOR, REDSTONE, SORTING, UPGRADES);
        if (!allowed.containsAll(settings.getAllKeys())
            || !settings.contains(TYPE, Tag.TAG_STRING) || !settings.contains(SIDES, Tag.TAG_COMPOUND)
            || !settings.contains(EJECTOR, Tag.TAG_COMPOUND)) {
            throw ConfigurationException.invalid();
        }
        var type = ResourceLocation.tryParse(settings.getString(TYPE));
        // The stored type must also come from a supported namespace, not just parse as an id.
        if (type == null || !MekanismCompatibility.supportedNamespace(type.getNamespace())) {
            throw ConfigurationException.invalid();
        }

        var sides = settings.getCompound(SIDES);
        // Each configured transmission stores a per-side mode array and an eject flag.
        int fields = 0;
        for (int index = 0; index < TRANSMISSIONS.length; index++) {
            String config = "config" + index;
            String eject = "eject" + index;
            // A transmission with neither key is simply not configured.
            if (!sides.contains(config) && !sides.contains(eject)) continue;
            // A transmission that has an eject flag but no config array is rejected.
            if (!sides.contains(config, Tag.TAG_INT_ARRAY)) throw ConfigurationException.invalid();
            validateArray(sides.getIntArray(config), 0, MODES.length - 1);
            // A config array without its eject flag fails here, because a missing key is not a
            // ByteTag.
            validateBoolean(sides, eject);
            fields += 2;
        }
        // Rejects empty side data and any extra key; for example, config0, eject0 and an unknown
        // key give fields 2 but size 3.
        if (fields == 0 || sides.size() != fields) throw ConfigurationException.invalid();

        var ejector = settings.getCompound(EJECTOR);
        if (!java.util.Set.of("strict_input", "color", "input_color").containsAll(ejector.getAllKeys())) {
            throw ConfigurationException.invalid();
        }
        if (ejector.contains("strict_input")) validateBoolean(ejector, "strict_input");
        if (ejector.contains("color")) validateInt(ejector, "color", 0, EnumColor.values().length - 1);
        if (ejector.contains("input_color")) {
            if (!ejector.contains("input_color", Tag.TAG_INT_ARRAY)) throw ConfigurationException.invalid();
            // Colour entries here range from -1 upwards, one per side, unlike the ejector's single
            // colour, which starts at 0.
            validateArray(ejector.getIntArray("input_color"), -1, EnumColor.values().length - 1);
        }
        if (settings.contains(REDSTONE)) validateInt(settings, REDSTONE, 0, CONTROLS.length - 1);
        if (settings.contains(SORTING)) validateBoolean(settings, SORTING);
        if (settings.contains(UPGRADES)) {
            if (!settings.contains(UPGRADES, Tag.TAG_COMPOUND)) throw ConfigurationException.invalid();
            MekanismUpgradeTransfer.validate(settings.getCompound(UPGRADES));
        }
    }

    private static void validateArray(int[] values, int minimum, int maximum) {
        // One value per RelativeSide is required, so a short or padded array is refused.
        if (values.length != RelativeSide.values().length) throw ConfigurationException.invalid();
        for (int value : values) if (value < minimum || value > maximum) throw ConfigurationException.invalid();
    }

    private static void validateBoolean(CompoundTag data, String key) {
        // A missing key gives null, and other numeric tag types fail this pattern; only bytes 0
        // and 1 pass.
        if (!(data.get(key) instanceof ByteTag value)
            || value.getAsByte() != 0 && value.getAsByte() != 1) {
            throw ConfigurationException.invalid();
        }
    }

    private static void validateInt(CompoundTag data, String key, int minimum, int maximum) {
        // The exact-type check refuses a short or byte stored under an int key, even when its
        // value is in range.
        if (!data.contains(key, Tag.TAG_INT) || data.getInt(key) < minimum || data.getInt(key) > maximum) {
            throw ConfigurationException.invalid();
        }
    }

    @Override
    public List<String> describe(CompoundTag settings) {
        // Validation first guarantees that the CONTROLS index below is in range and the ejector
        // entry exists.
        validate(settings);
        var result = new ArrayList<String>();
        var sides = settings.getCompound(SIDES);
        for (int index = 0; index < TRANSMISSIONS.length; index++) {
            if (sides.contains("config" + index)) {
                result.add(TRANSMISSIONS[index] + ": sides saved; auto-eject "
                    + (sides.getBoolean("eject" + index) ? "ON" : "OFF"));
            }
        }
        if (settings.contains(REDSTONE)) {
            result.add("Redstone: " + CONTROLS[settings.getInt(REDSTONE)]);
        }
        // Added unconditionally because validation guarantees an ejector compound, even an empty
        // one.
        result.add("Item colours and strict input saved");
        if (settings.contains(SORTING)) {
            result.add("Auto-sort: " + (settings.getBoolean(SORTING) ? "ON" : "OFF"));
        }
        if (settings.contains(UPGRADES)) {
            var upgrades = settings.getCompound(UPGRADES);
            // Upgrades are listed in Upgrade.values() order, and absent or non-positive counts are
            // skipped, since getInt gives 0 for a missing key.
            if (upgrades.isEmpty()) result.add("Upgrades: none requested");
            for (var upgrade : Upgrade.values()) {
                int count = upgrades.getInt(upgrade.getSerializedName());
                if (count > 0) {
                    result.add(Component.translatable(upgrade.getTranslationKey()).getString() + ": " + count);
                }
            }
        }
        return result;
    }
}
