// Stand-in for Sophisticated Storage (ChestBlockEntity), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedstorage.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/** A storage chest; of a double chest, the left half is the main one that holds the contents. */
public class ChestBlockEntity extends WoodStorageBlockEntity {
    public ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public BlockPos getMainPos() {
        BlockState state = getBlockState();
        return state.getValue(ChestBlock.TYPE) == ChestType.RIGHT
            ? getBlockPos().relative(ChestBlock.getConnectedDirection(state)) : getBlockPos();
    }

    /** The main half's block entity, or null when it is missing. */
    public ChestBlockEntity getMainChestBlockEntity() {
        if (getMainPos().equals(getBlockPos())) return this;
        return getLevel() != null && getLevel().getBlockEntity(getMainPos()) instanceof ChestBlockEntity main ? main : null;
    }
}
