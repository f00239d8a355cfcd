/*
 * Gates the AE2 integration on exact installed mod versions. reviewed compares a mod's version
 * string with a fixed expectation. Every public entry point checks reviewed("ae2") before reaching
 * the AE2-backed classes. Otherwise it only logs a warning, or does nothing.
 */
package com.torvanor.engineerstoolkit.compat.ae2;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/** Optional AE2 integration, enabled only for reviewed AE2 versions. */
public final class Ae2Compatibility {
    private Ae2Compatibility() {}

    /**
     * Companion namespaces map to the single version string each one must match exactly.
     */
    private static final Map<String, String> REVIEWED = Map.ofEntries(
            Map.entry("extendedae", "1.21-2.2.36-neoforge"),
            Map.entry("advanced_ae", "1.6.12-1.21.1"),
            Map.entry("megacells", "4.11.0"),
            Map.entry("merequester", "1.21.1-1.5.0"),
            Map.entry("appflux", "1.21-2.1.5-neoforge"),
            Map.entry("appliedpneumatics", "1.0.9"),
            Map.entry("appliede", "1.0.8-beta"),
            Map.entry("appliedsoul", "1.21.1-2.1.0-hotfix"),
            Map.entry("soulplied_energistics", "1.0.3"),
            Map.entry("aeinfinitybooster", "1.21.1-1.0.0.58"));

    /** Whether the mod with this namespace is loaded in a reviewed version. */
    static boolean reviewed(String namespace) {
        // AE2 itself accepts either of two versions and returns false when AE2 is not loaded.
        if (namespace.equals("ae2")) {
            return ModList.get().getModContainerById("ae2")
                    .map(container -> Set.of("19.2.17", "19.2.19")
                            .contains(container.getModInfo().getVersion().toString()))
                    .orElse(false);
        }
        // An unlisted namespace or an unloaded mod yields false.
        String expected = REVIEWED.get(namespace);
        return expected != null && ModList.get().getModContainerById(namespace)
                .map(c -> expected.equals(c.getModInfo().getVersion().toString()))
                .orElse(false);
    }

    /** Registers the AE2 adapters only when a reviewed AE2 version is loaded. */
    public static void registerIfLoaded() {
        // ConfigurationAdapters.register rejects duplicate ids, so this must run once per game
        // session.
        if (reviewed("ae2")) {
            UpgradeItemSources.register(Ae2NetworkUpgrades::new);
            ConfigurationAdapters.register(new Ae2Adapter());
        } else if (ModList.get().isLoaded("ae2"))
            LogUtils.getLogger().warn("Toolkit AE2 integration expects inspected AE2 19.2.17 or 19.2.19");
    }

    public static void commonSetup(FMLCommonSetupEvent event) {
        // Link handler registration is deferred through enqueueWork instead of running inside the
        // setup event.
        if (reviewed("ae2")) event.enqueueWork(Ae2GadgetLink::register);
    }

    public static boolean isLinkingTarget(UseOnContext context) {
        // reviewed is checked first, so Ae2GadgetLink and its AE2 types are touched only when a
        // reviewed AE2 is present.
        return reviewed("ae2") && Ae2GadgetLink.isAccessPoint(context);
    }

    public static void appendLinkTooltip(ItemStack stack, List<Component> tooltip) {
        if (reviewed("ae2")) Ae2GadgetLink.appendTooltip(stack, tooltip);
    }
}
