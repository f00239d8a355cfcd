/*
 * Loads multiblock blueprints from JSON data files on each resource reload and builds, for each
 * server level, the catalog of definitions the builder offers. apply turns inline block lists
 * straight into definitions and sets template-backed declarations aside, since those need a
 * level's structure manager; both results are swapped in whole and the caches are dropped.
 * forLevel fills a map from the mod providers, then adds the JSON definitions, the resolved
 * templates and anything published through a BuilderCatalogEvent. It merges them under a structure
 * cap and a total block budget, and caches the frozen result per level until the next reload.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

public final class MultiblockCatalog extends SimpleJsonResourceReloadListener {
    /**
     * Cap on structure count, checked against parsed JSON entries in apply, against discovered
     * entries in forLevel and against the merged per-level catalog.
     */
    public static final int MAX_STRUCTURES = 256;
    /**
     * Per-level results; weak keys let an unloaded level's entry be collected, and each reload
     * empties the map through clearCache.
     */
    private static final Map<ServerLevel, Map<ResourceLocation, MultiblockDefinition>> LEVEL_CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Empties the per-level catalog along with the other builder caches, so the next forLevel call
     * rebuilds from the current declarations; apply calls it after swapping in new data.
     */
    static void clearCache() {PneumaticBuilderProvider.clearCache(); LEVEL_CACHE.clear(); CatalogChunks.clearCache();
        BuilderTemplateImports.clear(); }
    /**
     * Inline JSON definitions and raw template declarations from the last reload; both are
     * immutable and replaced at the end of apply, and forLevel reads them.
     */
    private static Map<ResourceLocation, MultiblockDefinition> definitions = Map.of();
    private static Map<ResourceLocation, JsonObject> templateDeclarations = Map.of();

    private MultiblockCatalog() {
        // apply receives every JSON file under the toolkit_multiblocks data folder, keyed by its
        // id.
        super(new Gson(), "toolkit_multiblocks");
    }

    /**
     * All state lives in static fields, so registering a fresh listener for each reload is
     * harmless.
     */
    public static void register(AddReloadListenerEvent event) {
        event.addListener(new MultiblockCatalog());
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, MultiblockDefinition> next = new LinkedHashMap<>();
        Map<ResourceLocation, JsonObject> templates = new LinkedHashMap<>();
        // Files are visited in id order, so when more than MAX_STRUCTURES qualify, the lowest ids
        // are kept no matter how the resource manager returned them.
        files.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            try {
                JsonObject root = entry.getValue().getAsJsonObject();
                // An explicit "enabled": false drops the file silently; a missing flag counts as
                // enabled.
                if (root.has("enabled") && !root.get("enabled").getAsBoolean()) return;
                // The gating mod defaults to the file's namespace, so a file under the mekanism
                // namespace is used only when mekanism is loaded, unless required_mod names
                // another mod.
                String requiredMod = root.has("required_mod") ?
                        root.get("required_mod").getAsString() : entry.getKey().getNamespace();
                if (!ModList.get().isLoaded(requiredMod)) return;
                // The count covers inline definitions and template declarations together; the
                // exception lands in the catch below, so each later qualifying file is logged and
                // skipped rather than aborting the reload.
                if (next.size() + templates.size() >= MAX_STRUCTURES) {
                    throw new IllegalArgumentException("Too many structures");
                }
                // Template-backed declarations are resolved per level once structure templates are available
                if (root.has("template")) {
                    // A deep copy keeps the stored declaration independent of the parsed tree
                    // handed to this listener.
                    templates.put(entry.getKey(), root.deepCopy());
                    return;
                }
                List<MultiblockDefinition.Part> parts = new ArrayList<>();
                JsonArray blocks = root.getAsJsonArray("blocks");
                // Checked before parsing, so an oversized list fails without resolving any blocks;
                // the constructor repeats the same limit.
                if (blocks.size() > MultiblockDefinition.MAX_BLOCKS) {
                    throw new IllegalArgumentException("Too many blocks");
                }
                for (JsonElement element : blocks) {
                    JsonObject part = element.getAsJsonObject();
                    JsonArray pos = part.getAsJsonArray("pos");
                    // An unknown block id makes orElseThrow fail, which, like any malformed field
                    // here, discards the whole file through the catch below.
                    Block block = BuiltInRegistries.BLOCK.getOptional(
                            ResourceLocation.parse(part.get("block").getAsString())).orElseThrow();
                    BlockState state = block.defaultBlockState();
                    if (part.has("properties")) {
                        for (Map.Entry<String, JsonElement> property : part.getAsJsonObject("properties").entrySet()) {
                            // Properties are applied one by one over the default state, so any
                            // property left unspecified keeps its default.
                            state = setProperty(state, property.getKey(), property.getValue().getAsString());
                        }
                    }
                    // Only the first three entries of pos are read, and the offset is used as
                    // written, with none of the centring that templates get.
                    parts.add(new MultiblockDefinition.Part(new BlockPos(pos.get(0).getAsInt(),
                            pos.get(1).getAsInt(), pos.get(2).getAsInt()), state));
                }
                // Inline definitions get no formation, a zero trigger and no configuration; the
                // constructor then checks bounds, duplicates and block rules, and a rejection
                // there also skips the file.
                next.put(entry.getKey(), new MultiblockDefinition(entry.getKey(), requiredMod,
                        root.get("name").getAsString(),
                        ResourceLocation.parse(root.get("icon").getAsString()), parts, BlockPos.ZERO, ""));
            } catch (RuntimeException exception) {
                LogUtils.getLogger().warn("Ignoring invalid Toolkit multiblock {}", entry.getKey(), exception);
            }
        });
        // Map.copyOf does not keep insertion order, which is why forLevel sorts again before
        // merging.
        definitions = Map.copyOf(next);
        templateDeclarations = Map.copyOf(templates);
        MekanismLayouts.clearCache();
        clearCache();
    }

    /**
     * A property name missing from the block's state definition throws, discarding the file.
     */
    private static BlockState setProperty(BlockState state, String name, String value) {
        Property<?> property = state.getBlock().getStateDefinition().getProperty(name);
        if (property == null) throw new IllegalArgumentException("Unknown block property: " + name);
        return applyProperty(state, property, value);
    }

    /**
     * The generic helper binds the property's value type so the parsed value can go to setValue; a
     * value string the property cannot parse makes orElseThrow fail.
     */
    private static <T extends Comparable<T>> BlockState applyProperty(BlockState state, Property<T> property,
            String value) {
        return state.setValue(property, property.getValue(value).orElseThrow());
    }

    /**
     * Results are cached per level until the next reload, so the providers, template lookups and
     * discovery event run once per level, and callers get an unmodifiable map.
     */
    public static Map<ResourceLocation, MultiblockDefinition> forLevel(ServerLevel level) {
        Map<ResourceLocation, MultiblockDefinition> cached = LEVEL_CACHE.get(level);
        if (cached != null) return cached;
        Map<ResourceLocation, MultiblockDefinition> result = new LinkedHashMap<>();
        // Providers tied to optional mods run only when the mod is loaded, and LinkageError is
        // caught too, so missing or mismatched classes only log a warning.
        if (ModList.get().isLoaded("immersiveengineering")) {
            try {
                ImmersiveBuilderProvider.add(level, result);
            } catch (RuntimeException | LinkageError exception) {
                LogUtils.getLogger().warn("IE Builder provider unavailable", exception);
            }
        }
        if (ModList.get().isLoaded("mekanism")) {
            try {
                MekanismBuilderProvider.add(result);
            } catch (RuntimeException | LinkageError exception) {
                LogUtils.getLogger().warn("Mekanism Builder provider unavailable", exception);
            }
        }
        // These two providers run unconditionally and catch only RuntimeException.
        try {
            Ae2BuilderProvider.add(result);
        } catch (RuntimeException exception) {
            LogUtils.getLogger().warn("AE2 Controller unavailable", exception);
        }
        try {
            PneumaticBuilderProvider.add(result);
        } catch (RuntimeException exception) {
            LogUtils.getLogger().warn("Pressure Chamber unavailable", exception);
        }
        // extra starts as a mutable copy of the inline definitions; template and discovered
        // entries join it and compete for the same budget during the merge.
        LinkedHashMap<ResourceLocation, MultiblockDefinition> extra = new LinkedHashMap<>(definitions);
        for (Map.Entry<ResourceLocation, JsonObject> declaration : templateDeclarations.entrySet()) {
            try {
                JsonObject root = declaration.getValue();
                String requiredMod = root.has("required_mod") ? root.get("required_mod").getAsString() :
                        declaration.getKey().getNamespace();
                // An unknown template id makes orElseThrow fail and skips only this declaration.
                StructureTemplate template = level.getStructureManager().get(
                        ResourceLocation.parse(root.get("template").getAsString())).orElseThrow();
                CompoundTag tag = template.save(new CompoundTag());
                // A saved template with a "palettes" list has several palettes; it is refused, as
                // is any entity, because only the single "palette" list below is read.
                if (!tag.getList("entities", Tag.TAG_COMPOUND).isEmpty() || tag.contains("palettes")) {
                    throw new IllegalArgumentException("Blueprint must have one palette and no entities");
                }
                ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
                if (blocks.size() > MultiblockDefinition.MAX_BLOCKS) {
                    throw new IllegalArgumentException("Blueprint too large");
                }
                ListTag palette = tag.getList("palette", Tag.TAG_COMPOUND);
                ArrayList<MultiblockDefinition.Part> parts = new ArrayList<>();
                Vec3i size = template.getSize();
                // Offsets are centred horizontally on the template footprint, keeping the base at y = 0
                BlockPos center = new BlockPos(size.getX() / 2, 0, size.getZ() / 2);
                for (Tag raw : blocks) {
                    CompoundTag block = (CompoundTag) raw;
                    ListTag pos = block.getList("pos", Tag.TAG_INT);
                    int index = block.getInt("state");
                    // Each cell needs exactly three coordinates and a palette index in range; a
                    // cell with nbt carries block entity data and is refused.
                    if (pos.size() != 3 || index < 0 || index >= palette.size() || block.contains("nbt")) {
                        throw new IllegalArgumentException("Invalid or entity-bearing blueprint cell");
                    }
                    parts.add(new MultiblockDefinition.Part(new BlockPos(pos.getInt(0), pos.getInt(1),
                            pos.getInt(2)).subtract(center),
                            NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), palette.getCompound(index))));
                }
                // Declarations get the same empty formation, zero trigger and null configuration
                // as inline definitions.
                extra.put(declaration.getKey(), new MultiblockDefinition(declaration.getKey(), requiredMod,
                        root.get("name").getAsString(), ResourceLocation.parse(root.get("icon").getAsString()),
                        parts, BlockPos.ZERO, ""));
            } catch (RuntimeException exception) {
                LogUtils.getLogger().warn("Ignoring incompatible declared blueprint {}", declaration.getKey(), exception);
            }
        }
        // The callback refuses entries from unloaded mods, ids whose namespace differs from modId,
        // entries with a formation or configuration, and any entry once extra holds
        // MAX_STRUCTURES.
        BuilderCatalogEvent discovery = new BuilderCatalogEvent(level, definition -> {
            if (!ModList.get().isLoaded(definition.modId()) ||
                    !definition.id().getNamespace().equals(definition.modId()) ||
                    !definition.formation().isEmpty() || definition.configuration() != null ||
                    extra.size() >= MAX_STRUCTURES) {
                throw new IllegalArgumentException("Discovery events accept bounded plain blueprints from loaded mods");
            }
            // The provider check comes first, so a clash there inserts nothing; otherwise
            // putIfAbsent both checks for a duplicate and inserts, so an accepted entry is already
            // in extra when the callback returns.
            if (result.containsKey(definition.id()) || extra.putIfAbsent(definition.id(), definition) != null) {
                throw new IllegalArgumentException("Duplicate blueprint");
            }
        });
        try {
            // An exception escaping the post is logged, and entries accepted before it stay in
            // extra; close runs either way.
            NeoForge.EVENT_BUS.post(discovery);
        } catch (RuntimeException exception) {
            LogUtils.getLogger().warn("A multiblock blueprint publisher failed", exception);
        } finally {
            discovery.close();
        }
        // Extra definitions are merged only while the catalog stays within the overall block budget
        int total = result.values().stream().mapToInt(definition -> definition.parts().size()).sum();
        for (Map.Entry<ResourceLocation, MultiblockDefinition> entry : extra.entrySet().stream()
                .sorted(Map.Entry.comparingByKey()).toList()) {
            // The merge stops once result holds MAX_STRUCTURES entries, even for an extra that
            // would only replace an existing id.
            if (result.size() >= MAX_STRUCTURES) break;
            // An extra whose id is already in result replaces it, so the old part count is
            // subtracted. Example: with a total of 8000, swapping a 100-part entry for a 250-part
            // one gives 8150 and is accepted, while a 400-part one would give 8300 and is skipped.
            int previous = result.containsKey(entry.getKey()) ? result.get(entry.getKey()).parts().size() : 0;
            // continue rather than break, so a later, smaller extra can still fit.
            if (total - previous + entry.getValue().parts().size() > 8192) continue;
            result.put(entry.getKey(), entry.getValue());
            total += entry.getValue().parts().size() - previous;
        }
        // Receives the merged mutable map before it is wrapped.
        BuilderTemplateImports.add(level, result);
        // Only the unmodifiable wrapper is cached and returned.
        Map<ResourceLocation, MultiblockDefinition> snapshot = Collections.unmodifiableMap(result);
        LEVEL_CACHE.put(level, snapshot);
        return snapshot;
    }
}
