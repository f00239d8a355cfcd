// Stand-in for Mekanism (mekanism.common.lib.transmitter.acceptor.AcceptorCache), written for this project from the calls the mod makes; not the real code.
package mekanism.common.lib.transmitter.acceptor;

import mekanism.common.content.network.transmitter.Transmitter;
import mekanism.common.lib.transmitter.ConnectionType;
import mekanism.common.tile.transmitter.TileEntityTransmitter;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The non-transmitter block entities (machines) next to a transmitter. */
public class AcceptorCache {
    private final Transmitter<?, ?, ?> transmitter;

    public AcceptorCache(Transmitter<?, ?, ?> transmitter) {
        this.transmitter = transmitter;
    }

    /** The machine on that side, or null when there is none or the side is set to NONE. */
    public BlockEntity getConnectedAcceptor(Direction side) {
        TileEntityTransmitter tile = transmitter.getTransmitterTile();
        Level level = tile.getLevel();
        if (level == null || transmitter.getConnectionTypeRaw(side) == ConnectionType.NONE) return null;
        BlockEntity neighbour = level.getBlockEntity(tile.getBlockPos().relative(side));
        return neighbour instanceof TileEntityTransmitter ? null : neighbour;
    }
}
