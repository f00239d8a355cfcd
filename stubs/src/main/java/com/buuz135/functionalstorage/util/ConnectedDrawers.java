// Stand-in for Functional Storage (ConnectedDrawers), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.util;

import com.buuz135.functionalstorage.block.tile.ControllableDrawerTile;
import com.buuz135.functionalstorage.block.tile.StorageControllerTile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;

/** A controller's linked drawer positions (as longs) and the drawers found there. */
public class ConnectedDrawers {
    private final StorageControllerTile<?> controller;
    private final List<Long> connectedDrawers = new ArrayList<>();
    private final List<ControllableDrawerTile<?>> drawers = new ArrayList<>();

    public ConnectedDrawers(StorageControllerTile<?> controller) {
        this.controller = controller;
    }

    public List<Long> getConnectedDrawers() {
        return connectedDrawers;
    }

    public List<ControllableDrawerTile<?>> getDrawers() {
        return drawers;
    }

    /** Looks up the drawer at every linked position; positions without one are dropped. */
    public void rebuild() {
        drawers.clear();
        if (controller.getLevel() == null) return;
        connectedDrawers.removeIf(pos -> !(controller.getLevel().getBlockEntity(BlockPos.of(pos)) instanceof ControllableDrawerTile<?>));
        for (long pos : connectedDrawers) drawers.add((ControllableDrawerTile<?>) controller.getLevel().getBlockEntity(BlockPos.of(pos)));
    }
}
