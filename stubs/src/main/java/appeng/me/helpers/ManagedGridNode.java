// Stand-in for Applied Energistics 2 (appeng.me.helpers.ManagedGridNode), written for this project from the calls the mod makes; not the real code.
package appeng.me.helpers;

import appeng.api.networking.IManagedGridNode;
import appeng.me.GridNode;

/** The node a networked device owns. */
public final class ManagedGridNode implements IManagedGridNode {
    private final GridNode node;

    public ManagedGridNode(Object owner) {
        this.node = new GridNode(owner);
    }

    @Override
    public GridNode getNode() {
        return node;
    }
}
