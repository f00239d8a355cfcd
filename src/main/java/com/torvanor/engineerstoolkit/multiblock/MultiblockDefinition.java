/*
 * Holds one validated multiblock blueprint: its identity, display metadata, block parts at offsets
 * from an origin, and an optional formation id, trigger position and builder configuration. Every
 * construction path, load and the seven-argument form included, ends in the canonical constructor.
 * That constructor copies the parts and rejects bad counts, offsets that are out of range or
 * duplicated, and blocks that are not solid, placeable and fluid-free, with exceptions decided by
 * BuilderTemplateSafety and MekanismLayouts. The other methods derive values from the parts: a
 * change stamp, a material count, rotated copies and a compact NBT form that load reads back.
 */
package com.torvanor.engineerstoolkit.multiblock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Components are assigned in the explicit canonical constructor below, so the stored parts list is
 * always an immutable copy.
 */
public record MultiblockDefinition(ResourceLocation id, String modId, String name, ResourceLocation icon,
                                   List<MultiblockDefinition.Part> parts, BlockPos trigger, String formation,
                                   BuilderConfiguration configuration) {
    /**
     * Part limit shared with the inline and template checks in MultiblockCatalog and with load.
     */
    public static final int MAX_BLOCKS = 8192;

    /**
     * Seven-argument form for blueprints without a builder configuration.
     */
    public MultiblockDefinition(ResourceLocation id, String modId, String name, ResourceLocation icon,
            List<Part> parts, BlockPos trigger, String formation) {
        this(id, modId, name, icon, parts, trigger, formation, null);
    }

    public record Part(BlockPos offset, BlockState state) {
        public Part {
            // immutable() turns a MutableBlockPos into a fixed copy, so later changes to the
            // caller's position cannot move the part or upset the duplicate check.
            offset = offset.immutable();
        }
    }

    public MultiblockDefinition(ResourceLocation id, String modId, String name, ResourceLocation icon,
            List<Part> parts, BlockPos trigger, String formation, BuilderConfiguration configuration) {
        // List.copyOf throws on null elements and detaches the stored list from the caller's.
        parts = List.copyOf(parts);
        trigger = trigger.immutable();
        // name is capped at 160 characters and modId at 64.
        if (parts.isEmpty() || parts.size() > MAX_BLOCKS || name.length() > 160 || modId.length() > 64) {
            throw new IllegalArgumentException("Invalid structure dimensions or metadata");
        }
        Set<BlockPos> seen = new HashSet<>();
        for (Part part : parts) {
            BlockPos offset = part.offset();
            // Offsets must lie within -32 to 32 in x and z and 0 to 63 in y; for example, (33,0,0)
            // and (0,-1,0) fail, and a second part at the same offset fails through seen.add.
            if (Math.abs(offset.getX()) > 32 || offset.getY() < 0 || offset.getY() > 63
                    || Math.abs(offset.getZ()) > 32 || !seen.add(offset)) {
                throw new IllegalArgumentException("Invalid or duplicate structure position");
            }
            // Air parts always pass. Any other part fails if it holds fluid, or if it has a block
            // entity or an empty collision shape that emptyNativePart does not accept, or if its
            // block has no item form and solarDummy does not accept it.
            if (!part.state().isAir() && ((part.state().hasBlockEntity()
                    && !BuilderTemplateSafety.emptyNativePart(id, modId, formation, part.state()))
                    || part.state().getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty()
                    && !BuilderTemplateSafety.emptyNativePart(id, modId, formation, part.state())
                    || !part.state().getFluidState().isEmpty()
                    || part.state().getBlock().asItem() == Items.AIR
                    && !MekanismLayouts.solarDummy(id, formation, part.state()))) {
                throw new IllegalArgumentException("Templates require solid placeable blocks without fluids; only reviewed empty native block entities are allowed: " + part.state());
            }
        }
        this.id = id;
        this.modId = modId;
        this.name = name;
        this.icon = icon;
        this.parts = parts;
        this.trigger = trigger;
        this.formation = formation;
        this.configuration = configuration;
    }

    /**
     * Folds the id hash, then each part's offset and state text in list order, then the
     * configuration hash, with factor 31; reordering the parts changes the result.
     */
    public int stamp() {
        int result = id.toString().hashCode();
        for (Part part : parts) result = 31 * result + Objects.hash(part.offset(), part.state().toString());
        return 31 * result + Objects.hashCode(configuration);
    }

    public ItemStack iconStack() {
        return new ItemStack(BuiltInRegistries.ITEM.get(icon));
    }

    /**
     * Counts one item per non-air part by the block's item form, in first-seen order, skipping
     * parts that solarDummy accepts.
     */
    public Map<Item, Integer> materials() {
        Map<Item, Integer> result = new LinkedHashMap<>();
        for (Part part : parts) {
            if (part.state().isAir() || MekanismLayouts.solarDummy(id, formation, part.state())) continue;
            // Slave fluid pumps of the bottling machine are not counted as separate materials
            if (id.equals(ResourceLocation.parse("immersiveengineering:bottling_machine"))
                    && formation.equals("immersiveengineering:multiblocks/bottling_machine")
                    && BuiltInRegistries.BLOCK.getKey(part.state().getBlock())
                    .equals(ResourceLocation.parse("immersiveengineering:fluid_pump"))
                    && part.state().getValues().entrySet().stream().anyMatch(entry ->
                    entry.getKey().getName().equals("multiblockslave") && entry.getValue().equals(Boolean.TRUE))) {
                continue;
            }
            result.merge(part.state().getBlock().asItem(), 1, Integer::sum);
        }
        // For an industrial_turbine accepted by MekanismLayouts.reviewed, blades are set to twice
        // the rotor parts, so 3 rotors give 6 blades; put replaces any count already merged for
        // that item.
        if (MekanismLayouts.reviewed(this) && id.getPath().equals("industrial_turbine")) {
            long rotors = parts.stream().filter(part -> BuiltInRegistries.BLOCK.getKey(part.state().getBlock())
                    .equals(ResourceLocation.parse("mekanismgenerators:turbine_rotor"))).count();
            result.put(BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanismgenerators:turbine_blade")),
                    Math.toIntExact(rotors * 2));
        }
        return result;
    }

    public List<Part> rotate(int quarterTurns) {
        // floorMod maps negative turns into 0 to 3, so -1 selects index 3, the counter-clockwise
        // quarter turn; offsets rotate about the origin, block states rotate with them, and this
        // definition is left unchanged.
        Rotation rotation = Rotation.values()[Math.floorMod(quarterTurns, 4)];
        return parts.stream().map(part -> new Part(part.offset().rotate(rotation), part.state().rotate(rotation))).toList();
    }

    /**
     * Writes the compact form: each distinct state once in the palette in first-seen order,
     * positions as packed longs and a parallel array of palette indices. For example, parts stone,
     * stone, glass give palette [stone, glass] and states [0, 0, 1].
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putString("mod", modId);
        tag.putString("name", name);
        tag.putString("icon", icon.toString());
        tag.putString("formation", formation);
        tag.putLong("trigger", trigger.asLong());
        if (configuration != null) tag.put("configuration", configuration.save());
        ListTag palette = new ListTag();
        Map<BlockState, Integer> indices = new LinkedHashMap<>();
        long[] positions = new long[parts.size()];
        int[] states = new int[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            Integer index = indices.get(part.state());
            if (index == null) {
                index = indices.size();
                indices.put(part.state(), index);
                palette.add(NbtUtils.writeBlockState(part.state()));
            }
            positions[i] = part.offset().asLong();
            states[i] = index;
        }
        tag.put("palette", palette);
        tag.putLongArray("positions", positions);
        tag.putIntArray("states", states);
        return tag;
    }

    /**
     * Reads both the compact form and the older "blocks" list. The
     * constructor still applies all part and metadata checks.
     */
    public static MultiblockDefinition load(CompoundTag tag) {
        // Either branch fills parts, and the constructor then validates them.
        List<Part> parts = new ArrayList<>();
        if (tag.contains("palette")) {
            ListTag rawPalette = tag.getList("palette", Tag.TAG_COMPOUND);
            long[] positions = tag.getLongArray("positions");
            int[] states = tag.getIntArray("states");
            // Rejects empty or oversized arrays and mismatched lengths before any state is
            // decoded.
            if (positions.length == 0 || positions.length > MAX_BLOCKS
                    || positions.length != states.length || rawPalette.isEmpty()
                    || rawPalette.size() > MAX_BLOCKS) {
                throw new IllegalArgumentException("Invalid compact structure");
            }
            List<BlockState> palette = new ArrayList<>();
            for (Tag raw : rawPalette) {
                palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), (CompoundTag) raw));
            }
            for (int i = 0; i < positions.length; i++) {
                // Each index must address the decoded palette, so an out-of-range value throws
                // here rather than inside get.
                if (states[i] < 0 || states[i] >= palette.size()) {
                    throw new IllegalArgumentException("Invalid structure palette index");
                }
                parts.add(new Part(BlockPos.of(positions[i]), palette.get(states[i])));
            }
        } else {
            // The older form stores one compound per part, with a packed long pos and a full state
            // compound; a missing list reads as empty, and the constructor then rejects the empty
            // parts.
            ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
            if (blocks.size() > MAX_BLOCKS) throw new IllegalArgumentException("Structure too large");
            for (Tag raw : blocks) {
                CompoundTag block = (CompoundTag) raw;
                parts.add(new Part(BlockPos.of(block.getLong("pos")), NbtUtils.readBlockState(
                        BuiltInRegistries.BLOCK.asLookup(), block.getCompound("state"))));
            }
        }
        // configuration stays null when the key is absent.
        return new MultiblockDefinition(ResourceLocation.parse(tag.getString("id")), tag.getString("mod"),
                tag.getString("name"), ResourceLocation.parse(tag.getString("icon")), parts,
                BlockPos.of(tag.getLong("trigger")), tag.getString("formation"),
                tag.contains("configuration") ? BuilderConfiguration.load(tag.getCompound("configuration")) : null);
    }
}
