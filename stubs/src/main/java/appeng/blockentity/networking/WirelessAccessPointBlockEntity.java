// Stand-in for Applied Energistics 2 (appeng.blockentity.networking.WirelessAccessPointBlockEntity), written for this project from the calls the mod makes; not the real code.
package appeng.blockentity.networking;

import appeng.api.features.GridLinkables;
import appeng.api.features.IGridLinkableHandler;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.util.DimensionalBlockPos;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.util.inv.AppEngInternalInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gives wireless access to its grid within a range (a plain field, 16 blocks to start). Slot 0 of
 * its inventory holds a booster card; link/unlink connect items to this access point's grid
 * through their GridLinkables handler.
 */
public class WirelessAccessPointBlockEntity extends AENetworkedBlockEntity implements IWirelessAccessPoint {
    private final AppEngInternalInventory inventory = new AppEngInternalInventory(slot -> saveChanges(), 1);
    private double range = 16;

    public WirelessAccessPointBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public InternalInventory getInternalInventory() {
        return inventory;
    }

    /** The node when it is active, else null. */
    public IGridNode getActionableNode() {
        return getMainNode().isActive() ? getMainNode().getNode() : null;
    }

    @Override
    public IGrid getGrid() {
        return getMainNode().getGrid();
    }

    @Override
    public boolean isActive() {
        return getMainNode().isActive();
    }

    @Override
    public DimensionalBlockPos getLocation() {
        return new DimensionalBlockPos(getLevel(), getBlockPos());
    }

    @Override
    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        this.range = range;
    }

    /** Links the stack to this access point through its item's handler; false when it cannot be linked. */
    public boolean link(ItemStack stack) {
        IGridLinkableHandler handler = GridLinkables.get(stack.getItem());
        if (handler == null || !handler.canLink(stack) || getLevel() == null) {
            return false;
        }
        handler.link(stack, GlobalPos.of(getLevel().dimension(), getBlockPos()));
        return true;
    }

    /** Removes the link through the item's handler; false when the item is not linkable. */
    public boolean unlink(ItemStack stack) {
        IGridLinkableHandler handler = GridLinkables.get(stack.getItem());
        if (handler == null || !handler.canLink(stack)) {
            return false;
        }
        handler.unlink(stack);
        return true;
    }
}
