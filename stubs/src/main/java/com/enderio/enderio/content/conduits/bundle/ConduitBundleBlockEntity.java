// Stand-in for Ender IO (com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.conduits.bundle;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.connection.ConnectionStatus;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A block of conduits. Each conduit has, per side, a connection status, a connection config and a
 * two-slot filter inventory (slot 0 insert filter, slot 1 extract filter).
 */
public class ConduitBundleBlockEntity extends BlockEntity {
    private final Map<Holder<Conduit<?, ?>>, Map<Direction, Connection>> conduits = new LinkedHashMap<>();
    private final ConduitShape shape = new ConduitShape();
    private boolean nodesDirty;

    public ConduitBundleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** One conduit's state on one side. */
    private final class Connection {
        ConnectionConfig config;
        ConnectionStatus status;
        final ItemStackHandler filters = new ItemStackHandler(2) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                return id != null && id.getNamespace().equals("enderio") && id.getPath().endsWith("_filter");
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }

            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };

        Connection(ConnectionConfig config, ConnectionStatus status) {
            this.config = config;
            this.status = status;
        }
    }

    public boolean isEmpty() {
        return conduits.isEmpty();
    }

    public List<Holder<Conduit<?, ?>>> getConduits() {
        return List.copyOf(conduits.keySet());
    }

    /**
     * Adds a conduit (replacing one of the same type, whose connections it keeps). New sides
     * connect to the same conduit type in a neighbouring bundle and to any other block entity.
     */
    public void addConduit(Holder<Conduit<?, ?>> conduit) {
        Holder<Conduit<?, ?>> sameType = getCompatibleConduit(conduit);
        if (sameType != null) {
            Map<Direction, Connection> kept = conduits.remove(sameType);
            conduits.put(conduit, kept);
        } else {
            Map<Direction, Connection> sides = new EnumMap<>(Direction.class);
            for (Direction side : Direction.values()) {
                sides.put(side, new Connection(conduit.value().type().connectionConfigType().getDefault(), neighbourStatus(conduit, side)));
            }
            conduits.put(conduit, sides);
        }
        markNodesDirty();
        updateShape();
        setChanged();
    }

    private ConnectionStatus neighbourStatus(Holder<Conduit<?, ?>> conduit, Direction side) {
        if (getLevel() == null) return ConnectionStatus.DISCONNECTED;
        BlockEntity neighbour = getLevel().getBlockEntity(getBlockPos().relative(side));
        if (neighbour instanceof ConduitBundleBlockEntity other) {
            Holder<Conduit<?, ?>> match = other.getCompatibleConduit(conduit);
            if (match == null) return ConnectionStatus.DISCONNECTED;
            other.setConnectionStatus(match, side.getOpposite(), ConnectionStatus.CONNECTED_CONDUIT);
            other.updateShape();
            return ConnectionStatus.CONNECTED_CONDUIT;
        }
        return neighbour != null ? ConnectionStatus.CONNECTED_BLOCK : ConnectionStatus.DISCONNECTED;
    }

    private Connection connection(Holder<Conduit<?, ?>> conduit, Direction side) {
        Map<Direction, Connection> sides = conduits.get(conduit);
        if (sides == null) throw new IllegalArgumentException("Conduit not in this bundle: " + conduit);
        return sides.get(side);
    }

    /** Only end connections (to a block) have settings to show. */
    public boolean canOpenScreen(Holder<Conduit<?, ?>> conduit, Direction side) {
        return conduits.containsKey(conduit) && connection(conduit, side).status == ConnectionStatus.CONNECTED_BLOCK;
    }

    public ConduitShape getShape() {
        return shape;
    }

    public ConnectionConfig getConnectionConfig(Holder<Conduit<?, ?>> conduit, Direction side) {
        return connection(conduit, side).config;
    }

    /** Takes configs of the conduit's own config type only. */
    public void setConnectionConfig(Holder<Conduit<?, ?>> conduit, Direction side, ConnectionConfig config) {
        if (config.type() != conduit.value().type().connectionConfigType()) {
            throw new IllegalArgumentException("Config " + config + " does not fit " + conduit);
        }
        connection(conduit, side).config = config;
        setChanged();
    }

    public ConnectionStatus getConnectionStatus(Holder<Conduit<?, ?>> conduit, Direction side) {
        return connection(conduit, side).status;
    }

    public void setConnectionStatus(Holder<Conduit<?, ?>> conduit, Direction side, ConnectionStatus status) {
        connection(conduit, side).status = status;
        setChanged();
    }

    /** The filter slots of that connection, or null when the conduit is not in this bundle. */
    public IItemHandlerModifiable getConnectionInventory(Holder<Conduit<?, ?>> conduit, Direction side) {
        return conduits.containsKey(conduit) ? connection(conduit, side).filters : null;
    }

    /** The conduit in this bundle that is the given one or of the same type (another tier), else null. */
    public Holder<Conduit<?, ?>> getCompatibleConduit(Holder<Conduit<?, ?>> conduit) {
        if (conduits.containsKey(conduit)) return conduit;
        for (Holder<Conduit<?, ?>> present : conduits.keySet()) {
            if (present.value().type() == conduit.value().type()) return present;
        }
        return null;
    }

    /** The conduit networks through this bundle must be rebuilt. */
    public void markNodesDirty() {
        nodesDirty = true;
    }

    public boolean areNodesDirty() {
        return nodesDirty;
    }

    public void updateShape() {
        shape.update(this);
    }

    /** The model is client rendering, which the stand-ins do not do. */
    public void updateModel() {
    }

    /** Sends the bundle to the clients watching it. */
    public void sync() {
        if (getLevel() != null) {
            getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
