// Stand-in for NeoForge (RenderTooltipEvent), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/** Tooltip drawing steps for an item (or for no item: ItemStack.EMPTY). */
public abstract class RenderTooltipEvent extends Event {
    private final ItemStack itemStack;

    protected RenderTooltipEvent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /** Posted when a tooltip's lines are gathered before it is drawn. */
    public static class GatherComponents extends RenderTooltipEvent {
        public GatherComponents(ItemStack itemStack) {
            super(itemStack);
        }
    }
}
