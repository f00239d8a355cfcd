/*
 * Copies and pastes the settings of AE2-style devices through a tag with exactly six keys: Device,
 * Family, Components, Upgrades, Patterns and DeviceSettings. copy resolves the clicked target,
 * gathers component settings, upgrade cards, patterns and, when advanced_ae is reviewed, extra
 * device settings, then runs the same validation paste uses. pasteWithFeedback validates, checks
 * the family, snapshots the current state and prepares everything before changing the device. It
 * then installs, applies and verifies inside one try block that restores items, components and
 * device settings on any runtime failure. describe turns a validated tag into short summary lines.
 */
package com.torvanor.engineerstoolkit.compat.ae2;

import com.torvanor.engineerstoolkit.GadgetFeedback;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public final class Ae2Adapter implements ConfigurationAdapter {
    private static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "ae2");

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean supports(UseOnContext context) {
        var target = Ae2Target.resolve(context);
        // Because && binds tighter than ||, the target qualifies when it has any captured
        // components, an upgrades inventory of size above zero, or a non-null patterns holder.
        return target != null
                && (!Ae2Settings.capture(target, context.getLevel().registryAccess()).isEmpty()
                        || target.upgrades() != null && target.upgrades().size() > 0
                        || target.patterns() != null);
    }

    @Override
    public boolean canPasteFrom(UseOnContext context, ResourceLocation sourceBlock) {
        // Only checks that the source block id is registered and the clicked target resolves;
        // whether the families match is checked later, in pasteWithFeedback.
        return BuiltInRegistries.BLOCK.containsKey(sourceBlock)
                && Ae2Target.resolve(context) != null;
    }

    /**
     * Turns an unresolvable target into a ConfigurationException carrying the unsupported message
     * key, so callers never see null.
     */
    private static Ae2Target require(UseOnContext context) {
        var target = Ae2Target.resolve(context);
        if (target == null) {
            throw new ConfigurationException(
                    "message.engineerstoolkit.configuration_gadget.unsupported");
        }
        return target;
    }

    @Override
    public CompoundTag copy(UseOnContext context) {
        Ae2Target target = require(context);
        CompoundTag settings = new CompoundTag();
        settings.putString("Device", target.device().toString());
        settings.putString("Family", target.family());
        settings.put("Components",
                Ae2Settings.capture(target, context.getLevel().registryAccess()));
        settings.put("Upgrades",
                Ae2ItemTransfers.captureUpgrades(target));
        settings.put("Patterns",
                Ae2ItemTransfers.capturePatterns(target, context));
        settings.put("DeviceSettings", deviceSettings(target));
        // Validating its own output means copy throws rather than return a tag that paste would
        // reject, such as one from an unreviewed namespace.
        validate(settings);
        return settings;
    }

    @Override
    public void paste(UseOnContext context, CompoundTag settings) {
        // The feedback component is discarded; failures still surface as exceptions.
        pasteWithFeedback(context, settings);
    }

    @Override
    public Component pasteWithFeedback(UseOnContext context, CompoundTag settings) {
        validate(settings);
        Ae2Target target = require(context);
        // Runs before any change, so a tag copied from another family leaves this device
        // untouched.
        if (!target.family().equals(settings.getString("Family"))) {
            throw Ae2Target.mismatch();
        }

        RegistryAccess registries = context.getLevel().registryAccess();
        // These snapshots are taken before any change and are what the catch block restores.
        // originalPatterns is only filled when device settings exist, because only the
        // device-settings rollback uses it.
        DataComponentMap original = target.export();
        CompoundTag originalDeviceSettings = deviceSettings(target);
        List<ItemStack> originalPatterns = originalDeviceSettings.isEmpty()
                ? List.of()
                : Ae2ItemTransfers.validatePatterns(
                        Ae2ItemTransfers.capturePatterns(target, context), context);
        CompoundTag requested = settings.getCompound("Components");
        // The result is discarded; this call runs before the try, so a failure here happens before
        // anything is changed.
        Ae2Settings.prepare(target, requested, original, registries);
        var items = Ae2ItemTransfers.prepare(target, context,
                settings.getCompound("Upgrades"), settings.getList("Patterns", Tag.TAG_COMPOUND));
        List<ItemStack> patterns = Ae2ItemTransfers.validatePatterns(
                settings.getList("Patterns", Tag.TAG_COMPOUND), context);
        if (!settings.getCompound("DeviceSettings").isEmpty()) {
            AdvancedAeAccess.validateRecipes(settings.getCompound("DeviceSettings"), patterns, context);
        }
        boolean partial;
        try {
            items.install();
            // Prepared again after items.install(), so this preparation sees the device with the
            // new items in place; its expected value is what the read-back below must match.
            Ae2Settings.Prepared prepared = Ae2Settings.prepare(target, requested, original, registries);
            target.apply(prepared.input());
            CompoundTag actual = Ae2Settings.capture(target, registries);
            // Read-back check: if the captured components differ from what preparation expected,
            // the paste counts as a failure and is rolled back.
            if (!actual.equals(prepared.expected())) {
                throw ConfigurationException.invalid();
            }
            // partial ends true if either component preparation or the advanced device settings
            // report a partial apply.
            partial = prepared.partial();
            if (!settings.getCompound("DeviceSettings").isEmpty()) {
                partial |= AdvancedAeAccess.apply(
                        target.object(), settings.getCompound("DeviceSettings"), patterns, context);
            }
            // Items are committed only after every earlier step has succeeded.
            items.commit();
        } catch (RuntimeException failure) {
            // Each rollback step has its own try so one failure cannot skip the rest; their
            // exceptions are attached as suppressed to the original failure, which is then
            // rethrown.
            try { items.rollback(); } catch (RuntimeException e) { failure.addSuppressed(e); }
            try {
                target.apply(original);
            } catch (RuntimeException e) {
                failure.addSuppressed(e);
            }
            if (!originalDeviceSettings.isEmpty()) {
                try {
                    AdvancedAeAccess.apply(
                            target.object(), originalDeviceSettings, originalPatterns, context);
                } catch (RuntimeException e) {
                    failure.addSuppressed(e);
                }
            }
            throw failure;
        }
        // The partial notice is issued separately because the missing-items message below would
        // otherwise replace it; with partial true and missing at 2, the player gets both.
        if (partial) {
            GadgetFeedback.issue(Component.translatable(
                    "message.engineerstoolkit.configuration_gadget.pasted_partial_settings"));
        }
        if (items.missing > 0) {
            return UpgradeItemSources.rangeFeedback(Component.translatable(
                    "message.engineerstoolkit.configuration_gadget.pasted_missing_items"),
                    items.outOfRange);
        }
        return partial
                ? Component.translatable(
                        "message.engineerstoolkit.configuration_gadget.pasted_partial_settings")
                : Component.translatable("message.engineerstoolkit.configuration_gadget.pasted");
    }

    /**
     * Checks size bounds first, then requires the exact key set, so an extra or absent key fails,
     * and then each key's tag type. The device id must parse, belong to a reviewed namespace,
     * exist in the item registry and map to the stored Family.
     */
    private static void validate(CompoundTag settings) {
        Ae2Settings.bounded(settings);
        if (!settings.getAllKeys().equals(Set.of(
                "Device", "Family", "Components", "Upgrades", "Patterns", "DeviceSettings"))
                || !settings.contains("Device", Tag.TAG_STRING)
                || !settings.contains("Family", Tag.TAG_STRING)
                || !settings.contains("Components", Tag.TAG_COMPOUND)
                || !settings.contains("Upgrades", Tag.TAG_COMPOUND)
                || !settings.contains("Patterns", Tag.TAG_LIST)
                || !settings.contains("DeviceSettings", Tag.TAG_COMPOUND)) {
            throw ConfigurationException.invalid();
        }
        var device = ResourceLocation.tryParse(settings.getString("Device"));
        if (device == null || !Ae2Compatibility.reviewed(device.getNamespace())
                || !BuiltInRegistries.ITEM.containsKey(device)
                || !Ae2Target.family(device).equals(settings.getString("Family"))) {
            throw ConfigurationException.invalid();
        }
        Ae2Settings.validate(settings.getCompound("Components"));
        Ae2ItemTransfers.validateUpgrades(settings.getCompound("Upgrades"));
        ListTag patterns = (ListTag) settings.get("Patterns");
        // A list of 1025 entries is rejected; an empty list passes whatever its element type.
        if (patterns.size() > 1024
                || !patterns.isEmpty() && patterns.getElementType() != Tag.TAG_COMPOUND) {
            throw ConfigurationException.invalid();
        }
        if (!settings.getCompound("DeviceSettings").isEmpty()) {
            // Non-empty DeviceSettings are only accepted for advanced_ae:quantum_crafter.
            if (!device.toString().equals("advanced_ae:quantum_crafter")) {
                throw ConfigurationException.invalid();
            }
            AdvancedAeAccess.validate(settings.getCompound("DeviceSettings"));
        }
    }

    /**
     * An empty tag means no device settings; paste and validate both test for emptiness to skip
     * the advanced step.
     */
    private static CompoundTag deviceSettings(Ae2Target target) {
        return Ae2Compatibility.reviewed("advanced_ae")
                ? AdvancedAeAccess.capture(target.object())
                : new CompoundTag();
    }

    @Override
    public List<String> describe(CompoundTag settings) {
        // Validating first makes a malformed tag throw instead of producing a misleading summary.
        validate(settings);
        List<String> lines = new ArrayList<>();
        lines.add("AE2 device settings saved");
        CompoundTag components = settings.getCompound("Components");
        if (components.contains("ae2:exported_priority")) {
            lines.add("Priority: " + components.getInt("ae2:exported_priority"));
        }
        if (components.contains("ae2:exported_config_inv")) {
            lines.add("Item / fluid / chemical filters saved");
        }
        if (components.contains("merequester:exported_requests")) {
            lines.add("Requester targets and batches saved");
        }
        // Sums the counts stored under each upgrade id; for entries of 2 and 1 this gives 3.
        int cards = settings.getCompound("Upgrades").getAllKeys().stream()
                .mapToInt(id -> settings.getCompound("Upgrades").getInt(id)).sum();
        // Only non-empty compounds are counted, so a list of one empty and two filled entries
        // reports 2.
        int patterns = (int) settings.getList("Patterns", Tag.TAG_COMPOUND).stream()
                .filter(tag -> !((CompoundTag) tag).isEmpty()).count();
        if (cards > 0) {
            lines.add("Upgrade cards requested: " + cards);
        }
        if (patterns > 0) {
            lines.add("Patterns: " + patterns + " (requires blank patterns)");
        }
        return lines;
    }
}
