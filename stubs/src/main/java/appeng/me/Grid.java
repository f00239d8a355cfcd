// Stand-in for Applied Energistics 2 (appeng.me.Grid), written for this project from the calls the mod makes; not the real code.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.me.service.EnergyService;
import appeng.me.service.StorageService;

import java.util.LinkedHashSet;
import java.util.Set;

/** A grid is the set of nodes joined to it (see GridNode.setGrid), with one storage and one energy store. */
public final class Grid implements IGrid {
    private final Set<IGridNode> nodes = new LinkedHashSet<>();
    private final EnergyService energy = new EnergyService();
    private final StorageService storage = new StorageService();

    @Override
    public <T> Set<T> getMachines(Class<T> machineClass) {
        Set<T> result = new LinkedHashSet<>();
        for (IGridNode node : nodes) {
            if (machineClass.isInstance(node.getOwner())) {
                result.add(machineClass.cast(node.getOwner()));
            }
        }
        return result;
    }

    @Override
    public Set<IGridNode> getNodes() {
        return nodes;
    }

    @Override
    public EnergyService getEnergyService() {
        return energy;
    }

    @Override
    public StorageService getStorageService() {
        return storage;
    }

    void add(IGridNode node) {
        nodes.add(node);
    }

    void remove(IGridNode node) {
        nodes.remove(node);
    }
}
