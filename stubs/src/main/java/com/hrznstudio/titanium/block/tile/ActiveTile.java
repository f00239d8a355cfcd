// Stand-in for Titanium (com.hrznstudio.titanium.block.tile.ActiveTile), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.block.tile;

import com.hrznstudio.titanium.api.filter.IFilter;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.component.filter.MultiFilterComponent;
import com.hrznstudio.titanium.component.fluid.FluidTankComponent;
import com.hrznstudio.titanium.component.fluid.MultiTankComponent;
import com.hrznstudio.titanium.component.inventory.InventoryComponent;
import com.hrznstudio.titanium.component.inventory.MultiInventoryComponent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity holding inventories, tanks and filters; each group exists once something is added. */
public class ActiveTile<T extends ActiveTile<T>> extends BasicTile<T> {
    private MultiInventoryComponent<T> multiInventoryComponent;
    private MultiTankComponent<T> multiTankComponent;
    private MultiFilterComponent multiFilterComponent;

    public ActiveTile(BasicTileBlock<T> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state);
    }

    /**
     * Titanium gives each added inventory, and in addTank each added tank, this tile as its
     * component harness before adding it. This stub adds them without setting any harness.
     */
    public void addInventory(InventoryComponent<T> inventory) {
        if (multiInventoryComponent == null) {
            multiInventoryComponent = new MultiInventoryComponent<>();
        }
        multiInventoryComponent.add(inventory);
    }

    public void addTank(FluidTankComponent<T> tank) {
        if (multiTankComponent == null) {
            multiTankComponent = new MultiTankComponent<>();
        }
        multiTankComponent.add(tank);
    }

    public void addFilter(IFilter<?> filter) {
        if (multiFilterComponent == null) {
            multiFilterComponent = new MultiFilterComponent();
        }
        multiFilterComponent.add(filter);
    }

    public MultiInventoryComponent<T> getMultiInventoryComponent() {
        return multiInventoryComponent;
    }

    public MultiTankComponent<T> getMultiTankComponent() {
        return multiTankComponent;
    }

    public MultiFilterComponent getMultiFilterComponent() {
        return multiFilterComponent;
    }
}
