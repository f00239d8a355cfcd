/*
 * Checks the installed Sophisticated Storage and Sophisticated Core jars against fixed manifest
 * version strings. registerIfLoaded is the entry point and calls version once for each check. It
 * registers a SophisticatedStorageAdapter with ConfigurationAdapters only when one of the listed
 * pairs matches, passing whether the newer pair matched. Otherwise it logs a warning and registers
 * nothing.
 */
package com.torvanor.engineerstoolkit.compat.sophisticatedstorage;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;

import java.io.IOException;
import java.util.jar.JarFile;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

/**
 * Loads the Sophisticated storage compatibility adapter only for the inspected
 * supported version pairs.
 */
public final class SophisticatedStorageCompatibility {
    private SophisticatedStorageCompatibility() {}

    /** Returns whether the expected mod version is currently installed. */
    private static boolean version(String mod, String expected) {
        // Reads Implementation-Version from the mod's own jar manifest rather than from the mod
        // metadata. A missing mod, a missing manifest, a different string or an IOException while
        // opening the jar each give false.
        IModFileInfo info = ModList.get().getModFileById(mod);
        if (info == null) return false;
        try (JarFile jar = new JarFile(info.getFile().getFilePath().toFile())) {
            return jar.getManifest() != null
                    && expected.equals(jar.getManifest().getMainAttributes().getValue("Implementation-Version"));
        } catch (IOException exception) {
            return false;
        }
    }

    /** Registers only inspected Sophisticated version pairs. */
    public static void registerIfLoaded() {
        if (!ModList.get().isLoaded("sophisticatedstorage")) return;
        // The newer storage build accepts either of two core builds. The two pairs need different
        // storage strings, so modern and older can't both be true, and the flag alone tells the
        // adapter which pair matched.
        boolean modern = version("sophisticatedstorage", "1.21.1-1.6.2.2159")
                && (version("sophisticatedcore", "1.21.1-1.5.7.2381")
                || version("sophisticatedcore", "1.21.1-1.5.25.2451"));
        boolean older = version("sophisticatedstorage", "1.21.1-1.5.91.2127")
                && version("sophisticatedcore", "1.21.1-1.5.0.2322");
        if (modern || older) ConfigurationAdapters.register(new SophisticatedStorageAdapter(modern));
        else LogUtils.getLogger().warn("Toolkit Sophisticated Storage integration disabled: inspected pairs are Storage 1.6.2.2159/Core 1.5.7.2381 or 1.5.25.2451, and Storage 1.5.91.2127/Core 1.5.0.2322 (Minecraft 1.21.1)");
    }
}
