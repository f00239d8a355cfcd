/*
 * Drives Functional Storage drawers and storage controllers through the configuration gadget and
 * checks the rules a paste keeps. Drawer types must match, and an Ender drawer holding a void
 * upgrade may not join a frequency that does not void. A generator upgrade in a locked drawer
 * needs a free slot for its output. A controller link moves only when the copied controller is in
 * range. Upgrades are paid from the linked network, then from main slots and the offhand, but
 * never from armour. A change made while the paste is planned stops it, and a failure at commit
 * restores the drawer, its controller links and the player's items.
 */
package com.torvanor.engineerstoolkit.compat.functionalstorage;

import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.me.Grid;

import com.buuz135.functionalstorage.block.DrawerBlock;
import com.buuz135.functionalstorage.block.tile.ControllableDrawerTile;
import com.buuz135.functionalstorage.block.tile.DrawerTile;
import com.buuz135.functionalstorage.block.tile.EnderDrawerTile;
import com.buuz135.functionalstorage.block.tile.FluidDrawerTile;
import com.buuz135.functionalstorage.block.tile.StorageControllerTile;
import com.buuz135.functionalstorage.item.ConfigurationToolItem.ConfigurationAction;
import com.buuz135.functionalstorage.item.FSAttachments;
import com.buuz135.functionalstorage.item.LinkingToolItem;
import com.torvanor.engineerstoolkit.testing.Play;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J20: Functional Storage drawers through the configuration gadget, and the rules the paste rests on. */
class FunctionalStorageJobTest {
    /**
     * Set before each test.
     */
    private ServerLevel level;
    private ServerPlayer player;
    /**
     * Records where the host player stood, so finish can put it back.
     */
    private Vec3 standing;

    /**
     * Looks up an item in the functionalstorage namespace by path.
     */
    static Item fs(String id) {
        return item("functionalstorage", id);
    }

    @BeforeEach
    void start() {
        level = level();
        player = host().player();
        // Saved before anything moves the player, as the network-linking test does.
        standing = player.position();
        freshGadget(player);
    }

    @AfterEach
    void finish() {
        // Clears the inventory and restores the position, so items put straight into slots such as
        // 35, 36 and 40, and any move, do not carry into the next test.
        player.getInventory().clearContent();
        player.setPos(standing);
    }

    private static <T extends ControllableDrawerTile<?>> T place(BlockPos pos, String block) {
        // The drawer class comes from the type of the variable the caller assigns to.
        return Play.place(pos, block("functionalstorage", block));
    }

    /** Uses the gadget (sneaking to copy) and returns the key of what the player was told first. */
    private String use(BlockPos pos, boolean sneak) {
        // Only the first feedback key is returned, and any later keys are ignored.
        return Play.use(player, hit(pos), sneak).getFirst();
    }

    @Test
    void copiesAndPastesADrawer() {
        BlockPos controller = new BlockPos(9000, 64, 0), from = new BlockPos(9001, 64, 0), to = new BlockPos(9002, 64, 0);
        StorageControllerTile<?> hub = place(controller, "storage_controller");
        DrawerTile source = place(from, "oak_2"), target = place(to, "oak_2");
        // The source is linked to the controller, so the copied profile carries that controller
        // for the target to join.
        hub.addConnectedDrawers(LinkingToolItem.ActionMode.ADD, from);
        source.setLocked(true);
        source.setPriority(7);
        // Numbers are toggled off and the indicator is set to 2, and both are checked on the
        // target.
        source.getDrawerOptions().setActive(ConfigurationAction.TOGGLE_NUMBERS, false);
        source.getDrawerOptions().setAdvancedValue(ConfigurationAction.INDICATOR, 2);
        source.getStorageUpgrades().insertItem(0, new ItemStack(fs("gold_upgrade")), false);
        source.getUtilityUpgrades().insertItem(0, new ItemStack(fs("void_upgrade")), false);

        assertEquals(MESSAGE + "copied", use(from, true));
        // Funding arrives only after copying: two gold upgrades in slot 5 and a void upgrade in
        // slot 40, the offhand. The paste takes one of each.
        player.getInventory().setItem(5, new ItemStack(fs("gold_upgrade"), 2));
        player.getInventory().setItem(40, new ItemStack(fs("void_upgrade")));
        assertEquals(MESSAGE + "pasted", use(to, false));

        assertTrue(target.isLocked());
        assertEquals(7, target.getPriority());
        assertFalse(target.getDrawerOptions().isActive(ConfigurationAction.TOGGLE_NUMBERS));
        assertEquals(2, target.getDrawerOptions().getAdvancedValue(ConfigurationAction.INDICATOR));
        assertEquals(controller, target.getControllerPos());
        assertTrue(hub.getConnectedDrawers().getConnectedDrawers().contains(to.asLong()));
        assertEquals(fs("gold_upgrade"), target.getStorageUpgrades().getStackInSlot(0).getItem());
        assertEquals(fs("void_upgrade"), target.getUtilityUpgrades().getStackInSlot(0).getItem());
        assertEquals(1, player.getInventory().getItem(5).getCount());
        assertTrue(player.getInventory().getItem(40).isEmpty());
    }

