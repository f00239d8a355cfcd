/*
 * Builds the AE2 Builder definition, a frame of controller blocks whose shape comes from a size
 * and an axis bitmask. enabled allows registration only when the ae2 mod is loaded at one of two
 * listed versions. add then stores the 1x1x1 default under ID, and create turns a validated
 * BuilderConfiguration into positioned parts. reviewed, safe and matchesPlacedState let other code
 * check that a definition, a request or a placed block matches this controller layout.
 */
package com.torvanor.engineerstoolkit.multiblock;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

final class Ae2BuilderProvider {
    static final ResourceLocation ID = ResourceLocation.parse("ae2:controller");
    static final String FORMATION = "toolkit_ae2:controller";
    static final MekanismLayouts.Kind KIND = new MekanismLayouts.Kind("ae2", "controller", "controller", 1, 1, 1, 7, 7, 7);
    static boolean enabled() { return ModList.get().getModContainerById("ae2").map(container -> Set.of("19.2.17", "19.2.19").contains(container.getModInfo().getVersion().toString())).orElse(false); }
    static BuilderConfiguration defaults() { return config(1, 1); }
    /**
     * Bit 1 sets width, bit 2 height and bit 4 depth; each enabled axis takes n and the others
     * stay 1, so config(3, 5) gives width 3, height 1, depth 3, count 3 and secondary 5.
     */
    static BuilderConfiguration config(int n, int axes) { return new BuilderConfiguration((axes & 1) != 0 ? n : 1, (axes & 2) != 0 ? n : 1, (axes & 4) != 0 ? n : 1, n, axes, 0, false); }
    static boolean reviewed(MultiblockDefinition d) { return ID.equals(d.id()) && d.modId().equals("ae2") && FORMATION.equals(d.formation()); }
    static boolean safe(ResourceLocation id, String mod, String formation, BlockState state) { return ID.equals(id) && mod.equals("ae2") && FORMATION.equals(formation) && BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(ID); }
    static boolean matchesPlacedState(MultiblockDefinition.Part part, BlockState actual) { return part.state().isAir() ? actual.isAir() : BuiltInRegistries.BLOCK.getKey(part.state().getBlock()).equals(ID) && actual.is(part.state().getBlock()); }
    static MultiblockDefinition create(BuilderConfiguration c) {
        // && binds tighter than ||, so a count of 1 is rejected only when two or more axes are on;
        // the final equality also rejects any size, port list or flag that config would not
        // produce from the same count and mask.
        if (Integer.bitCount(c.secondary()) > 1 && c.count() < 2 || c.count() < 1 || c.count() > 7 || c.secondary() < 1 || c.secondary() > 7
                || c.tier() != 0 || c.glass() || !config(c.count(), c.secondary()).equals(c)) throw new IllegalArgumentException("Invalid controller frame");
        ArrayList<MultiblockDefinition.Part> parts = new ArrayList<>();
        Block block = BuiltInRegistries.BLOCK.get(ID);
        // The block registry returns its default, air, for an unknown key, so air here means no
        // controller block is registered.
        if (block == Blocks.AIR) throw new IllegalArgumentException("AE2 controller missing");
        int dimensions = Integer.bitCount(c.secondary());
        for (int x = 0; x < c.width(); x++) for (int y = 0; y < c.height(); y++) for (int z = 0; z < c.depth(); z++) {
            // Count on how many enabled axes this cell sits at the outer face; only frame edges get a controller.
            int boundary = ((c.secondary() & 1) != 0 && (x == 0 || x == c.width() - 1) ? 1 : 0)
                    + ((c.secondary() & 2) != 0 && (y == 0 || y == c.height() - 1) ? 1 : 0)
                    + ((c.secondary() & 4) != 0 && (z == 0 || z == c.depth() - 1) ? 1 : 0);
            // One axis makes every cell solid, giving a line; two axes fill cells on at least one
            // face, giving a hollow rectangle; three axes fill only cube edges, so with n=3 cell
            // (0,0,1) is a controller but (0,1,1) is air.
            BlockState state = boundary >= dimensions - 1 ? block.defaultBlockState() : Blocks.AIR.defaultBlockState();
            // x and z are centred by subtracting half the size, so width 3 spans -1..1 and width 2
            // spans -1..0, while y starts at 0.
            parts.add(new MultiblockDefinition.Part(new BlockPos(x - c.width() / 2, y, z - c.depth() / 2), state));
        }
        return new MultiblockDefinition(ID, "ae2", "builder.engineerstoolkit.ae2_controller", ID, parts, BlockPos.ZERO, FORMATION, c);
    }
    static void add(Map<ResourceLocation, MultiblockDefinition> result) { if (enabled()) result.put(ID, create(defaults())); }
}
