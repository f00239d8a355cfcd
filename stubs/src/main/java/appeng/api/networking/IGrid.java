// Stand-in for Applied Energistics 2 (appeng.api.networking.IGrid), written for this project from the calls the mod makes; not the real code.
package appeng.api.networking;

import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;

import java.util.Set;

/** An ME network: its nodes, its shared storage and its energy. */
public interface IGrid {
    /** The owners of this grid's nodes that are instances of the given class. */
    <T> Set<T> getMachines(Class<T> machineClass);

    Iterable<IGridNode> getNodes();

    IEnergyService getEnergyService();

    IStorageService getStorageService();
}
