// Stand-in for Functional Storage (DrawerType), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage;

/** A drawer layout: how many slots, and how many stacks (or buckets) each slot holds unupgraded. */
public enum DrawerType {
    X_1(1, 32), X_2(2, 16), X_4(4, 8);

    private final int slots;
    private final int stacksPerSlot;

    DrawerType(int slots, int stacksPerSlot) {
        this.slots = slots;
        this.stacksPerSlot = stacksPerSlot;
    }

    public int getSlots() {
        return slots;
    }

    public int getStacksPerSlot() {
        return stacksPerSlot;
    }
}
