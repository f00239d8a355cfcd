/*
 * Checks, without a player, the rules the builder rests on. These are the MultiblockDefinition
 * constructor's limits, rotate(), the providers' layout settings, and
 * BuilderTemplateImports.decode. Each check builds values directly and asserts either the result
 * or an IllegalArgumentException or RuntimeException. Play.host() runs once first so the mod
 * blocks named by id exist in the registry.
 */
package com.torvanor.engineerstoolkit.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torvanor.engineerstoolkit.testing.Play;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the builder's jobs rest on: definition limits, rotation, layout settings, template imports. */
class MultiblockRulesTest {
    /**
     * Serves as both the id and the icon of the definitions built here.
     */
    static final ResourceLocation ID = ResourceLocation.parse("engineerstoolkit:rules");
    static final BlockState STONE = Blocks.STONE.defaultBlockState();
    static final String STONES = "palette:[{Name:\"minecraft:stone\"}]";

    @BeforeAll
    static void start() {
        Play.host();
    }

    static MultiblockDefinition.Part part(int x, int y, int z, BlockState state) {
        return new MultiblockDefinition.Part(new BlockPos(x, y, z), state);
    }

    static MultiblockDefinition definition(String name, String mod, List<MultiblockDefinition.Part> parts) {
        return new MultiblockDefinition(ID, mod, name, ID, parts, BlockPos.ZERO, "");
    }

    static MultiblockDefinition definition(MultiblockDefinition.Part... parts) {
        return definition("Rules", "engineerstoolkit", List.of(parts));
    }

