// Stand-in for Applied Energistics 2 (appeng.helpers.externalstorage.GenericStackInv), written for this project from the calls the mod makes; not the real code.
package appeng.helpers.externalstorage;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** Slots of key-and-amount stacks (null: empty), e.g. a device's filter or stocking configuration. */
public class GenericStackInv {
    private final GenericStack[] stacks;
    private final Runnable listener;
    private Predicate<AEKey> filter = key -> true;
    private long capacity = Long.MAX_VALUE;

    public GenericStackInv(Runnable listener, int size) {
        this.listener = listener;
        this.stacks = new GenericStack[size];
    }

    /** Which keys the slots accept. */
    public void setFilter(Predicate<AEKey> filter) {
        this.filter = filter;
    }

    /** The largest amount a slot holds. */
    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public int size() {
        return stacks.length;
    }

    public GenericStack getStack(int slot) {
        return stacks[slot];
    }

    public void setStack(int slot, GenericStack stack) {
        stacks[slot] = stack;
        listener.run();
    }

    public boolean isAllowedIn(int slot, AEKey key) {
        return slot >= 0 && slot < stacks.length && key != null && filter.test(key);
    }

    public long getMaxAmount(AEKey key) {
        return capacity;
    }

    /** One entry per slot, null for empty slots. */
    public List<GenericStack> toList() {
        return new ArrayList<>(Arrays.asList(stacks));
    }

    /** Slot i takes entry i of the list (null, or past the end: empty). */
    public void readFromList(List<GenericStack> list) {
        for (int slot = 0; slot < stacks.length; slot++) {
            stacks[slot] = slot < list.size() ? list.get(slot) : null;
        }
        listener.run();
    }
}
