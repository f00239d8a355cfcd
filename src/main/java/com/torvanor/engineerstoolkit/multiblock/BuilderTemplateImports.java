/*
 * Scans the server's resources under eight fixed roots for .nbt and .snbt structure templates,
 * reads each one with a size cap, and decodes it into a MultiblockDefinition made of centred
 * parts. add inserts each decoded definition into the caller's catalogue unless its formation, id
 * or exact part list is already there. add also enforces caps on candidates, catalogue entries and
 * total cells. Each inspected resource gets one Outcome, and the whole list is published to a
 * static field when add finishes. outcomes() then returns that list until clear() or the next add.
 * decode is package-visible and can be used without add.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.fml.ModList;

/** Imports structure template resources into the builder catalogue, within fixed size and count limits. */
final class BuilderTemplateImports {
    /**
     * Applies twice: as the NBT accounter quota for binary files, and as the raw byte cap for SNBT
     * text (2 MiB).
     */
    private static final int MAX_BYTES = 2 * 1024 * 1024;
    /**
     * Budget on the total parts imported in one add call, counted across all templates. Air cells
     * count too, because decode emits one part for every position in the bounding box.
     */
    private static final int MAX_CELLS = 64 * 1024;
    /**
     * Once 1024 resources have been inspected, a single "*" limit outcome is recorded and the rest
     * are skipped.
     */
    private static final int MAX_CANDIDATES = 1024;
    /**
     * Replaced as a whole at the end of add rather than appended to, so a reader never sees a
     * half-built report.
     */
    private static List<Outcome> outcomes = List.of();

    /**
     * status is one of "limit", "duplicate", "rejected" or "imported". reason carries the error
     * message, or the new definition id when the import succeeds.
     */
    record Outcome(String resource, String status, String reason) {}
    static List<Outcome> outcomes() { return outcomes; }
    static void clear() { outcomes = List.of(); }

    /**
     * Needs the extension and one of the prefixes that mirror the roots in add. For example
     * "multiblocks/press.nbt" passes, while "multiblocks/press.json" and "other/press.nbt" fail.
     */
    private static boolean candidate(ResourceLocation id) {
        String path = id.getPath();
        return (path.endsWith(".nbt") || path.endsWith(".snbt"))
            && (path.startsWith("mbtool_structures/") || path.startsWith("spatial_structures/")
            || path.startsWith("multiblocks/") || path.startsWith("multiblock/")
            || path.startsWith("structure/multiblocks/") || path.startsWith("structures/multiblocks/")
            || path.startsWith("structure/multiblock/") || path.startsWith("structures/multiblock/"));
    }
    static void add(ServerLevel level, Map<ResourceLocation, MultiblockDefinition> catalogue) {
        List<Outcome> report = new ArrayList<>();
        // Holds the part lists of the definitions already present. Two templates with equal
        // ordered parts count as duplicates even under different ids, which relies on List and
        // record equality.
        Set<List<MultiblockDefinition.Part>> patterns = new HashSet<>();
        catalogue.values().forEach(definition -> patterns.add(definition.parts()));
        int cells = 0;
        int candidates = 0;
        // A TreeMap keyed by id, so putAll from roots that return the same resource keeps only one
        // entry per id.
        Map<ResourceLocation, Resource> resources = new TreeMap<>();
        for (String root : List.of("mbtool_structures", "spatial_structures", "multiblocks",
            "multiblock", "structure/multiblocks", "structures/multiblocks", "structure/multiblock",
            "structures/multiblock")) {
            resources.putAll(level.getServer().getResourceManager().listResources(root, BuilderTemplateImports::candidate));
        }
        // The sorted order fixes which of two equal templates wins and which resources fall past
        // the limits.
        for (var entry : resources.entrySet().stream().sorted(Map.Entry.comparingByKey()).toList()) {
            String source = entry.getKey().toString();
            // Post-increment lets exactly MAX_CANDIDATES entries through; the next one triggers
            // the limit.
            if (candidates++ >= MAX_CANDIDATES) {
                report.add(new Outcome("*", "limit", "Candidate limit reached; remaining resources were not inspected"));
                break;
            }
            try {
                // A full catalogue does not stop the loop; every remaining candidate is recorded
                // as rejected with this message.
                if (catalogue.size() >= MultiblockCatalog.MAX_STRUCTURES) {
                    throw new IllegalArgumentException("Catalogue entry limit reached");
                }
                // Strips a leading "structure/" or "structures/" and the extension. For example
                // "ns:structures/multiblocks/press.nbt" becomes the formation
                // "ns:multiblocks/press".
                String path = entry.getKey().getPath().replaceFirst("^structures?/", "").replaceFirst("\\.(snbt|nbt)$", "");
                String formation = ResourceLocation.fromNamespaceAndPath(
                    entry.getKey().getNamespace(), path).toString();
                // Runs before the file is read, so a template that a native provider already
                // covers is never parsed.
                if (catalogue.values().stream().anyMatch(definition
                    -> definition.formation().equals(formation))) {
                    report.add(new Outcome(source, "duplicate",
                        "A native provider already supplies this template with formation support"));
                    continue;
                }
                MultiblockDefinition definition = decode(entry.getKey(), read(entry.getKey(), entry.getValue()));
                // Duplicates are reported but not rejected, and they do not use any of the cell
                // budget.
                if (catalogue.containsKey(definition.id()) || patterns.contains(definition.parts())) {
                    report.add(new Outcome(source, "duplicate",
                        "An identical ordered blueprint or resource ID is already present"));
                } else if (cells + definition.parts().size() > MAX_CELLS) {
                    throw new IllegalArgumentException("Automatic template cell budget reached");
                } else {
                    catalogue.put(definition.id(), definition);
                    patterns.add(definition.parts());
                    cells += definition.parts().size();
                    report.add(new Outcome(source, "imported", definition.id().toString()));
                }
            } catch (Exception error) {
                report.add(new Outcome(source, "rejected", Objects.toString(error.getMessage(),
                    error.getClass().getSimpleName())));
            }
        }
        outcomes = List.copyOf(report);
    }

