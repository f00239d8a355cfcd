/*
 * Registers the Pipez adapter only when the "pipez" mod is loaded and its version starts with the
 * accepted prefix; any other loaded version is logged as a warning and left unregistered.
 */
package com.torvanor.engineerstoolkit.compat.pipez;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;

import net.neoforged.fml.ModList;

public final class PipezCompatibility {
    private PipezCompatibility() {}

    public static void registerIfLoaded() {
        ModList.get().getModContainerById("pipez").ifPresent(container -> {
            var version = container.getModInfo().getVersion().toString();
            if (version.startsWith("1.21.1-1.2.")) {
                ConfigurationAdapters.register(new PipezAdapter());
            } else {
                LogUtils.getLogger().warn("Toolkit Pipez integration supports 1.21.1-1.2.x; found {}", version);
            }
        });
    }
}
