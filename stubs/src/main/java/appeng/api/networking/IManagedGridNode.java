// Stand-in for Applied Energistics 2 (appeng.api.networking.IManagedGridNode), written for this project from the calls the mod makes; not the real code.
package appeng.api.networking;

/** The grid node a device owns. */
public interface IManagedGridNode {
    IGridNode getNode();

    /** The grid of the node, or null while it is in none. */
    default IGrid getGrid() {
        return getNode().getGrid();
    }

    default boolean isActive() {
        return getNode().isActive();
    }
}
