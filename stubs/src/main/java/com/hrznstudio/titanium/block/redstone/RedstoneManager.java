// Stand-in for Titanium (com.hrznstudio.titanium.block.redstone.RedstoneManager), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.block.redstone;

/** Holds a machine's redstone action. */
public class RedstoneManager<T extends Enum<T>> {
    private T action;

    public RedstoneManager(T action) {
        this.action = action;
    }

    public T getAction() {
        return action;
    }

    public void setAction(T action) {
        this.action = action;
    }
}
