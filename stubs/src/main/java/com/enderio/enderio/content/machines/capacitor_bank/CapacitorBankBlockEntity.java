// Stand-in for Ender IO (com.enderio.enderio.content.machines.capacitor_bank.CapacitorBankBlockEntity), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.machines.capacitor_bank;

import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** A capacitor bank: side IO and redstone control, no inventory; a sneak right-click opens its display. */
public class CapacitorBankBlockEntity extends PoweredMachineBlockEntity {
    private Player displayViewer;

    public CapacitorBankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, null);
    }

    /** The player who last opened the bank's display, or null. */
    public Player getDisplayViewer() {
        return displayViewer;
    }

    /** Ender IO's own click handling (a game-bus listener): a sneak right-click on a bank opens its display. */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().isShiftKeyDown()
                && event.getLevel().getBlockEntity(event.getPos()) instanceof CapacitorBankBlockEntity bank) {
            bank.displayViewer = event.getEntity();
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }
}
