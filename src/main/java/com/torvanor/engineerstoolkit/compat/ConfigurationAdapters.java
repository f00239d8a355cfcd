/*
 * Decides which configuration adapter handles a gadget use on a block. Adapters registered in code
 * are tried first, then resource-loaded NBT definitions keyed by the clicked block's registry id.
 * Code-registered adapters sit in a map guarded by the class lock. The definitions map is
 * immutable and is swapped as a whole through a volatile field on each data reload, then emptied
 * when the server stops.
 */
package com.torvanor.engineerstoolkit.compat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * Thread-safe registry for manual adapters and resource-driven NBT definitions. Reload replaces all
 * definitions at once.
 */
@EventBusSubscriber(modid = "engineerstoolkit")
public final class ConfigurationAdapters {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A TreeMap ordered by id makes the iteration order in find the same on every call.
     */
    private static final Map<ResourceLocation, ConfigurationAdapter> MANUAL = new TreeMap<>();
    /**
     * Readers see either the old or the new complete map, never a partly built one.
     */
    private static volatile Map<ResourceLocation, NbtSettingsAdapter> definitions = Map.of();

    private ConfigurationAdapters() {}

    public static synchronized void register(ConfigurationAdapter adapter) {
        // A null id is rejected before containsKey, which keeps the null key out of the TreeMap
        // lookup. The revision must be at least 1, and each id may be registered only once.
        if (adapter.id() == null || adapter.revision() < 1 || MANUAL.containsKey(adapter.id())) {
            throw new IllegalArgumentException("Invalid or duplicate configuration adapter: "
                    + adapter.id());
        }
        MANUAL.put(adapter.id(), adapter);
    }

    public static synchronized ConfigurationAdapter find(UseOnContext context) {
        // The logistics node adapter takes priority over all other adapters.
        ConfigurationAdapter node = MANUAL.get(ResourceLocation.parse(
                "engineerstoolkit:logistics_node"));
        // If the node adapter exists but does not support the context, it is simply seen again,
        // and skipped, in the loop below.
        if (node != null && node.supports(context)) {
            return node;
        }
        ConfigurationAdapter match = null;
        // More than one supporting adapter raises a conflict instead of picking one, so the result
        // never depends on map order.
        for (var adapter : MANUAL.values()) {
            if (!adapter.supports(context)) continue;
            if (match != null) throw new ConfigurationException(
                    "message.engineerstoolkit.configuration_gadget.conflict");
            match = adapter;
        }
        if (match != null) return match;
        // Resource definitions are consulted only when no code-registered adapter matched. They
        // are looked up by the clicked block's registry key and still have to accept the context.
        var definition = definitions.get(BuiltInRegistries.BLOCK.getKey(
                context.getLevel().getBlockState(context.getClickedPos()).getBlock()));
        return definition != null && definition.supports(context) ? definition : null;
    }

    @SubscribeEvent
    public static void addReloadListener(AddReloadListenerEvent event) {
        // A new listener is added on each reload event.
        event.addListener(new DefinitionsReloadListener());
    }

    /** Clears the loaded resource definitions when the server stops. */
    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        definitions = Map.of();
    }

    private static final class DefinitionsReloadListener
            extends SimpleJsonResourceReloadListener {
        DefinitionsReloadListener() {
            // Reads JSON files from the toolkit_compatibility resource directory.
            super(new Gson(), "toolkit_compatibility");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> resources,
                ResourceManager manager, ProfilerFiller profiler) {
            Map<ResourceLocation, NbtSettingsAdapter> loaded = new HashMap<>();
            // Definitions are keyed by block; two definitions for the same block disable each other.
            Set<ResourceLocation> conflicts = new HashSet<>();
            // Processing in sorted id order makes which definition is logged first, and the
            // outcome, the same on every reload.
            for (var entry : new TreeMap<>(resources).entrySet()) {
                try {
                    var json = entry.getValue().getAsJsonObject();
                    // enabled defaults to true. Disabled entries are skipped before parsing, so
                    // they never take part in a conflict.
                    if (!GsonHelper.getAsBoolean(json, "enabled", true)) continue;
                    var definition = NbtSettingsAdapter.parse(entry.getKey(), json);
                    // Definitions naming an unregistered block or block entity type are dropped
                    // without a log line. Once a block is marked as conflicting, any later
                    // definition for it is dropped too.
                    if (!BuiltInRegistries.BLOCK.containsKey(definition.block())
                            || !BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(definition.blockEntity())
                            || conflicts.contains(definition.block())) continue;
                    // With definitions A, B and C for one block: A is stored, B removes A and
                    // marks the block, and C is skipped by the conflicts check, so none remain.
                    if (loaded.containsKey(definition.block())) {
                        LOGGER.error("Conflicting toolkit definitions {} and {} for {}; disabling both",
                                loaded.get(definition.block()).id(), definition.id(), definition.block());
                        loaded.remove(definition.block());
                        conflicts.add(definition.block());
                        continue;
                    }
                    loaded.put(definition.block(), definition);
                } catch (RuntimeException exception) {
                    LOGGER.error("Invalid toolkit compatibility definition {}: {}",
                            entry.getKey(), exception.getMessage());
                }
            }
            // The new set replaces the old one in a single assignment.
            definitions = Map.copyOf(loaded);
            LOGGER.info("Loaded {} toolkit compatibility definitions", loaded.size());
        }
    }
}
