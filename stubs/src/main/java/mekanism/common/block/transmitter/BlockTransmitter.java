// Stand-in for Mekanism (mekanism.common.block.transmitter.BlockTransmitter), written for this project from the calls the mod makes; not the real code.
package mekanism.common.block.transmitter;

import java.util.function.Function;

import mekanism.common.block.states.TransmitterType;
import mekanism.common.content.network.transmitter.Transmitter;
import mekanism.common.tile.transmitter.TileEntityTransmitter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A transmitter block: its family and how its tile makes the transmitter. */
public class BlockTransmitter extends Block implements EntityBlock {
    private final TransmitterType transmitterType;
    private final Function<TileEntityTransmitter, Transmitter<?, ?, ?>> transmitterFactory;
    private BlockEntityType<?> tileType;

    public BlockTransmitter(Properties properties, TransmitterType transmitterType,
            Function<TileEntityTransmitter, Transmitter<?, ?, ?>> transmitterFactory) {
        super(properties);
        this.transmitterType = transmitterType;
        this.transmitterFactory = transmitterFactory;
    }

    /** Sets the block entity type this block's tiles are made with (the type names this block). */
    public void setTileType(BlockEntityType<?> tileType) {
        this.tileType = tileType;
    }

    public TransmitterType getTransmitterType() {
        return transmitterType;
    }

    public Transmitter<?, ?, ?> createTransmitter(TileEntityTransmitter tile) {
        return transmitterFactory.apply(tile);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TileEntityTransmitter(tileType, pos, state);
    }
}
