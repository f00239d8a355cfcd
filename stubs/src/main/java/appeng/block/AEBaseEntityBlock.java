// Stand-in for Applied Energistics 2 (appeng.block.AEBaseEntityBlock), written for this project from the calls the mod makes; not the real code.
package appeng.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A block whose block entity is made by the (lazily looked-up) block entity type. */
public class AEBaseEntityBlock extends Block implements EntityBlock {
    private final Supplier<BlockEntityType<?>> type;

    public AEBaseEntityBlock(BlockBehaviour.Properties properties, Supplier<BlockEntityType<?>> type) {
        super(properties);
        this.type = type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }
}