    @Test
    void drawerTypesMustMatchAndEnderSettingsJoinOnlyAnEnderFrequency() {
        EnderDrawerTile first = place(new BlockPos(9000, 64, 10), "ender_drawer");
        EnderDrawerTile second = place(new BlockPos(9001, 64, 10), "ender_drawer");
        place(new BlockPos(9002, 64, 10), "oak_1");
        place(new BlockPos(9003, 64, 10), "oak_2");
        place(new BlockPos(9004, 64, 10), "fluid_2");
        first.setLocked(true);
        second.getUtilityUpgrades().insertItem(0, new ItemStack(fs("void_upgrade")), false);
        // The second drawer's frequency before any paste, kept to show that a refused paste leaves
        // it alone.
        String own = second.getFrequency();

        assertEquals(MESSAGE + "copied", use(new BlockPos(9000, 64, 10), true));
        assertEquals(MESSAGE + "mismatch", use(new BlockPos(9002, 64, 10), false));
        // A drawer with a void upgrade may not join a frequency that does not void.
        assertEquals(MESSAGE + "functional_frequency_void_pending", use(new BlockPos(9001, 64, 10), false));
        assertEquals(own, second.getFrequency());
        // Removing the void upgrade clears the conflict. The next paste joins the first drawer's
        // frequency, so both share one storage and the lock shows on the block state.
        second.getUtilityUpgrades().setStackInSlot(0, ItemStack.EMPTY);
        assertEquals(MESSAGE + "pasted", use(new BlockPos(9001, 64, 10), false));
        assertSame(first.getStorage(), second.getStorage());
        assertTrue(level.getBlockState(new BlockPos(9001, 64, 10)).getValue(DrawerBlock.LOCKED));

        // An item drawer's profile goes only onto one of the same layout, never onto a fluid or Ender drawer.
        assertEquals(MESSAGE + "copied", use(new BlockPos(9003, 64, 10), true));
        assertEquals(MESSAGE + "mismatch", use(new BlockPos(9002, 64, 10), false));
        assertEquals(MESSAGE + "mismatch", use(new BlockPos(9004, 64, 10), false));
        assertEquals(MESSAGE + "mismatch", use(new BlockPos(9001, 64, 10), false));
    }

