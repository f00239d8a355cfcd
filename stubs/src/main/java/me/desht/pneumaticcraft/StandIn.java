// Stand-in for PneumaticCraft (StandIn), written for this project from the calls the mod makes; not the real code.
package me.desht.pneumaticcraft;

import me.desht.pneumaticcraft.common.block.entity.processing.PressureChamberValveBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Registers the pressure chamber blocks (with their items): wall, glass, valve (with its block
 * entity type) and interface; the valve and the interface face a direction.
 */
public final class StandIn {
    private static final ResourceLocation VALVE = id("pressure_chamber_valve");
    private static boolean registered;

    private StandIn() {
    }

    /** A chamber port block that faces a direction. */
    public static class PortBlock extends Block {
        public PortBlock(Properties properties) {
            super(properties);
            registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.FACING);
        }
    }

    /** The valve, whose block entity tracks the chamber it belongs to. */
    public static final class ValveBlock extends PortBlock implements EntityBlock {
        public ValveBlock(Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new PressureChamberValveBlockEntity(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(VALVE), pos, state);
        }
    }

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        block("pressure_chamber_wall", new Block(BlockBehaviour.Properties.of()));
        block("pressure_chamber_glass", new Block(BlockBehaviour.Properties.of().noOcclusion()));
        block("pressure_chamber_interface", new PortBlock(BlockBehaviour.Properties.of()));
        BuiltInRegistries.registerEntityBlock(VALVE, new ValveBlock(BlockBehaviour.Properties.of()), true);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("pneumaticcraft", path);
    }

    private static void block(String name, Block block) {
        BuiltInRegistries.BLOCK.register(id(name), block);
        BuiltInRegistries.ITEM.register(id(name), new BlockItem(block, new Item.Properties()));
    }
}
