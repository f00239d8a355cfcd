/*
 * Decides whether a block in a native formation template may be treated as empty. Two provider
 * hooks are checked first, then a layout table, then fixed sets of structure paths and block ids
 * for a single hard-coded namespace.
 */
package com.torvanor.engineerstoolkit.multiblock;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/** Allow-lists for parts of native formation templates that may be treated as empty. */
final class BuilderTemplateSafety {
    /**
     * A structure path matches only when the formation is exactly "<sourceMod>:multiblocks/<path>"
     * for the same path.
     */
    private static final Set<String> STRUCTURES = Set.of(
        "arcfurnace", "improved_blast_furnace", "crusher", "metal_press", "assembler",
        "diesel_generator", "fermenter", "mixer", "refinery", "squeezer", "auto_workbench",
        "bottling_machine", "excavator", "lightning_rod", "radio_tower", "chunk_loader",
        "shelf", "sawmill");
    /**
     * Compared against the block's full registry key, e.g. "minecraft:hopper".
     */
    private static final Set<String> PARTS = Set.of(
        "minecraft:hopper", "immersiveengineering:fluid_pipe", "immersiveengineering:conveyor_basic",
        "immersiveengineering:wooden_barrel", "immersiveengineering:fluid_pump",
        "immersiveengineering:capacitor_hv", "minecraft:calibrated_sculk_sensor");

    static boolean emptyNativePart(ResourceLocation id, String sourceMod, String formation, BlockState state) {
        if (Ae2BuilderProvider.safe(id, sourceMod, formation, state)) return true;
        if (PneumaticBuilderProvider.safe(id, sourceMod, formation, state)) return true;
        MekanismLayouts.Kind mekanism = MekanismLayouts.kind(id);
        // When the id maps to a layout kind of this mod and formation, that kind's allowed parts
        // decide alone, and the fixed sets below are never consulted.
        if (mekanism != null && sourceMod.equals(mekanism.mod()) && formation.equals("toolkit_mekanism:" + mekanism.path())) {
            return MekanismLayouts.allowedParts(mekanism).contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        }
        return sourceMod.equals("immersiveengineering") && id.getNamespace().equals(sourceMod)
            && STRUCTURES.contains(id.getPath())
            && formation.equals(sourceMod + ":multiblocks/" + id.getPath())
            && PARTS.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
    }
}
