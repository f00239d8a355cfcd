// Stand-in for Applied Energistics 2 (appeng.me.GridNode), written for this project from the calls the mod makes; not the real code.
package appeng.me;

import appeng.api.networking.IGridNode;

/** A node belongs to at most one grid and can be switched off (as if unpowered or without a channel). */
public final class GridNode implements IGridNode {
    private final Object owner;
    private Grid grid;
    private boolean active = true;

    public GridNode(Object owner) {
        this.owner = owner;
    }

    @Override
    public Grid getGrid() {
        return grid;
    }

    /** Moves the node into the given grid (null: into none). */
    public void setGrid(Grid grid) {
        if (this.grid != null) {
            this.grid.remove(this);
        }
        this.grid = grid;
        if (grid != null) {
            grid.add(this);
        }
    }

    @Override
    public boolean isActive() {
        return grid != null && active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public Object getOwner() {
        return owner;
    }
}
