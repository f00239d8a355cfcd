/*
 * Registers this package's configuration adapter only when the functionalstorage mod is loaded and
 * both it and titanium carry the exact expected jar versions; otherwise it logs a warning and
 * registers nothing.
 */
package com.torvanor.engineerstoolkit.compat.functionalstorage;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;

import java.io.IOException;
import java.util.jar.JarFile;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

public final class FunctionalStorageCompatibility {
    private FunctionalStorageCompatibility() {}

    /**
     * Reads Implementation-Version from the mod jar's manifest and compares it for exact equality;
     * an unknown mod, a missing manifest or an unreadable jar all count as a mismatch.
     */
    private static boolean version(String mod, String expected) {
        IModFileInfo info = ModList.get().getModFileById(mod);
        if (info == null) return false;
        try (JarFile jar = new JarFile(info.getFile().getFilePath().toFile())) {
            return jar.getManifest() != null
                    && expected.equals(jar.getManifest().getMainAttributes().getValue("Implementation-Version"));
        } catch (IOException ignored) {
            return false;
        }
    }

    public static void registerIfLoaded() {
        if (!ModList.get().isLoaded("functionalstorage")) return;
        if (!version("functionalstorage", "1.21.1-1.5.8") || !version("titanium", "4.0.43")) {
            LogUtils.getLogger().warn("Toolkit Functional Storage integration disabled: reviewed pair is Functional Storage 1.21.1-1.5.8 / Titanium 1.21-4.0.43");
            return;
        }
        ConfigurationAdapters.register(new FunctionalStorageAdapter());
    }
}