    @Test
    void lockedGeneratorUpgradeNeedsAFreeSlotForItsOutput() {
        DrawerTile source = place(new BlockPos(9000, 64, 20), "oak_2");
        DrawerTile roomy = place(new BlockPos(9001, 64, 20), "oak_2");
        DrawerTile full = place(new BlockPos(9002, 64, 20), "oak_2");
        source.setLocked(true);
        // The source is locked with an obsidian generator upgrade. Both targets hold 10 dirt in
        // slot 0, and full also has stone in slot 1, leaving it no free slot for obsidian.
        source.getUtilityUpgrades().insertItem(0, new ItemStack(fs("obsidian_upgrade")), false);
        for (DrawerTile drawer : List.of(roomy, full)) {
            drawer.getHandler().getStoredStacks().get(0).setStack(new ItemStack(Items.DIRT));
            drawer.getHandler().getStoredStacks().get(0).setAmount(10);
        }
        full.getHandler().getStoredStacks().get(1).setStack(new ItemStack(Items.STONE));
        // Two obsidian upgrades: the roomy paste uses one, and the blocked paste must not use the
        // other.
        player.getInventory().setItem(9, new ItemStack(fs("obsidian_upgrade"), 2));

        assertEquals(MESSAGE + "copied", use(new BlockPos(9000, 64, 20), true));
        assertEquals(MESSAGE + "pasted", use(new BlockPos(9001, 64, 20), false));
        // On roomy, the generator's output, obsidian, is locked into the free slot 1.
        assertEquals(Items.OBSIDIAN, roomy.getHandler().getStoredStacks().get(1).getStack().getItem());
        assertEquals(fs("obsidian_upgrade"), roomy.getUtilityUpgrades().getStackInSlot(0).getItem());
        assertTrue(roomy.isLocked());

        // The blocked key is not one of the MESSAGE keys. Full keeps its lock, gets no upgrade,
        // and the player keeps the second obsidian upgrade.
        assertEquals("feedback.engineerstoolkit.blocked", use(new BlockPos(9002, 64, 20), false));
        assertTrue(full.getUtilityUpgrades().getStackInSlot(0).isEmpty());
        assertTrue(full.isLocked());
        assertEquals(1, player.getInventory().getItem(9).getCount());

        // A downgrade the stored dirt would not fit under is refused and stays with the player.
        source.getStorageUpgrades().insertItem(0, new ItemStack(fs("iron_downgrade")), false);
        player.getInventory().setItem(10, new ItemStack(fs("iron_downgrade")));
        // Raising roomy's dirt to 100 leaves more than the copied iron downgrade can hold, so the
        // paste is blocked and the downgrade stays in slot 10.
        roomy.getHandler().getStoredStacks().get(0).setAmount(100);
        assertEquals(MESSAGE + "copied", use(new BlockPos(9000, 64, 20), true));
        assertEquals("feedback.engineerstoolkit.blocked", use(new BlockPos(9001, 64, 20), false));
        assertTrue(roomy.getStorageUpgrades().getStackInSlot(0).isEmpty());
        assertEquals(1, player.getInventory().getItem(10).getCount());
    }

    @Test
    void lockingAFluidDrawerKeepsItsFluidsAndReservesAnEmptyTankForAGenerator() {
        FluidDrawerTile source = place(new BlockPos(9000, 64, 25), "framed_fluid_2");
        FluidDrawerTile target = place(new BlockPos(9001, 64, 25), "fluid_2");
        source.setLocked(true);
        // A framed source and a plain target still paste. The target already holds 3000 of lava in
        // tank 0, which the locked, water-generating profile must keep.
        source.getUtilityUpgrades().insertItem(0, new ItemStack(fs("water_generator_upgrade")), false);
        source.getStorageUpgrades().insertItem(0, new ItemStack(fs("copper_upgrade")), false);
        target.getFluidHandler().setFluidInTank(0, new FluidStack(Fluids.LAVA, 3000));
        player.getInventory().setItem(9, new ItemStack(fs("water_generator_upgrade")));
        player.getInventory().setItem(10, new ItemStack(fs("copper_upgrade")));

        assertEquals(MESSAGE + "copied", use(source.getBlockPos(), true));
        assertEquals(MESSAGE + "pasted", use(target.getBlockPos(), false));
        assertTrue(target.isLocked());
        // Locking filters each tank to what it holds: tank 0 keeps lava, and the empty tank 1 is
        // reserved for the generator's water.
        assertEquals(List.of(Fluids.LAVA, Fluids.WATER), Arrays.stream(target.getFluidHandler().getFilterStack())
                .map(FluidStack::getFluid).toList());
        assertEquals(3000, target.getFluidHandler().getFluidInTank(0).getAmount());
        // With the copper upgrade the capacity reads 8 * 16 * 1000 = 128000.
        assertEquals(8 * 16 * 1000, target.getFluidHandler().getCapacity());
    }

