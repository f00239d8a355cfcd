// Stand-in for Applied Energistics 2 (appeng.api.networking.IGridNode), written for this project from the calls the mod makes; not the real code.
package appeng.api.networking;

/** One device's place in a grid. */
public interface IGridNode {
    /** The grid this node is part of, or null. */
    IGrid getGrid();

    /** True when the node is in a grid and switched on. */
    boolean isActive();

    Object getOwner();
}
