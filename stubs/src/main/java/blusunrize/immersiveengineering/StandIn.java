// Stand-in for Immersive Engineering (StandIn), written for this project from the calls the mod makes; not the real code.
package blusunrize.immersiveengineering;

import blusunrize.immersiveengineering.api.multiblocks.MultiblockHandler;
import blusunrize.immersiveengineering.api.multiblocks.TemplateMultiblock;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Registers the Immersive Engineering blocks (with their items) the mod names, and the template
 * multiblocks multiblocks/<name> (trigger at the template origin; their templates come from the
 * data packs as structure/multiblocks/<name>.nbt).
 */
public final class StandIn {
    private static final List<String> BLOCKS = List.of("cokebrick", "blastbrick", "alloybrick", "storage_steel", "sheetmetal_iron",
        "blastbrick_reinforced", "heavy_engineering", "light_engineering", "generator", "alu_fence", "resonanz_engineering",
        "steel_catwalk", "fluid_pipe", "conveyor_basic", "wooden_barrel", "capacitor_hv");
    private static final List<String> MULTIBLOCKS = List.of("coke_oven", "blast_furnace", "alloy_smelter", "bucket_wheel",
        "sheetmetal_tank", "silo", "arcfurnace", "improved_blast_furnace", "crusher", "metal_press", "assembler", "diesel_generator",
        "fermenter", "mixer", "refinery", "squeezer", "auto_workbench", "bottling_machine", "excavator", "lightning_rod",
        "radio_tower", "chunk_loader", "shelf", "sawmill");
    private static boolean registered;

    private StandIn() {
    }

    /** A fluid pump; its upper half is the multiblock slave. */
    public static final class FluidPumpBlock extends Block {
        public static final BooleanProperty MULTIBLOCKSLAVE = BooleanProperty.create("multiblockslave");

        public FluidPumpBlock(Properties properties) {
            super(properties);
            registerDefaultState(defaultBlockState().setValue(MULTIBLOCKSLAVE, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(MULTIBLOCKSLAVE);
        }
    }

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        // Each of these is a plain block with default properties and no block entity, so it does
        // nothing, unlike the Immersive Engineering blocks of the same names.
        for (String name : BLOCKS) block(name, new Block(BlockBehaviour.Properties.of()));
        // This pump has only the slave flag and no block entity, so it pumps nothing, unlike
        // Immersive Engineering's fluid pump.
        block("fluid_pump", new FluidPumpBlock(BlockBehaviour.Properties.of()));
        for (String name : MULTIBLOCKS) {
            // These multiblocks only check the blocks and record the trigger; Immersive
            // Engineering's own multiblocks each set their own trigger offset and turn the blocks
            // into a formed machine.
            MultiblockHandler.registerMultiblock(new TemplateMultiblock(id("multiblocks/" + name), BlockPos.ZERO));
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("immersiveengineering", path);
    }

    private static void block(String name, Block block) {
        BuiltInRegistries.BLOCK.register(id(name), block);
        BuiltInRegistries.ITEM.register(id(name), new BlockItem(block, new Item.Properties()));
    }
}
