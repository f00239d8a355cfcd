// Stand-in for Applied Energistics 2 (appeng.core.definitions.AEBlockEntities), written for this project from the calls the mod makes; not the real code.
package appeng.core.definitions;

import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.blockentity.misc.InterfaceBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The block entity types of the stand-in's AE2 blocks, by their path in the "ae2" namespace. */
public final class AEBlockEntities {
    private AEBlockEntities() {}

    public static final Map<String, BlockEntityType<?>> ALL = new LinkedHashMap<>();

    public static final BlockEntityType<WirelessAccessPointBlockEntity> WIRELESS_ACCESS_POINT =
            type("wireless_access_point", WirelessAccessPointBlockEntity::new, AEBlocks.WIRELESS_ACCESS_POINT);
    public static final BlockEntityType<PatternProviderBlockEntity> PATTERN_PROVIDER =
            type("pattern_provider", PatternProviderBlockEntity::new, AEBlocks.PATTERN_PROVIDER);
    public static final BlockEntityType<InterfaceBlockEntity> INTERFACE =
            type("interface", InterfaceBlockEntity::new, AEBlocks.INTERFACE);
    public static final BlockEntityType<CableBusBlockEntity> CABLE_BUS =
            type("cable_bus", CableBusBlockEntity::new, AEBlocks.CABLE_BUS);

    /** Makes a block entity from the type being built, as the block entity constructors want it. */
    public interface Factory<T extends BlockEntity> {
        T create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }

    /** A block entity type for the block whose factory receives the type itself. */
    public static <T extends BlockEntity> BlockEntityType<T> create(Factory<T> factory, Block block) {
        List<BlockEntityType<T>> self = new ArrayList<>(1);
        BlockEntityType<T> type = new BlockEntityType<>((pos, state) -> factory.create(self.getFirst(), pos, state),
                Set.of(block), null);
        self.add(type);
        return type;
    }

    private static <T extends BlockEntity> BlockEntityType<T> type(String path, Factory<T> factory,
            BlockDefinition<?> block) {
        BlockEntityType<T> type = create(factory, block.block());
        ALL.put(path, type);
        return type;
    }
}
