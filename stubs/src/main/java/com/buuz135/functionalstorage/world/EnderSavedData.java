// Stand-in for Functional Storage (EnderSavedData), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.world;

import com.buuz135.functionalstorage.inventory.EnderInventoryHandler;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.level.Level;

/** The Ender frequencies of a world (one set per server, or per level without a server). */
public class EnderSavedData {
    private static final Map<Object, EnderSavedData> INSTANCES = new WeakHashMap<>();
    private final Map<String, EnderInventoryHandler> itemHandlers = new LinkedHashMap<>();

    public static synchronized EnderSavedData getInstance(Level level) {
        Object world = level.getServer() != null ? level.getServer() : level;
        return INSTANCES.computeIfAbsent(world, key -> new EnderSavedData());
    }

    public Map<String, EnderInventoryHandler> getItemHandlers() {
        return itemHandlers;
    }

    /** The frequency's inventory, made when first asked for. */
    public EnderInventoryHandler getFrequency(String frequency) {
        return itemHandlers.computeIfAbsent(frequency, key -> new EnderInventoryHandler(key));
    }
}
