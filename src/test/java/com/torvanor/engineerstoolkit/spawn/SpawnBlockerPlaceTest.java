/*
 * Places the spawn blocker item as a survival player and checks four things: the item is used up,
 * only the placer may edit, the POWERED property follows a redstone signal beside the block, and
 * the pick-block stack carries custom data. Placing that stack again gives a blocker with the same
 * settings and the same owner.
 */
package com.torvanor.engineerstoolkit.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvanor.engineerstoolkit.spawn.SpawnSettings.Redstone;
import com.torvanor.engineerstoolkit.testing.Play;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** J29: the spawn_blocker item places an owned blocker; POWERED follows redstone; pick-block keeps the settings. */
class SpawnBlockerPlaceTest {
    @Test
    void placedBlockerIsOwnedFollowsRedstoneAndPicksWithSettings() {
        var level = Play.level();
        ServerPlayer owner = Play.newPlayer("Placer11");
        BlockPos pos = new BlockPos(11000, 70, 100);
        ItemStack stack = new ItemStack(SpawnContent.ITEM.get());
        SpawnBlockerBlockEntity blocker = SpawnWorld.place(owner, stack, pos);

        assertTrue(level.getBlockState(pos).is(SpawnContent.BLOCK.get()));
        // Placing in survival uses up the one-item stack.
        assertTrue(stack.isEmpty(), "survival placing uses the item");
        assertTrue(blocker.mayEdit(owner));
        // A freshly created player who did not place the blocker may not edit it.
        assertFalse(blocker.mayEdit(Play.newPlayer("Stranger11")));

        // A signal of 15 at the block to the east turns POWERED on, and a signal of 0 turns it off
        // again.
        level.setSignal(pos.offset(1, 0, 0), 15);
        assertTrue(level.getBlockState(pos).getValue(SpawnBlockerBlock.POWERED));
        level.setSignal(pos.offset(1, 0, 0), 0);
        assertFalse(level.getBlockState(pos).getValue(SpawnBlockerBlock.POWERED));

        var zombie = SpawnWorld.id("zombie");
        blocker.apply(blocker.settings().withMob(zombie, true).redstone(Redstone.IGNORE));
        // Changes the settings first, so the picked stack has something to carry beyond the
        // defaults.
        ItemStack picked = level.getBlockState(pos).getBlock().getCloneItemStack(level, pos, level.getBlockState(pos));
        assertTrue(picked.is(SpawnContent.ITEM.get()) && picked.has(DataComponents.CUSTOM_DATA));

        BlockPos copy = pos.offset(0, 3, 0);
        SpawnBlockerBlockEntity placedCopy = SpawnWorld.place(owner, picked, copy);
        // The copy placed from the picked stack matches the changed settings, so they travel in
        // the stack's custom data.
        assertEquals(blocker.settings(), placedCopy.settings());
        assertTrue(placedCopy.mayEdit(owner));
    }
}
