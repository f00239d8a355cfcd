/*
 * Registers the Logistics Network adapter only when the "logisticsnetworks" mod is loaded at one
 * of two listed versions; otherwise it returns without registering, logging a warning on a version
 * mismatch.
 */
package com.torvanor.engineerstoolkit.compat.logistics;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;

import java.util.Optional;
import java.util.Set;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

public final class LogisticsCompatibility {
    private LogisticsCompatibility() {
    }

    public static void registerIfLoaded() {
        Optional<? extends ModContainer> container = ModList.get().getModContainerById("logisticsnetworks");
        if (container.isEmpty()) {
            return;
        }
        String version = container.get().getModInfo().getVersion().toString();
        // The version must match a listed string exactly; any other string, even a nearby patch,
        // is skipped.
        if (!Set.of("1.17.2", "1.18.0").contains(version)) {
            LogUtils.getLogger().warn(
                    "Toolkit Logistics Network adapter reviewed for 1.17.2 and 1.18.0; installed {}", version);
            return;
        }
        ConfigurationAdapters.register(new LogisticsAdapter());
        LogUtils.getLogger().info("Toolkit Logistics Network node configuration support enabled ({})", version);
    }
}