    @Test
    void controllerLinkMovesToTheCopiedControllerWhenInRange() {
        // The controllers sit at x 9000 and 9004. The source at 9005 belongs to b and near at 9002
        // to a, while far at 9013 is 9 blocks from b.
        StorageControllerTile<?> a = place(new BlockPos(9000, 64, 30), "storage_controller");
        StorageControllerTile<?> b = place(new BlockPos(9004, 64, 30), "storage_controller");
        DrawerTile source = place(new BlockPos(9005, 64, 30), "oak_1");
        DrawerTile near = place(new BlockPos(9002, 64, 30), "oak_1");
        DrawerTile far = place(new BlockPos(9013, 64, 30), "oak_1");
        b.addConnectedDrawers(LinkingToolItem.ActionMode.ADD, source.getBlockPos());
        a.addConnectedDrawers(LinkingToolItem.ActionMode.ADD, near.getBlockPos());
        source.setPriority(3);

        assertEquals(MESSAGE + "copied", use(source.getBlockPos(), true));
        assertEquals(MESSAGE + "pasted", use(near.getBlockPos(), false));
        assertEquals(b.getBlockPos(), near.getControllerPos());
        assertFalse(a.getConnectedDrawers().getConnectedDrawers().contains(near.getBlockPos().asLong()));
        assertTrue(b.getConnectedDrawers().getConnectedDrawers().contains(near.getBlockPos().asLong()));

        // Far gets its own skipped-link key. No controller is set, but the copied priority is
        // still applied.
        assertEquals(MESSAGE + "functional_link_skipped", use(far.getBlockPos(), false));
        assertNull(far.getControllerPos());
        assertEquals(3, far.getPriority());
    }

    @Test
    void upgradesComeFromTheLinkedNetworkThenMainSlotsAndOffhandButNeverArmour() {
        BlockPos point = new BlockPos(9000, 66, 40);
        Grid grid = meGrid(point, 1000, new ItemStack(fs("gold_upgrade")));
        // The link is made through the access point directly rather than by a use, and then the
        // player is moved beside the drawers.
        assertTrue(accessPoint(point).link(player.getMainHandItem()));
        player.setPos(9000, 64, 40);
        DrawerTile source = place(new BlockPos(9000, 64, 41), "oak_1");
        DrawerTile target = place(new BlockPos(9001, 64, 41), "oak_1");
        for (int slot = 0; slot < 3; slot++) {
            source.getStorageUpgrades().insertItem(slot, new ItemStack(fs("gold_upgrade")), false);
        }
        ItemStack pusher = new ItemStack(fs("pusher_upgrade"));
        pusher.set(FSAttachments.DIRECTION, Direction.EAST);
        source.getUtilityUpgrades().insertItem(0, pusher, false);
        // The target already has a plain pusher in utility slot 1, which the paste turns to the
        // copied side instead of buying another.
        target.getUtilityUpgrades().insertItem(1, new ItemStack(fs("pusher_upgrade")), false);
        // Gold upgrades go in slots 36, 40 and 35. 36 is an armour slot and must not be touched,
        // 35 is a main slot and 40 the offhand.
        player.getInventory().setItem(36, new ItemStack(fs("gold_upgrade")));
        player.getInventory().setItem(40, new ItemStack(fs("gold_upgrade")));
        player.getInventory().setItem(35, new ItemStack(fs("gold_upgrade")));

        assertEquals(MESSAGE + "copied", use(source.getBlockPos(), true));
        assertEquals(MESSAGE + "pasted", use(target.getBlockPos(), false));
        // Three are needed: one from the network, then slot 35 and the offhand. The network reads
        // 0 and slot 36 keeps its 1.
        for (int slot = 0; slot < 3; slot++) {
            assertEquals(fs("gold_upgrade"), target.getStorageUpgrades().getStackInSlot(slot).getItem());
        }
        // The pusher already fitted is turned to the copied side, with nothing paid for it.
        assertEquals(Direction.EAST, target.getUtilityUpgrades().getStackInSlot(1).get(FSAttachments.DIRECTION));
        assertTrue(target.getUtilityUpgrades().getStackInSlot(0).isEmpty());
        assertEquals(0, stored(grid, new ItemStack(fs("gold_upgrade"))));
        assertTrue(player.getInventory().getItem(35).isEmpty() && player.getInventory().getItem(40).isEmpty());
        assertEquals(1, player.getInventory().getItem(36).getCount());
    }