    @Test
    void definitionsKeepWithinTheirLimits() {
        // The extremes accepted: x and z from -32 to 32, y from 0 to 63, and air parts.
        definition(part(32, 0, -32, STONE), part(-32, 63, 32, STONE), part(0, 1, 0, Blocks.AIR.defaultBlockState()));
        // Each is one step past a limit, or a fluid block.
        for (var bad : List.of(part(33, 0, 0, STONE), part(0, -1, 0, STONE), part(0, 64, 0, STONE), part(0, 0, -33, STONE),
                part(0, 0, 0, Blocks.WATER.defaultBlockState()))) {
            assertThrows(IllegalArgumentException.class, () -> definition(bad), bad.toString());
        }
        // Two parts at the same offset, then no parts, then a 161-character name and a
        // 65-character mod id: each must be refused.
        assertThrows(IllegalArgumentException.class, () -> definition(part(0, 0, 0, STONE), part(0, 0, 0, STONE)));
        assertThrows(IllegalArgumentException.class, () -> definition());
        assertThrows(IllegalArgumentException.class, () -> definition("n".repeat(161), "engineerstoolkit", List.of(part(0, 0, 0, STONE))));
        assertThrows(IllegalArgumentException.class, () -> definition("Rules", "m".repeat(65), List.of(part(0, 0, 0, STONE))));
        List<MultiblockDefinition.Part> many = new ArrayList<>();
        // Fills unique offsets in 65-wide rows and 4225-cell layers. For example, i = 4226 gives
        // (-31, 1, -32).
        for (int i = 0; i <= MultiblockDefinition.MAX_BLOCKS; i++) many.add(part(i % 65 - 32, i / 4225, i / 65 % 65 - 32, STONE));
        assertThrows(IllegalArgumentException.class, () -> definition("Rules", "engineerstoolkit", many));
        // Exactly MAX_BLOCKS parts is accepted, and one more is refused.
        definition("Rules", "engineerstoolkit", many.subList(0, MultiblockDefinition.MAX_BLOCKS));
        // A block entity part is allowed only where its machine's reviewed layout places it.
        BlockState casing = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("mekanism:dynamic_tank")).defaultBlockState();
        // The casing is refused under the generic id and empty layout, but accepted with the
        // tank's id and the "toolkit_mekanism:dynamic_tank" layout.
        assertThrows(IllegalArgumentException.class, () -> definition(part(0, 0, 0, casing)));
        new MultiblockDefinition(ResourceLocation.parse("mekanism:dynamic_tank"), "mekanism", "Tank", ID,
                List.of(part(0, 0, 0, casing)), BlockPos.ZERO, "toolkit_mekanism:dynamic_tank");
    }

    @Test
    void rotationTurnsOffsetsAndFacingsClockwise() {
        MultiblockDefinition chamber = PneumaticBuilderProvider.create(PneumaticBuilderProvider.defaults());
        var valve = chamber.rotate(1).stream().filter(p -> p.state().getBlock() == BuiltInRegistries.BLOCK.get(
                ResourceLocation.parse("pneumaticcraft:pressure_chamber_valve"))).findFirst().orElseThrow();
        // The valve sits in the middle of the +z face looking in (north); a quarter turn puts it on -x looking east.
        assertEquals(new BlockPos(-1, 1, 0), valve.offset());
        assertEquals(Direction.EAST, valve.state().getValue(BlockStateProperties.FACING));
        // Turns wrap modulo four, negative counts included: -1 equals 3, and 4 is the identity.
        assertEquals(chamber.rotate(3), chamber.rotate(-1));
        assertEquals(chamber.parts(), chamber.rotate(4));
    }

    @Test
    void layoutSettingsOutsideTheirKindAreRefused() {
        // A 3x3x3 AE2 frame: controllers on the 20 edges and corners, air in the 7 others.
        MultiblockDefinition frame = Ae2BuilderProvider.create(Ae2BuilderProvider.config(3, 7));
        // A 3 x 3 x 3 frame needs 20 controllers, while its part list covers all 27 cells, air
        // included.
        assertEquals(20, frame.materials().values().stream().mapToInt(Integer::intValue).sum());
        assertEquals(27, frame.parts().size());
        var kind = MekanismLayouts.kind(ResourceLocation.parse("mekanism:dynamic_tank"));
        var turbine = MekanismLayouts.kind(ResourceLocation.parse("mekanismgenerators:industrial_turbine"));
        var evaporation = MekanismLayouts.kind(ResourceLocation.parse("mekanism:thermal_evaporation"));
        // Port codes for the edge cell (1, 0, 1) and the +z face cell (0, 1, 1) of a size-3
        // chamber.
        int edge = PneumaticBuilderProvider.code(new BlockPos(1, 0, 1), 3);
        int face = PneumaticBuilderProvider.code(new BlockPos(0, 1, 1), 3);
        // Each entry must throw, among them an oversized AE2 frame, a port on a chamber edge, one
        // face used in both port lists, a face port on a Mekanism layout, and 55 copies of one
        // port.
        for (Runnable bad : List.<Runnable>of(
                () -> Ae2BuilderProvider.create(Ae2BuilderProvider.config(8, 1)),
                () -> Ae2BuilderProvider.create(new BuilderConfiguration(3, 1, 1, 2, 1, 0, false)),
                () -> PneumaticBuilderProvider.create(new BuilderConfiguration(6, 6, 6, 1, 0, 0, true)),
                () -> PneumaticBuilderProvider.create(new BuilderConfiguration(3, 3, 3, 1, 0, 0, true).ports(
                        List.of(edge), List.of(), true)),
                () -> PneumaticBuilderProvider.create(new BuilderConfiguration(3, 3, 3, 1, 1, 0, true).ports(
                        List.of(face), List.of(face), true)),
                () -> PneumaticBuilderProvider.create(new BuilderConfiguration(3, 3, 3, 1, 0, 0, true).ports(
                        List.of(face, PneumaticBuilderProvider.code(new BlockPos(0, 1, -1), 3)), List.of(), true)),
                () -> MekanismLayouts.create(kind, new BuilderConfiguration(2, 5, 3, 1, 1, 0, true)),
                () -> BuilderLayouts.create(kind, kind.defaults().ports(List.of(face), List.of(), true)),
                () -> MekanismLayouts.create(turbine, new BuilderConfiguration(6, 10, 7, 1, 1, 0, true)),
                () -> MekanismLayouts.create(evaporation, new BuilderConfiguration(4, 5, 4, 1, 3, 0, false)),
                () -> new BuilderConfiguration(5, 5, 5, 1, 0, 0, true).ports(Collections.nCopies(55, face), List.of(), true))) {
            // RuntimeException is matched, so any unchecked exception a case throws passes.
            assertThrows(RuntimeException.class, bad::run);
        }
    }

    @Test
    void templateImportsAcceptOnlyPlainSinglePaletteTemplates() throws Exception {
        ResourceLocation resource = ResourceLocation.parse("engineerstoolkit:structure/multiblocks/gate_post.snbt");
        MultiblockDefinition post = BuilderTemplateImports.decode(resource, TagParser.parseTag("{size:[3,2,1],"
                + STONES + ",blocks:[{pos:[0,0,0],state:0},{pos:[2,1,0],state:0}]}"));
        // Imported ids gain an "imported/" prefix on the template's path.
        assertEquals(ResourceLocation.parse("engineerstoolkit:imported/structure/multiblocks/gate_post.snbt"), post.id());
        // The name is the file's base name, with the underscore as a space and only the first
        // letter capitalised.
        assertEquals("Gate post", post.name());
        assertEquals("engineerstoolkit", post.modId());
        // Every cell of the box, centred on x and z, air where the template has nothing.
        assertEquals(6, post.parts().size());
        // Centring on x moves template x 0..2 to -1..1, so (0, 0, 0) becomes (-1, 0, 0) and (2, 1,
        // 0) becomes (1, 1, 0).
        assertEquals(List.of(part(-1, 0, 0, STONE), part(1, 1, 0, STONE)),
                post.parts().stream().filter(p -> !p.state().isAir()).toList());
        // Each is refused: several palettes, entities, sizes over the limits, block nbt, a block
        // outside the size, a duplicate position, a palette index out of range, an unknown block,
        // and block properties.
        for (String bad : List.of(
                "{size:[1,1,1],palettes:[[{Name:\"minecraft:stone\"}]],blocks:[{pos:[0,0,0],state:0}]}",
                "{size:[1,1,1]," + STONES + ",blocks:[{pos:[0,0,0],state:0}],entities:[{nbt:{}}]}",
                "{size:[66,1,1]," + STONES + ",blocks:[{pos:[0,0,0],state:0}]}",
                "{size:[65,64,2]," + STONES + ",blocks:[{pos:[0,0,0],state:0}]}",
                "{size:[1,1,1]," + STONES + ",blocks:[{pos:[0,0,0],state:0,nbt:{}}]}",
                "{size:[1,1,1]," + STONES + ",blocks:[{pos:[1,0,0],state:0}]}",
                "{size:[2,1,1]," + STONES + ",blocks:[{pos:[0,0,0],state:0},{pos:[0,0,0],state:0}]}",
                "{size:[1,1,1]," + STONES + ",blocks:[{pos:[0,0,0],state:1}]}",
                "{size:[1,1,1],palette:[{Name:\"minecraft:nothing\"}],blocks:[{pos:[0,0,0],state:0}]}",
                "{size:[1,1,1],palette:[{Name:\"minecraft:stone\",Properties:{facing:\"up\"}}],blocks:[{pos:[0,0,0],state:0}]}")) {
            assertThrows(IllegalArgumentException.class, () -> BuilderTemplateImports.decode(resource, TagParser.parseTag(bad)), bad);
        }
        // A template of vanilla blocks belongs to its pack's namespace, which must be a loaded mod.
        assertThrows(IllegalArgumentException.class, () -> BuilderTemplateImports.decode(ResourceLocation.parse(
                "nosuchmod:multiblocks/post.nbt"), TagParser.parseTag(
                "{size:[1,1,1]," + STONES + ",blocks:[{pos:[0,0,0],state:0}]}")));
    }
}
