/*
 * Enables the Mekanism integration only for Mekanism 10.7.x: it registers the machine and
 * transmitter adapters, and otherwise logs a warning. Mekanism Extras counts as present only when
 * its version string is exactly 1.4.1.
 */
package com.torvanor.engineerstoolkit.compat.mekanism;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;

import net.neoforged.fml.ModList;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public final class MekanismCompatibility {
    private MekanismCompatibility() {}

    static boolean extrasAvailable() {
        return ModList.get().getModContainerById("mekanism_extras")
            .map(mod -> mod.getModInfo().getVersion().toString().equals("1.4.1")).orElse(false);
    }

    static boolean supportedNamespace(String namespace) {
        // Because && binds tighter than ||, mekanism is always accepted, while mekanism_extras is
        // accepted only when extrasAvailable holds.
        return namespace.equals("mekanism") || namespace.equals("mekanism_extras") && extrasAvailable();
    }

    public static void registerIfLoaded() {
        ModList.get().getModContainerById("mekanism").ifPresent(container -> {
            ArtifactVersion version = container.getModInfo().getVersion();
            if (version.getMajorVersion() == 10 && version.getMinorVersion() == 7) {
                ConfigurationAdapters.register(new MekanismMachineAdapter());
                ConfigurationAdapters.register(new MekanismTransmitterAdapter());
            } else LogUtils.getLogger().warn("Toolkit Mekanism integration supports 10.7.x; found {}", version);
        });
    }
}
