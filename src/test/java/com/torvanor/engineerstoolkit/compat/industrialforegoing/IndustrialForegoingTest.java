/*
 * Checks that copying an Industrial Foregoing machine with the gadget and pasting it onto another
 * carries over side modes, recipe controls, the redstone action, filters and augments. Each test
 * places machines with Play.place, sets state on the source, runs Play.copy and then Play.paste,
 * and checks the feedback keys both return along with the target's state afterwards. Augment
 * payment is checked against the player's inventory and, in the last test, a linked grid whose
 * stock is used before the inventory. Each test uses its own z row so machines from different
 * tests never meet.
 */
package com.torvanor.engineerstoolkit.compat.industrialforegoing;

import static com.torvanor.engineerstoolkit.testing.Play.MESSAGE;
import static com.torvanor.engineerstoolkit.testing.Play.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.buuz135.industrial.StandIn;
import com.buuz135.industrial.block.agriculturehusbandry.tile.AnimalBabySeparatorTile;
import com.buuz135.industrial.block.resourceproduction.tile.MaterialStoneWorkFactoryTile;
import com.hrznstudio.titanium.api.filter.IFilter;
import com.hrznstudio.titanium.block.redstone.RedstoneAction;
import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.component.sideness.IFacingComponent;
import com.hrznstudio.titanium.component.sideness.IFacingComponent.FaceMode;
import com.hrznstudio.titanium.filter.ItemStackFilter;
import com.hrznstudio.titanium.util.FacingUtil.Sideness;
import com.torvanor.engineerstoolkit.testing.Play;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** J17: Industrial Foregoing machine settings and augments through the gadget. */
class IndustrialForegoingTest {
    /**
     * Builds a one-item stack of the named Industrial Foregoing item, so slot contents and the
     * inventory items used to pay for them compare equal under ItemStack.matches.
     */
    private static ItemStack addon(String id) {
        return new ItemStack(Play.item("industrialforegoing", id));
    }

    /** The inventory or tank of that name, as configured per side. */
    private static IFacingComponent facing(ActiveTile<?> tile, String name) {
        // Looks through both item inventories and fluid tanks, because a side-configured handler
        // of that name may be either kind; only IFacingComponent handlers count, the first name
        // match wins, and a name that matches nothing throws and fails the test.
        return Stream.concat(tile.getMultiInventoryComponent().getInventoryHandlers().stream(),
                        tile.getMultiTankComponent().getTanks().stream())
                .filter(handler -> handler instanceof IFacingComponent facing && facing.getName().equals(name))
                .map(IFacingComponent.class::cast).findFirst().orElseThrow();
    }