    /**
     * Paths not ending in .snbt are treated as compressed binary NBT. For SNBT, reading at most
     * MAX_BYTES + 1 bytes is enough to detect oversize input without consuming the whole stream.
     */
    private static CompoundTag read(ResourceLocation id, Resource resource) throws IOException {
        try (InputStream input = resource.open()) {
            if (!id.getPath().endsWith(".snbt")) return NbtIo.readCompressed(input, NbtAccounter.create(MAX_BYTES));
            byte[] raw = input.readNBytes(MAX_BYTES + 1);
            if (raw.length > MAX_BYTES) throw new IOException("SNBT exceeds input limit");
            try {
                return TagParser.parseTag(new String(raw, StandardCharsets.UTF_8));
            } catch (CommandSyntaxException error) {
                throw new IOException("Invalid SNBT", error);
            }
        }
    }

    /**
     * Accepts only the single-palette layout: "palette", "blocks" and "size" as lists, and no
     * "palettes". The result is id "imported/<full path>" in the resource's namespace, with one
     * part per bounding-box cell.
     */
    static MultiblockDefinition decode(ResourceLocation resource, CompoundTag root) {
        if (root.contains("palettes") || !root.contains("palette", Tag.TAG_LIST)
            || !root.contains("blocks", Tag.TAG_LIST) || !root.contains("size", Tag.TAG_LIST)
            || (root.contains("entities") && !(root.get("entities") instanceof ListTag entities && entities.isEmpty()))) {
            throw new IllegalArgumentException("Expected a single-palette structure without entities");
        }
        ListTag size = root.getList("size", Tag.TAG_INT);
        if (size.size() != 3) throw new IllegalArgumentException("Invalid structure size");
        int sx = size.getInt(0), sy = size.getInt(1), sz = size.getInt(2);
        // A long product cannot overflow before the MAX_BLOCKS comparison.
        long volume = (long) sx * sy * sz;
        // Width and depth may be 1 to 65, height 1 to 64, and the volume must still fit
        // MAX_BLOCKS.
        if (sx < 1 || sx > 65 || sy < 1 || sy > 64 || sz < 1 || sz > 65 || volume > MultiblockDefinition.MAX_BLOCKS) {
            throw new IllegalArgumentException("Structure exceeds supported dimensions");
        }
        ListTag palette = root.getList("palette", Tag.TAG_COMPOUND);
        if (palette.isEmpty() || palette.size() > MultiblockDefinition.MAX_BLOCKS) throw new IllegalArgumentException("Invalid palette");
        List<BlockState> states = new ArrayList<>();
        for (Tag raw : palette) {
            CompoundTag cell = (CompoundTag) raw;
            ResourceLocation blockId = ResourceLocation.parse(cell.getString("Name"));
            Block block = BuiltInRegistries.BLOCK.getOptional(blockId).orElseThrow(() -> new IllegalArgumentException("Missing block: " + blockId));
            BlockState state = block.defaultBlockState();
            if (cell.contains("Properties")) {
                CompoundTag properties = cell.getCompound("Properties");
                // Each key must name a property of this block and its value must parse, or
                // decoding fails; other properties keep their default values.
                for (String key : properties.getAllKeys()) {
                    Property<?> property = block.getStateDefinition().getProperty(key);
                    if (property == null) throw new IllegalArgumentException("Unknown property: " + blockId + "/" + key);
                    state = property(state, property, properties.getString(key));
                }
            }
            states.add(state);
        }
        ListTag rawBlocks = root.getList("blocks", Tag.TAG_COMPOUND);
        // There may be at most one entry per cell, so more entries than the volume would be
        // impossible without duplicates.
        if (rawBlocks.isEmpty() || rawBlocks.size() > volume) throw new IllegalArgumentException("Invalid block count");
        Map<BlockPos, BlockState> cells = new HashMap<>();
        Map<String, Integer> namespaces = new TreeMap<>();
        for (Tag raw : rawBlocks) {
            CompoundTag cell = (CompoundTag) raw;
            // Any stored block entity data rejects the whole template.
            if (cell.contains("nbt")) throw new IllegalArgumentException("Stored block entity data requires a reviewed adapter");
            ListTag position = cell.getList("pos", Tag.TAG_INT);
            int state = cell.getInt("state");
            // The palette index must be an int tag within 0 to states.size() - 1, and pos must
            // hold exactly three ints.
            if (!cell.contains("state", Tag.TAG_INT) || position.size() != 3 || state < 0 || state >= states.size()) throw new IllegalArgumentException("Invalid block position or palette index");
            BlockPos point = new BlockPos(position.getInt(0), position.getInt(1), position.getInt(2));
            // putIfAbsent both stores the cell and detects a second entry at the same position.
            if (point.getX() < 0 || point.getX() >= sx || point.getY() < 0 || point.getY() >= sy || point.getZ() < 0 || point.getZ() >= sz || cells.putIfAbsent(point, states.get(state)) != null) throw new IllegalArgumentException("Duplicate or out-of-bounds block position");
            BlockState cellState = states.get(state);
            // Air and vanilla blocks are left out of the namespace tally that chooses the owner.
            if (!cellState.isAir()) {
                String namespace = BuiltInRegistries.BLOCK.getKey(cellState.getBlock()).getNamespace();
                if (!namespace.equals("minecraft")) namespaces.merge(namespace, 1, Integer::sum);
            }
        }
        // The owning mod is the non-vanilla namespace with the most blocks, falling back to the resource namespace.
        String owner = namespaces.entrySet().stream()
            .max(Map.Entry.<String, Integer>comparingByValue().thenComparing(Map.Entry.comparingByKey()))
            .map(Map.Entry::getKey).orElse(resource.getNamespace());
        // When counts tie, the max comparator takes the alphabetically last namespace, so "beta"
        // beats "alpha" at 3 blocks each. The chosen owner must be loaded or the template is
        // rejected.
        if (!ModList.get().isLoaded(owner)) throw new IllegalArgumentException("Required mod is not loaded: " + owner);
        List<MultiblockDefinition.Part> parts = new ArrayList<>();
        // Parts are stored relative to the middle of the base layer. sx = 5 gives x offsets -2 to
        // 2, and sx = 4 gives -2 to 1.
        BlockPos center = new BlockPos(sx / 2, 0, sz / 2);
        ResourceLocation icon = null;
        // The loop visits every position in y, x, z order and fills gaps with air. The part list
        // therefore has sx*sy*sz entries in a fixed order, which the part-list duplicate check in
        // add depends on.
        for (int y = 0; y < sy; y++) for (int x = 0; x < sx; x++) for (int z = 0; z < sz; z++) {
            BlockPos point = new BlockPos(x, y, z);
            BlockState state = cells.getOrDefault(point, Blocks.AIR.defaultBlockState());
            parts.add(new MultiblockDefinition.Part(point.subtract(center), state));
            // The icon is the first non-air block in that order that has an item form. A template
            // with only air or item-less blocks ends with no icon and is rejected.
            if (icon == null && !state.isAir() && state.getBlock().asItem() != Items.AIR) icon = BuiltInRegistries.ITEM.getKey(state.getBlock().asItem());
        }
        if (icon == null) throw new IllegalArgumentException("Structure contains no buildable blocks");
        String path = resource.getPath();
        // For example "multiblocks/heat_exchanger.snbt" gives "heat exchanger", which becomes
        // "Heat exchanger".
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.(snbt|nbt)$", "").replace('_', ' ').replace('-', ' ');
        if (name.isEmpty()) name = "Imported structure"; else name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // The id keeps the full path with its extension, e.g.
        // "imported/multiblocks/heat_exchanger.snbt".
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(resource.getNamespace(), "imported/" + path);
        // The empty formation string can never equal a formation derived in add, because
        // ResourceLocation.toString always contains a colon.
        return new MultiblockDefinition(id, owner, name, icon, parts, BlockPos.ZERO, "");
    }

    /**
     * The generic parameter captures the property's value type, so getValue and setValue agree at
     * compile time.
     */
    private static <T extends Comparable<T>> BlockState property(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException("Invalid property value: " + property.getName() + "=" + value)));
    }
}
