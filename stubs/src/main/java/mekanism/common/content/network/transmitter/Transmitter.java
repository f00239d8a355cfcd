// Stand-in for Mekanism (mekanism.common.content.network.transmitter.Transmitter), written for this project from the calls the mod makes; not the real code.
package mekanism.common.content.network.transmitter;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import mekanism.common.lib.transmitter.ConnectionType;
import mekanism.common.lib.transmitter.acceptor.AcceptorCache;
import mekanism.common.tile.transmitter.TileEntityTransmitter;
import mekanism.common.upgrade.transmitter.TransmitterUpgradeData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The transmitter part of a transmitter tile: a connection type per side, the redstone flag and the
 * network it belongs to. Connections are to neighbouring transmitters of the same family and to
 * other block entities (acceptors) on sides whose type is not NONE.
 */
public class Transmitter<ACCEPTOR, NETWORK, TRANSMITTER extends Transmitter<ACCEPTOR, NETWORK, TRANSMITTER>> {
    private final TileEntityTransmitter tile;
    private final ConnectionType[] connectionTypes = new ConnectionType[6];
    private final Set<Direction> connections = EnumSet.noneOf(Direction.class);
    private final AcceptorCache acceptorCache = new AcceptorCache(this);
    protected boolean redstoneReactive;
    private NETWORK network;

    public Transmitter(TileEntityTransmitter tile) {
        this.tile = tile;
        Arrays.fill(connectionTypes, ConnectionType.NORMAL);
    }

    public TileEntityTransmitter getTransmitterTile() {
        return tile;
    }

    public ConnectionType getConnectionTypeRaw(Direction side) {
        return connectionTypes[side.ordinal()];
    }

    public void setConnectionTypeRaw(Direction side, ConnectionType type) {
        connectionTypes[side.ordinal()] = type;
    }

    /** The redstone flag and every side's connection type, as the upgradeable transmitters hand them on. */
    protected TransmitterUpgradeData connectionUpgradeData() {
        return new TransmitterUpgradeData(redstoneReactive, connectionTypes);
    }

    /** A side's mode changed: its connection is worked out again. */
    public void onModeChange(Direction side) {
        updateConnection(side);
    }

    public boolean handlesRedstone() {
        return true;
    }

    public boolean isRedstoneReactive() {
        return redstoneReactive;
    }

    /** Toggles redstone sensitivity on transmitters that handle redstone. */
    public InteractionResult onRightClick(Player player, Direction side) {
        if (!handlesRedstone()) return InteractionResult.PASS;
        redstoneReactive = !redstoneReactive;
        refreshConnections();
        notifyTileChange();
        return InteractionResult.SUCCESS;
    }

    /** Works out every side's connection from the neighbours and the side modes. */
    public void refreshConnections() {
        for (Direction side : Direction.values()) updateConnection(side);
    }

    private void updateConnection(Direction side) {
        if (canConnect(side)) connections.add(side);
        else connections.remove(side);
    }

    private boolean canConnect(Direction side) {
        Level level = tile.getLevel();
        if (level == null || getConnectionTypeRaw(side) == ConnectionType.NONE) return false;
        BlockEntity neighbour = level.getBlockEntity(tile.getBlockPos().relative(side));
        if (neighbour instanceof TileEntityTransmitter other) {
            return other.getTransmitterType() == tile.getTransmitterType()
                    && other.getTransmitter().getConnectionTypeRaw(side.getOpposite()) != ConnectionType.NONE;
        }
        return neighbour != null;
    }

    /** True when the last refresh found a connection on that side. */
    public boolean isConnected(Direction side) {
        return connections.contains(side);
    }

    /** Tells the neighbours and the level that this transmitter changed. */
    public void notifyTileChange() {
        Level level = tile.getLevel();
        tile.setChanged();
        if (level != null) {
            BlockPos pos = tile.getBlockPos();
            level.updateNeighborsAt(pos, tile.getBlockState().getBlock());
        }
    }

    public AcceptorCache getAcceptorCache() {
        return acceptorCache;
    }

    public boolean hasTransmitterNetwork() {
        return network != null;
    }

    public NETWORK getTransmitterNetwork() {
        return network;
    }

    public void setTransmitterNetwork(NETWORK network) {
        this.network = network;
    }
}
