// Stand-in for Minecraft (net.minecraft.world.entity.player.Inventory), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A player's 41 slots: 0-35 main (0-8 hotbar), 36-39 armour, 40 offhand; plus the selected hotbar slot. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SIZE = 41;

    public final Player player;
    public int selected;
    private final List<ItemStack> slots = new ArrayList<>(Collections.nCopies(SIZE, ItemStack.EMPTY));
    /** The main slots (0-35), backed by the inventory. */
    public final List<ItemStack> items = slots.subList(0, INVENTORY_SIZE);
    public final List<ItemStack> armor = slots.subList(INVENTORY_SIZE, SLOT_OFFHAND);
    public final List<ItemStack> offhand = slots.subList(SLOT_OFFHAND, SIZE);
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int getSelectionSize() {
        return 9;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    @Override public int getContainerSize() {
        return SIZE;
    }

    @Override public boolean isEmpty() {
        return slots.stream().allMatch(ItemStack::isEmpty);
    }

    @Override public ItemStack getItem(int slot) {
        return slot >= 0 && slot < SIZE ? slots.get(slot) : ItemStack.EMPTY;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        slots.set(slot, stack);
    }

    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) {
            slots.set(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        slots.set(slot, ItemStack.EMPTY);
        return stack;
    }

    public void removeItem(ItemStack stack) {
        for (int i = 0; i < SIZE; i++) {
            if (slots.get(i) == stack) {
                slots.set(i, ItemStack.EMPTY);
                return;
            }
        }
    }

    @Override public void setChanged() {
        timesChanged++;
    }

    public int getTimesChanged() {
        return timesChanged;
    }

    @Override public boolean stillValid(Player other) {
        // Only the owning player passes here; Minecraft instead checks that the viewer is close
        // enough to the owner.
        return other == player;
    }

    @Override public void clearContent() {
        Collections.fill(slots, ItemStack.EMPTY);
    }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public int countItem(Item item) {
        int count = 0;
        for (ItemStack stack : slots) {
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    public boolean contains(ItemStack stack) {
        return slots.stream().anyMatch(own -> !own.isEmpty() && ItemStack.isSameItemSameComponents(own, stack));
    }

    /**
     * Moves the stack into the main slots: onto matching stacks first (selected, offhand, then main
     * order), then into empty slots. The stack shrinks by what fit; true when anything fit. In
     * creative mode the whole stack is taken.
     */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        if (slot >= 0) {
            if (!getItem(slot).isEmpty()) {
                return false;
            }
            slots.set(slot, stack.copyAndClear());
            return true;
        }
        List<Integer> order = new ArrayList<>();
        order.add(selected);
        order.add(SLOT_OFFHAND);
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            order.add(i);
        }
        for (int i : order) {
            ItemStack target = slots.get(i);
            if (!stack.isEmpty() && !target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack)) {
                int moved = Math.min(stack.getCount(), Math.max(0, getMaxStackSize(target) - target.getCount()));
                target.grow(moved);
                stack.shrink(moved);
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) {
                break;
            }
            slots.set(free, stack.split(getMaxStackSize(stack)));
        }
        if (player != null && player.isCreative()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    /** Adds the stack, dropping what does not fit at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty() && player != null) {
            player.drop(stack.copyAndClear(), false);
        }
    }
}
