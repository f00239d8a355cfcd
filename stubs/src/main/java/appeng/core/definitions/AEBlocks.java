// Stand-in for Applied Energistics 2 (appeng.core.definitions.AEBlocks), written for this project from the calls the mod makes; not the real code.
package appeng.core.definitions;

import appeng.block.AEBaseEntityBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The AE2 blocks the stand-in has. */
public final class AEBlocks {
    private AEBlocks() {}

    public static final List<BlockDefinition<?>> ALL = new ArrayList<>();

    /**
     * A plain Block with no block entity, unlike AE2's controller, which has its own block class
     * and block entity.
     */
    public static final BlockDefinition<Block> CONTROLLER =
            block("controller", new Block(BlockBehaviour.Properties.of()));
    public static final BlockDefinition<AEBaseEntityBlock> WIRELESS_ACCESS_POINT =
            entityBlock("wireless_access_point", () -> AEBlockEntities.WIRELESS_ACCESS_POINT);
    public static final BlockDefinition<AEBaseEntityBlock> PATTERN_PROVIDER =
            entityBlock("pattern_provider", () -> AEBlockEntities.PATTERN_PROVIDER);
    public static final BlockDefinition<AEBaseEntityBlock> INTERFACE =
            entityBlock("interface", () -> AEBlockEntities.INTERFACE);
    public static final BlockDefinition<AEBaseEntityBlock> CABLE_BUS =
            entityBlock("cable_bus", () -> AEBlockEntities.CABLE_BUS);

    /**
     * Every entity block here is the same generic class with default properties, whereas AE2 gives
     * each of these blocks its own class.
     */
    private static BlockDefinition<AEBaseEntityBlock> entityBlock(String path, Supplier<BlockEntityType<?>> type) {
        return block(path, new AEBaseEntityBlock(BlockBehaviour.Properties.of(), type));
    }

    private static <T extends Block> BlockDefinition<T> block(String path, T block) {
        BlockDefinition<T> definition = new BlockDefinition<>(ResourceLocation.fromNamespaceAndPath("ae2", path), block);
        ALL.add(definition);
        return definition;
    }
}
