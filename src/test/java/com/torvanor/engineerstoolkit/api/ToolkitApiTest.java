/*
 * Checks the public API surface. The gadget picks an adapter registered through ToolkitApi, here
 * GadgetWorld's ApiMachineAdapter from its static block. register refuses bad adapters.
 * InventoryReturns stores into a slot list and spawns and rolls back dropped items. The api
 * PipeOrientation rotates exactly like the compat one and checks its arguments. Each test gets the
 * host first, so registries and the level exist before anything is placed or registered.
 */
package com.torvanor.engineerstoolkit.api;

import static com.torvanor.engineerstoolkit.GadgetWorld.*;
import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torvanor.engineerstoolkit.compat.ConfigurationProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;

import org.junit.jupiter.api.Test;

/** J9: the public API. */
class ToolkitApiTest {
    @Test
    void registeredAdapterIsUsedByTheGadget() {
        assertEquals(1, ToolkitApi.version());
        var player = host().player();
        var stack = gadgetInHand(player);
        // Priority 6 is inside the adapter's 0..10 range, so the paste copies it unchanged and
        // raises no issues.
        place("api_machine", new BlockPos(6000, 64, 70)).priority = 6;
        var target = place("api_machine", new BlockPos(6002, 64, 70));
        click(player, new BlockPos(6000, 64, 70), true);
        // The stored profile records which adapter copied it: the one registered through the API.
        assertEquals(ResourceLocation.parse("toolkittest:api_machine"), ConfigurationProfile.read(stack).adapter());
        click(player, target.getBlockPos(), false);
        assertEquals("message.engineerstoolkit.configuration_gadget.pasted", lastMessage(player));
        assertEquals(6, target.priority);
    }

    /** An adapter with the given id and revision that claims nothing. */
    private static ConfigurationAdapter adapter(ResourceLocation id, int revision) {
        // The adapter claims no block, so registering it could never change what the gadget does
        // in other tests.
        return new ConfigurationAdapter() {
            @Override public ResourceLocation id() { return id; }
            @Override public int revision() { return revision; }
            @Override public boolean supports(UseOnContext context) { return false; }
            @Override public CompoundTag copy(UseOnContext context) { return new CompoundTag(); }
            @Override public void paste(UseOnContext context, CompoundTag settings) {}
            @Override public List<String> describe(CompoundTag settings) { return List.of(); }
        };
    }

    @Test
    void registrationRefusals() {
        host();
        // Each refusal is checked separately: a null adapter throws NullPointerException, and a
        // null id throws IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> ToolkitApi.register(null));
        assertThrows(IllegalArgumentException.class, () -> ToolkitApi.register(adapter(null, 1)));
        var unused = ResourceLocation.parse("toolkittest:never_registered");
        // The id here is not taken, so the refusal comes from revision 0.
        assertThrows(IllegalArgumentException.class, () -> ToolkitApi.register(adapter(unused, 0)));
        // A valid revision with an id already used by the built-in spawn blocker adapter is
        // refused as a duplicate.
        assertThrows(IllegalArgumentException.class,
                () -> ToolkitApi.register(adapter(ResourceLocation.parse("engineerstoolkit:spawn_blocker"), 1)));
    }

    @Test
    void inventoryReturnsPlacesReturnsAndDrops() {
        // 41 slots, indices 0 to 40; each store call names slot 40 as its preferred slot.
        var inventory = new ArrayList<>(Collections.nCopies(41, ItemStack.EMPTY));
        // An empty returned stack means nothing was left over; the empty preferred slot took all
        // 5.
        assertTrue(InventoryReturns.store(inventory, new ItemStack(Items.DIRT, 5), 40).isEmpty());
        assertEquals(5, inventory.get(40).getCount());
        inventory.set(3, new ItemStack(Items.DIRT, 60));
        // 4 of the 10 dirt top slot 3 up from 60 to 64, and the other 6 go to slot 0, the first
        // empty slot.
        assertTrue(InventoryReturns.store(inventory, new ItemStack(Items.DIRT, 10), 40).isEmpty());
        assertEquals(List.of(64, 6), List.of(inventory.get(3).getCount(), inventory.get(0).getCount()));
        for (int slot = 0; slot < 36; slot++) inventory.set(slot, new ItemStack(Items.STONE, 64));
        // With slots 0 to 35 full of stone, store hands back all 7 dirt as leftover.
        assertEquals(7, InventoryReturns.store(inventory, new ItemStack(Items.DIRT, 7), 40).getCount());

        var level = host().level();
        var drops = new InventoryReturns.Drops();
        drops.add(new ItemStack(Items.DIRT, 2));
        int before = level.getAllEntities().size();
        // Only one new entity appears after two spawn calls, so the second call adds nothing.
        drops.spawn(host().player());
        drops.spawn(host().player());
        assertEquals(before + 1, level.getAllEntities().size());
        // rollback removes the entity that spawn created, bringing the count back to where it was.
        drops.rollback();
        assertEquals(before, level.getAllEntities().size());
    }

    @Test
    void pipeOrientationRotatesAndChecksItsArguments() {
        // Each slot of the side array is indexed by Direction ordinal, where DOWN is 0 and UP is
        // 1.
        int[] sides = {0, 1, 2, 3, 4, 5};
        int[] rotated = PipeOrientation.rotate(sides, Direction.NORTH, Direction.EAST);
        assertArrayEquals(com.torvanor.engineerstoolkit.compat.PipeOrientation.rotate(sides, Direction.NORTH, Direction.EAST),
                rotated);
        // Turning north to east leaves down and up in place, so values 0 and 1 stay at their
        // ordinals.
        assertEquals(List.of(0, 1), List.of(rotated[Direction.DOWN.ordinal()], rotated[Direction.UP.ordinal()]));
        assertEquals(sides[Direction.NORTH.ordinal()], rotated[Direction.EAST.ordinal()]);
        // A wrong-length array and a null array throw IllegalArgumentException, while null
        // directions throw NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> PipeOrientation.rotate(new int[5], Direction.NORTH, Direction.EAST));
        assertThrows(IllegalArgumentException.class, () -> PipeOrientation.rotate(null, Direction.NORTH, Direction.EAST));
        assertThrows(NullPointerException.class, () -> PipeOrientation.rotate(sides, null, Direction.EAST));
        assertThrows(NullPointerException.class, () -> PipeOrientation.rotate(sides, Direction.NORTH, null));
    }
}