    @Test
    void driftStopsThePasteAndALateFailureRollsTheDrawerAndFundingBack() throws Exception {
        DrawerTile source = place(new BlockPos(9000, 64, 50), "oak_1");
        DrawerTile target = place(new BlockPos(9001, 64, 50), "oak_1");
        StorageControllerTile<?> copied = place(new BlockPos(9000, 64, 52), "storage_controller");
        StorageControllerTile<?> own = place(new BlockPos(9001, 64, 52), "storage_controller");
        copied.addConnectedDrawers(LinkingToolItem.ActionMode.ADD, source.getBlockPos());
        own.addConnectedDrawers(LinkingToolItem.ActionMode.ADD, target.getBlockPos());
        source.setLocked(true);
        source.setPriority(5);
        source.getStorageUpgrades().insertItem(0, new ItemStack(fs("copper_upgrade")), false);
        ItemStack pusher = new ItemStack(fs("pusher_upgrade"));
        pusher.set(FSAttachments.DIRECTION, Direction.EAST);
        source.getUtilityUpgrades().insertItem(0, pusher, false);
        player.getInventory().setItem(2, new ItemStack(fs("copper_upgrade")));
        assertEquals(MESSAGE + "copied", use(source.getBlockPos(), true));

        // Someone changes the drawer while the paste is planned: nothing is taken or applied.
        Source drifting = new Source(fs("pusher_upgrade"), () -> target.setPriority(99), () -> {});
        withSource(drifting, () -> assertEquals(MESSAGE + "invalid", use(target.getBlockPos(), false)));
        // The drift is caught before anything applies: the target is not locked and no copper is
        // taken from slot 2.
        assertTrue(drifting.rolledBack);
        assertFalse(target.isLocked());
        assertTrue(target.getStorageUpgrades().getStackInSlot(0).isEmpty());
        assertEquals(1, player.getInventory().getItem(2).getCount());

        // The network fails to commit after the drawer was changed: drawer and inventory are put back.
        Source failing = new Source(fs("pusher_upgrade"), () -> {}, () -> { throw new IllegalStateException("network gone"); });
        // The priority stays 99 from the earlier drift, since that change was not part of the
        // paste. Both controllers' links and the target's upgrades go back to how they were.
        withSource(failing, () -> assertEquals(MESSAGE + "failed", use(target.getBlockPos(), false)));
        assertTrue(failing.rolledBack);
        assertFalse(target.isLocked());
        assertEquals(99, target.getPriority());
        assertEquals(own.getBlockPos(), target.getControllerPos());
        assertEquals(List.of(target.getBlockPos().asLong()), own.getConnectedDrawers().getConnectedDrawers());
        assertEquals(List.of(source.getBlockPos().asLong()), copied.getConnectedDrawers().getConnectedDrawers());
        assertTrue(target.getStorageUpgrades().getStackInSlot(0).isEmpty());
        assertTrue(target.getUtilityUpgrades().getStackInSlot(0).isEmpty());
        assertEquals(1, player.getInventory().getItem(2).getCount());

        // With both hooks harmless the paste goes through. The pusher is installed turned east,
        // the priority becomes 5, the target joins the copied controller, and the copper in slot 2
        // is spent.
        withSource(new Source(fs("pusher_upgrade"), () -> {}, () -> {}), () -> assertEquals(MESSAGE + "pasted", use(target.getBlockPos(), false)));
        assertEquals(Direction.EAST, target.getUtilityUpgrades().getStackInSlot(0).get(FSAttachments.DIRECTION));
        assertEquals(5, target.getPriority());
        assertEquals(copied.getBlockPos(), target.getControllerPos());
        assertTrue(player.getInventory().getItem(2).isEmpty());
    }
}
