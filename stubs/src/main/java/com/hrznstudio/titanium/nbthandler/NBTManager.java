// Stand-in for Titanium (com.hrznstudio.titanium.nbthandler.NBTManager), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.nbthandler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the tile classes whose saved fields have been scanned. */
public final class NBTManager {
    private static final NBTManager INSTANCE = new NBTManager();
    private final Set<Class<?>> scanned = ConcurrentHashMap.newKeySet();

    private NBTManager() {
    }

    public static NBTManager getInstance() {
        return INSTANCE;
    }

    public void scanTileClassForAnnotations(Class<?> tileClass) {
        scanned.add(tileClass);
    }

    public boolean isScanned(Class<?> tileClass) {
        return scanned.contains(tileClass);
    }
}
