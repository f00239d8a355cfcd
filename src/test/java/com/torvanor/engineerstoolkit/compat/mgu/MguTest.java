/*
 * Checks that the gadget copies Mob Grinding Utils block settings and their upgrade items, and
 * pastes them onto a block of the same kind, paying for any upgrades it adds. Settings kept in
 * block entity fields are written straight onto the source entity. Settings kept as block-state
 * properties are given by placing a modified state and are read back through state. The upgrade
 * cases show several rules. The target gets only enough items to reach the copied count. Items are
 * taken from a linked grid before the player's inventory. Slots that cannot be filled are reported
 * as "missing" or "blocked" feedback rather than aborting the paste.
 */
package com.torvanor.engineerstoolkit.compat.mgu;

import static com.torvanor.engineerstoolkit.testing.Play.MESSAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvanor.engineerstoolkit.testing.Play;

import java.util.List;

import mob_grinding_utils.ModBlocks;
import mob_grinding_utils.ModItems;
import mob_grinding_utils.blocks.BlockDragonMuffler;
import mob_grinding_utils.blocks.BlockEnderInhibitorOn;
import mob_grinding_utils.blocks.BlockXPTap;
import mob_grinding_utils.tile.TileEntityAbsorptionHopper;
import mob_grinding_utils.tile.TileEntityAbsorptionHopper.EnumStatus;
import mob_grinding_utils.tile.TileEntityFan;
import mob_grinding_utils.tile.TileEntityMGUSpawner;
import mob_grinding_utils.tile.TileEntitySaw;
import mob_grinding_utils.tile.TileEntityXPSolidifier;
import mob_grinding_utils.tile.TileEntityXPTap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** J19: Mob Grinding Utils block settings and upgrades through the gadget. */
class MguTest {
    /**
     * The generic return lets each caller name the block entity type it expects. A mismatch
     * surfaces as a ClassCastException at the caller's assignment.
     */
    private static <T> T place(BlockPos pos, ModBlocks.BlockReg<?> block) {
        return Play.place(pos, block.getBlock());
    }

    /**
     * Reads the live state each time, which the tap, muffler and inhibitor checks need because the
     * paste may replace the state or the block itself.
     */
    private static BlockState state(BlockPos pos) {
        return Play.level().getBlockState(pos);
    }

