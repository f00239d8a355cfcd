/*
 * Redirects a sneaking right-click with the configuration gadget on an EnderIO capacitor bank to
 * the gadget's onItemUseFirst, uses its result as the event result, and cancels the event so the
 * bank's normal click handling does not run.
 */
package com.torvanor.engineerstoolkit.compat.enderio;

import com.enderio.enderio.content.machines.capacitor_bank.CapacitorBankBlockEntity;
import com.torvanor.engineerstoolkit.ConfigurationGadgetItem;

import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class EnderIOGadgetInteraction {
    private EnderIOGadgetInteraction() {}

    public static void beforeBankDisplayClick(PlayerInteractEvent.RightClickBlock event) {
        // Any other click returns without touching the event.
        if (!event.getEntity().isShiftKeyDown() || !(event.getItemStack().getItem() instanceof ConfigurationGadgetItem gadget)
                || !(event.getLevel().getBlockEntity(event.getPos()) instanceof CapacitorBankBlockEntity))
            return;
        UseOnContext context = new UseOnContext(event.getEntity(), event.getHand(), event.getHitVec());
        event.setCancellationResult(gadget.onItemUseFirst(event.getItemStack(), context));
        event.setCanceled(true);
    }
}