    @Test
    void facingModesControlsRedstoneAndAugmentsPasteOntoTheSameMachine() {
        ServerPlayer player = Play.gadgetPlayer();
        // The target is two blocks along x, so the two machines are not next to each other.
        BlockPos from = new BlockPos(8000, 64, 8200), to = from.offset(2, 0, 0);
        MaterialStoneWorkFactoryTile source = place(from, StandIn.MATERIAL_STONEWORK_FACTORY);
        MaterialStoneWorkFactoryTile target = place(to, StandIn.MATERIAL_STONEWORK_FACTORY);
        // One side is set on an inventory and one on a tank, so the paste has to carry both kinds
        // of handler.
        facing(source, "input").getFacingModes().put(Sideness.LEFT, FaceMode.PULL);
        facing(source, "water").getFacingModes().put(Sideness.TOP, FaceMode.PUSH);
        CompoundTag controls = new CompoundTag();
        controls.putInt("MSWF_secondRecipeId", 2);
        controls.putString("MSWF_generatorRecipe", "industrialforegoing:stonework_generate/andesite");
        // The recipe controls go in through loadSettings under their MSWF_ keys, the same path a
        // paste would use.
        source.loadSettings(null, controls);
        source.getRedstoneManager().setAction(RedstoneAction.WITH_REDSTONE);
        source.getAugmentInventory().setStackInSlot(0, addon("speed_addon_2"));
        source.getAugmentInventory().setStackInSlot(1, addon("processing_addon_1"));
        // The target already holds a speed addon, in a slot the source leaves empty, so the paste
        // must replace it rather than add a second one.
        target.getAugmentInventory().setStackInSlot(2, addon("speed_addon_1"));
        player.getInventory().setItem(3, addon("speed_addon_2"));
        player.getInventory().setItem(4, addon("processing_addon_1"));

        // One message per call means nothing was missing or blocked during copy or paste.
        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, from));
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, to));
        assertEquals(FaceMode.PULL, facing(target, "input").getFacingModes().get(Sideness.LEFT));
        assertEquals(FaceMode.PUSH, facing(target, "water").getFacingModes().get(Sideness.TOP));
        // Index 1 reads back the value stored under MSWF_secondRecipeId.
        assertEquals(2, target.getRecipeId(1));
        assertEquals("industrialforegoing:stonework_generate/andesite", target.getGeneratorRecipe());
        assertEquals(RedstoneAction.WITH_REDSTONE, target.getRedstoneManager().getAction());
        // one augment a type: the speed addon is replaced in its slot and the old one returned
        assertTrue(ItemStack.matches(addon("speed_addon_2"), target.getAugmentInventory().getStackInSlot(2)));
        // The processing addon lands in the target's slot 0 although the source kept it in slot 1,
        // so augment slot positions are not carried over.
        assertTrue(ItemStack.matches(addon("processing_addon_1"), target.getAugmentInventory().getStackInSlot(0)));
        // The displaced speed_addon_1 goes into slot 3, the slot the speed_addon_2 was taken from.
        assertTrue(ItemStack.matches(addon("speed_addon_1"), player.getInventory().getItem(3)));
        assertTrue(player.getInventory().getItem(4).isEmpty());
    }

    @Test
    void filtersAndControlsPasteOnlyOntoTheSameBlock() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos from = new BlockPos(8000, 64, 8204);
        AnimalBabySeparatorTile source = place(from, StandIn.ANIMAL_BABY_SEPARATOR);
        AnimalBabySeparatorTile target = place(from.offset(2, 0, 0), StandIn.ANIMAL_BABY_SEPARATOR);
        // A different machine type two blocks further on, used below to check that a paste onto it
        // is refused.
        place(from.offset(4, 0, 0), StandIn.MATERIAL_STONEWORK_FACTORY);
        // The cast fails the test if the separator's first filter is not an ItemStackFilter.
        ItemStackFilter filter = (ItemStackFilter) source.getMultiFilterComponent().getFilters().getFirst();
        filter.setType(IFilter.Type.BLACKLIST);
        // A non-zero slot is used so that the check below also confirms the filter keeps its slot
        // position.
        filter.getFilterSlots()[3].setFilter(new ItemStack(Items.STONE));
        CompoundTag adults = new CompoundTag();
        adults.putBoolean("ABS_movingAdults", true);
        source.loadSettings(null, adults);

        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, from));
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, from.offset(2, 0, 0)));
        ItemStackFilter pasted = (ItemStackFilter) target.getMultiFilterComponent().getFilters().getFirst();
        assertEquals(IFilter.Type.BLACKLIST, pasted.getType());
        assertTrue(pasted.getFilterSlots()[3].getFilter().is(Items.STONE));
        assertTrue(target.isMovingAdults());
        // Pasting onto the stonework factory returns only "mismatch", so the separator's filter
        // and flag are not applied there.
        assertEquals(List.of(MESSAGE + "mismatch"), Play.paste(player, from.offset(4, 0, 0)));
    }

    @Test
    void augmentsComeFromTheItemSourceFirstAndUnfitOrMissingOnesAreReported() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos from = new BlockPos(8000, 64, 8208), to = from.offset(2, 0, 0);
        // The linked grid sits two blocks above the source and acts as the item source that is
        // drawn from before the inventory.
        var network = Play.linkedGrid(player, from.offset(0, 2, 0));
        AnimalBabySeparatorTile source = place(from, StandIn.ANIMAL_BABY_SEPARATOR);
        AnimalBabySeparatorTile target = place(to, StandIn.ANIMAL_BABY_SEPARATOR);
        source.getAugmentInventory().setStackInSlot(0, addon("speed_addon_1"));
        source.getAugmentInventory().setStackInSlot(1, addon("efficiency_addon_2"));
        // One speed addon is offered by each source so the test can see which one pays.
        Play.store(network, addon("speed_addon_1"));
        player.getInventory().setItem(5, addon("speed_addon_1"));
        Play.copy(player, from);
        // a copy asking for a processing addon, which the separator does not take
        Play.editStored(player, settings -> settings.getCompound("Upgrades")
                .putString("Processing", "industrialforegoing:processing_addon_1"));

        // "missing" comes from the efficiency_addon_2, which neither the grid nor the inventory
        // holds, and "blocked" comes from the processing addon added to the stored copy.
        assertEquals(List.of("feedback.engineerstoolkit.missing", "feedback.engineerstoolkit.blocked"),
                Play.paste(player, to));
        assertTrue(ItemStack.matches(addon("speed_addon_1"), target.getAugmentInventory().getStackInSlot(0)));
        // The grid's addon was used and the inventory's stayed, so the grid pays first.
        assertEquals(0, Play.stored(network, addon("speed_addon_1")));
        assertEquals(1, player.getInventory().getItem(5).getCount());
        // Slot 1 stays empty because the missing efficiency addon is skipped, not replaced by
        // something else.
        assertTrue(target.getAugmentInventory().getStackInSlot(1).isEmpty());
    }
}
