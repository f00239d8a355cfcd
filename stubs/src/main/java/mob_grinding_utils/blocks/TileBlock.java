// Stand-in for Mob Grinding Utils (its block entity blocks), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block whose block entity is made by the factory it was given. */
public class TileBlock extends Block implements EntityBlock {
    private final BlockEntityType.BlockEntitySupplier<?> factory;

    public TileBlock(Properties properties, BlockEntityType.BlockEntitySupplier<?> factory) {
        super(properties);
        this.factory = factory;
    }

    public BlockEntityType.BlockEntitySupplier<?> getFactory() {
        return factory;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }
}
