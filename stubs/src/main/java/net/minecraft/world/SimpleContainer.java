// Stand-in for Minecraft (net.minecraft.world.SimpleContainer), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A container backed by a plain list of stacks. */
public class SimpleContainer implements Container {
    private final List<ItemStack> items;
    private int changes;

    public SimpleContainer(int size) {
        items = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            items.add(ItemStack.EMPTY);
        }
    }

    public SimpleContainer(ItemStack... stacks) {
        items = new ArrayList<>(List.of(stacks));
    }

    @Override public int getContainerSize() {
        return items.size();
    }

    @Override public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = getItem(slot).split(amount);
        if (!taken.isEmpty()) {
            setChanged();
        }
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack old = getItem(slot);
        if (slot >= 0 && slot < items.size()) {
            items.set(slot, ItemStack.EMPTY);
        }
        return old;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override public void setChanged() {
        changes++;
    }

    /** How often setChanged ran; lets a caller see that the container was touched. */
    public int changeCount() {
        return changes;
    }

    @Override public boolean stillValid(Player player) {
        return true;
    }

    @Override public void clearContent() {
        items.replaceAll(stack -> ItemStack.EMPTY);
        setChanged();
    }

    public List<ItemStack> getItems() {
        return items;
    }
}