    @Test
    void fanAndHopperSettingsAndUpgradesCopyAndPaste() {
        ServerPlayer player = Play.gadgetPlayer();
        // The hopper pair sits four blocks south of the fans, so the two pairs never neighbour
        // each other.
        BlockPos fan = new BlockPos(8000, 64, 8400), hopper = fan.offset(0, 0, 4);
        TileEntityFan sourceFan = place(fan, ModBlocks.FAN);
        TileEntityFan targetFan = place(fan.offset(2, 0, 0), ModBlocks.FAN);
        sourceFan.showRenderBox = true;
        sourceFan.setItem(0, new ItemStack(ModItems.FAN_UPGRADE_WIDTH.get(), 2));
        sourceFan.setItem(2, new ItemStack(ModItems.FAN_UPGRADE_SPEED.get(), 5));
        // The player holds 3 width and 5 speed upgrades. The target starts with none, so the paste
        // takes the copied 2 width (3 - 2 = 1 left) and 5 speed (5 - 5 = 0, slot empty).
        player.getInventory().setItem(3, new ItemStack(ModItems.FAN_UPGRADE_WIDTH.get(), 3));
        player.getInventory().setItem(4, new ItemStack(ModItems.FAN_UPGRADE_SPEED.get(), 5));

        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, fan));
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, fan.offset(2, 0, 0)));
        assertTrue(targetFan.showRenderBox);
        assertEquals(2, targetFan.getWidthModifier());
        assertEquals(5, targetFan.getSpeedModifier());
        assertEquals(1, player.getInventory().getItem(3).getCount());
        assertTrue(player.getInventory().getItem(4).isEmpty());

        TileEntityAbsorptionHopper sourceHopper = place(hopper, ModBlocks.ABSORPTION_HOPPER);
        TileEntityAbsorptionHopper targetHopper = place(hopper.offset(2, 0, 0), ModBlocks.ABSORPTION_HOPPER);
        // The offsets and the status array are public fields on the entity, written directly.
        // status is indexed by Direction ordinal.
        sourceHopper.offsetX = -4;
        sourceHopper.offsetY = 3;
        sourceHopper.status[Direction.DOWN.ordinal()] = EnumStatus.STATUS_OUTPUT_ITEM;
        sourceHopper.status[Direction.EAST.ordinal()] = EnumStatus.STATUS_OUTPUT_FLUID;
        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, hopper));
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, hopper.offset(2, 0, 0)));
        assertEquals(-4, targetHopper.getoffsetX());
        assertEquals(3, targetHopper.getoffsetY());
        assertEquals(EnumStatus.STATUS_OUTPUT_ITEM, targetHopper.status[Direction.DOWN.ordinal()]);
        assertEquals(EnumStatus.STATUS_OUTPUT_FLUID, targetHopper.status[Direction.EAST.ordinal()]);
        // The gadget now holds the hopper's profile, so pasting it back onto the fan is refused.
        assertEquals(List.of(MESSAGE + "mismatch"), Play.paste(player, fan.offset(2, 0, 0)));
    }

    @Test
    void spawnerSolidifierTapMufflersAndInhibitorStatesPaste() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos pos = new BlockPos(8000, 64, 8410);
        TileEntityMGUSpawner spawner = place(pos, ModBlocks.ENTITY_SPAWNER);
        TileEntityMGUSpawner spawnerCopy = place(pos.offset(2, 0, 0), ModBlocks.ENTITY_SPAWNER);
        spawner.isOn = true;
        spawner.offsetZ = 7;
        // The spawner keeps upgrades in an item handler rather than in container slots. The player
        // holds exactly the 2 height upgrades the paste must add.
        spawner.inputSlots.setStackInSlot(2, new ItemStack(ModItems.SPAWNER_UPGRADE_HEIGHT.get(), 2));
        player.getInventory().setItem(3, new ItemStack(ModItems.SPAWNER_UPGRADE_HEIGHT.get(), 2));
        // The copy's feedback is not checked here. Only the later paste result is asserted.
        Play.copy(player, pos);
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, pos.offset(2, 0, 0)));
        assertTrue(spawnerCopy.isOn);
        assertEquals(7, spawnerCopy.getoffsetZ());
        assertEquals(2, spawnerCopy.inputSlots.getStackInSlot(2).getCount());

        BlockPos solidifier = pos.offset(0, 0, 2);
        TileEntityXPSolidifier source = place(solidifier, ModBlocks.XPSOLIDIFIER);
        TileEntityXPSolidifier target = place(solidifier.offset(2, 0, 0), ModBlocks.XPSOLIDIFIER);
        source.isOn = true;
        source.outputDirection = TileEntityXPSolidifier.OutputDirection.WEST;
        Play.copy(player, solidifier);
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, solidifier.offset(2, 0, 0)));
        assertTrue(target.isOn);
        assertEquals(TileEntityXPSolidifier.OutputDirection.WEST, target.outputDirection);

        BlockPos tap = pos.offset(0, 0, 4);
        // POWERED is a block-state property, so the source is placed as a modified state. The
        // target gets the default state, and the paste must flip the property and also leave the
        // tap's entity reporting active.
        Play.place(tap, ModBlocks.XP_TAP.getBlock().defaultBlockState().setValue(BlockXPTap.POWERED, true));
        place(tap.offset(2, 0, 0), ModBlocks.XP_TAP);
        Play.copy(player, tap);
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, tap.offset(2, 0, 0)));
        assertTrue(state(tap.offset(2, 0, 0)).getValue(BlockXPTap.POWERED));
        assertTrue(((TileEntityXPTap) Play.level().getBlockEntity(tap.offset(2, 0, 0))).isActive());

        BlockPos muffler = pos.offset(0, 0, 6);
        // MODE is likewise stored in the block state rather than in an entity.
        Play.place(muffler, ModBlocks.DRAGON_MUFFLER.getBlock().defaultBlockState().setValue(BlockDragonMuffler.MODE, true));
        place(muffler.offset(2, 0, 0), ModBlocks.DRAGON_MUFFLER);
        Play.copy(player, muffler);
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, muffler.offset(2, 0, 0)));
        assertTrue(state(muffler.offset(2, 0, 0)).getValue(BlockDragonMuffler.MODE));

        // an inhibitor that is off pastes onto one that is on: it turns off and keeps its side
        BlockPos on = pos.offset(0, 0, 8), off = on.offset(2, 0, 0);
        // The on and off inhibitors are different blocks that share the TYPE property. The source
        // (off) faces UP and the target (on) faces WEST.
        Play.place(on, ModBlocks.ENDER_INHIBITOR_ON.getBlock().defaultBlockState().setValue(BlockEnderInhibitorOn.TYPE, Direction.WEST));
        Play.place(off, ModBlocks.ENDER_INHIBITOR_OFF.getBlock().defaultBlockState().setValue(BlockEnderInhibitorOn.TYPE, Direction.UP));
        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, off));
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, on));
        assertSame(ModBlocks.ENDER_INHIBITOR_OFF.getBlock(), state(on).getBlock());
        // The block is swapped for the off variant while TYPE stays WEST, so orientation is not
        // taken from the profile.
        assertEquals(Direction.WEST, state(on).getValue(BlockEnderInhibitorOn.TYPE));
    }

    @Test
    void upgradesAreOnlyAddedPaidFromTheItemSourceThenTheInventory() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos from = new BlockPos(8000, 64, 8430), to = from.offset(2, 0, 0);
        // The gadget is linked to a grid two blocks above the source. That grid is the item source
        // the paste draws from first.
        var network = Play.linkedGrid(player, from.offset(0, 2, 0));
        TileEntitySaw source = place(from, ModBlocks.SAW);
        TileEntitySaw target = place(to, ModBlocks.SAW);
        // The source has sharpness 4, looting 1, fire 1 and smite 2 in slots 0 to 3.
        source.setItem(0, new ItemStack(ModItems.SAW_UPGRADE_SHARPNESS.get(), 4));
        source.setItem(1, new ItemStack(ModItems.SAW_UPGRADE_LOOTING.get(), 1));
        source.setItem(2, new ItemStack(ModItems.SAW_UPGRADE_FIRE.get(), 1));
        source.setItem(3, new ItemStack(ModItems.SAW_UPGRADE_SMITE.get(), 2));
        // The target already has looting 3, more than the copied 1, and has stone where the fire
        // upgrade would go.
        target.setItem(1, new ItemStack(ModItems.SAW_UPGRADE_LOOTING.get(), 3));
        target.setItem(2, new ItemStack(Items.STONE));
        // The sources of sharpness are 2 in the grid and 1 in the inventory, 3 in all against the
        // 4 copied, so one is missing. Smite 2 comes from the inventory's 5.
        Play.store(network, new ItemStack(ModItems.SAW_UPGRADE_SHARPNESS.get(), 2));
        player.getInventory().setItem(5, new ItemStack(ModItems.SAW_UPGRADE_SHARPNESS.get(), 1));
        player.getInventory().setItem(6, new ItemStack(ModItems.SAW_UPGRADE_SMITE.get(), 5));

        Play.copy(player, from);
        // sharpness: 2 from the network, 1 from the inventory, 1 missing; looting stays at 3; fire is blocked by stone
        assertEquals(List.of("feedback.engineerstoolkit.missing", "feedback.engineerstoolkit.blocked"),
                Play.paste(player, to));
        // Sharpness 3 is the 2 from the grid plus the 1 from slot 5. Both sources end empty.
        assertEquals(3, target.getItem(0).getCount());
        assertEquals(0, Play.stored(network, new ItemStack(ModItems.SAW_UPGRADE_SHARPNESS.get())));
        assertTrue(player.getInventory().getItem(5).isEmpty());
        // Looting is not lowered to the copied 1, because a paste only adds upgrades.
        assertEquals(3, target.getItem(1).getCount());
        assertTrue(target.getItem(2).is(Items.STONE));
        assertEquals(2, target.getItem(3).getCount());
        // 5 - 2 = 3 smite left after paying for the copied 2.
        assertEquals(3, player.getInventory().getItem(6).getCount());
    }
}
