/*
 * Drives Ender IO machines, a capacitor bank and conduit bundles through the configuration gadget,
 * with a sneaking use to copy and a plain use to paste. Machine side settings are mapped through
 * the difference in horizontal facing. The capacitor slot is filled from a linked ME network
 * before the player, and a replaced capacitor goes back to the player. Conduit pastes write only
 * the connection on the clicked side, together with the filter items it holds, which the player
 * pays for. Blocks and items are looked up by path in the enderio namespace.
 */
package com.torvanor.engineerstoolkit.compat.enderio;

import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.me.Grid;

import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.type.energy.EnergyConduitConnectionConfig;
import com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig;
import com.enderio.enderio.content.conduits.type.redstone.RedstoneConduitConnectionConfig;
import com.enderio.enderio.content.filters.item.general.DamageFilterMode;
import com.enderio.enderio.content.filters.item.general.EnderItemFilter;
import com.enderio.enderio.content.filters.redstone.RedstoneTimerFilter;
import com.enderio.enderio.content.machines.alloy.AlloySmelterBlockEntity;
import com.enderio.enderio.content.machines.alloy.AlloySmelterMode;
import com.enderio.enderio.content.machines.capacitor_bank.CapacitorBankBlockEntity;
import com.enderio.enderio.foundation.block.entity.legacy.LegacyPoweredMachineBlockEntity;
import com.enderio.enderio.init.EIODataComponents;
import com.torvanor.engineerstoolkit.compat.ConfigurationProfile;
import com.torvanor.engineerstoolkit.testing.Play;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J12, J13: Ender IO machines and conduits through the configuration gadget. */
class EnderIOGadgetTest {
    /**
     * Reset before each test. The main-hand gadget is where copied profiles are stored.
     */
    private ServerPlayer player;

    @BeforeEach
    void start() {
        player = host().player();
        freshGadget(player);
        // The player stands on the first test's row, and later tests place blocks further along z.
        player.setPos(7000, 64, 40);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("enderio", path);
    }

    /**
     * Each call returns a new default stack of the registered item, so results can be compared
     * with ItemStack.matches.
     */
    private static ItemStack item(String path) {
        return BuiltInRegistries.ITEM.get(id(path)).getDefaultInstance();
    }

    /**
     * A null facing keeps the default state, for blocks placed without a horizontal facing such as
     * the conduit and the capacitor bank. Otherwise HORIZONTAL_FACING is set before placing.
     */
    private static <T> T place(BlockPos pos, String block, Direction facing, Class<T> type) {
        var state = BuiltInRegistries.BLOCK.get(id(block)).defaultBlockState();
        return type.cast(Play.place(pos, facing == null ? state : state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing)));
    }

    /** Right-clicks the point of the block (sneaking or not) with the main hand; returns the feedback keys shown. */
    private String use(BlockPos pos, Vec3 at, boolean sneak) {
        // Every feedback key is joined with a space, so the result can be compared as one string.
        return String.join(" ", Play.use(player, new BlockHitResult(at, Direction.UP, pos, false), sneak));
    }

    private String use(BlockPos pos, boolean sneak) {
        // Clicks the block's centre, for cases where the hit point does not matter.
        return use(pos, Vec3.atCenterOf(pos), sneak);
    }

    private static Holder<Conduit<?, ?>> conduit(String path) {
        // Throws at once if the path is not a registered conduit, instead of letting the bundle be
        // built without it.
        return EnderIORegistries.CONDUIT.getHolder(id(path)).orElseThrow();
    }

    /** A bundle with the conduits, joined on the given sides to machines placed there first. */
    private ConduitBundleBlockEntity bundle(BlockPos pos, List<Direction> sides, String... conduits) {
        // Sag mills facing north go in first on each listed side, so the bundle has a machine to
        // join on those sides.
        for (Direction side : sides) place(pos.relative(side), "sag_mill", Direction.NORTH, Object.class);
        var bundle = place(pos, "conduit", null, ConduitBundleBlockEntity.class);
        for (String path : conduits) bundle.addConduit(conduit(path));
        return bundle;
    }

    @Test
    void machineSidesRotateWithFacingAndCapacitorIsSwapped() {
        BlockPos from = new BlockPos(7000, 64, 40), to = new BlockPos(7002, 64, 40);
        var source = place(from, "alloy_smelter", Direction.NORTH, AlloySmelterBlockEntity.class);
        // The source faces north and the target east, one quarter turn clockwise. North's PUSH
        // should land on east and east's PULL on south. UP stays BOTH, and north and west end up
        // NONE.
        source.setIOMode(Direction.NORTH, IOMode.PUSH);
        source.setIOMode(Direction.EAST, IOMode.PULL);
        source.setIOMode(Direction.UP, IOMode.BOTH);
        source.setRedstoneControl(RedstoneControl.NEVER_ACTIVE);
        source.setMode(AlloySmelterMode.ALLOYS);
        // Slot 4 holds the capacitor. The source has a double layer one and the target a basic
        // one, and the player carries the double layer capacitor the paste needs.
        source.getInventory().setStackInSlot(4, item("double_layer_capacitor"));
        var target = place(to, "alloy_smelter", Direction.EAST, AlloySmelterBlockEntity.class);
        target.getInventory().setStackInSlot(4, item("basic_capacitor"));
        player.getInventory().setItem(2, item("double_layer_capacitor"));

        assertEquals(MESSAGE + "copied", use(from, true));
        // A capacitor swap reports its own key instead of pasted.
        assertEquals(MESSAGE + "capacitor_installed", use(to, false));

        assertEquals(List.of(IOMode.NONE, IOMode.BOTH, IOMode.NONE, IOMode.PUSH, IOMode.PULL),
                List.of(target.getIOMode(Direction.NORTH), target.getIOMode(Direction.UP),
                        target.getIOMode(Direction.WEST), target.getIOMode(Direction.EAST),
                        target.getIOMode(Direction.SOUTH)));
        assertEquals(RedstoneControl.NEVER_ACTIVE, target.getRedstoneControl());
        assertEquals(AlloySmelterMode.ALLOYS, target.getMode());
        assertTrue(ItemStack.matches(item("double_layer_capacitor"), target.getInventory().getStackInSlot(4)));
        // The basic capacitor taken out ends up in player slot 2, where the double layer one was.
        assertTrue(ItemStack.matches(item("basic_capacitor"), player.getInventory().getItem(2)));
    }

    @Test
    void sneakUseOnCapacitorBankCopiesInsteadOfOpeningItsDisplay() {
        BlockPos pos = new BlockPos(7000, 64, 44);
        var bank = place(pos, "basic_capacitor_bank", null, CapacitorBankBlockEntity.class);
        // A non-default setting gives the bank something to copy.
        bank.setRedstoneControl(RedstoneControl.ACTIVE_WITH_SIGNAL);

        assertEquals(MESSAGE + "copied", use(pos, true));

        // A sneaking use with the gadget copies the bank's settings, so no display viewer is
        // recorded.
        assertNull(bank.getDisplayViewer());
        assertTrue(ConfigurationProfile.isStored(player.getMainHandItem()));
    }

    @Test
    void capacitorComesFromTheLinkedNetworkBeforeThePlayer() {
        BlockPos from = new BlockPos(7000, 64, 48), to = new BlockPos(7002, 64, 48), point = new BlockPos(7000, 66, 50);
        var source = place(from, "alloy_smelter", Direction.NORTH, AlloySmelterBlockEntity.class);
        source.getInventory().setStackInSlot(4, item("octadic_capacitor"));
        var target = place(to, "alloy_smelter", Direction.NORTH, AlloySmelterBlockEntity.class);
        // The network holds one octadic capacitor and has 100 power.
        Grid grid = meGrid(point, 100, item("octadic_capacitor"));
        assertEquals(MESSAGE + "copied", use(from, true));
        // A plain use on the access point links the gadget to the network, and its feedback is not
        // checked.
        use(point, false);
        // The player also carries one. The network being drawn on first is what leaves the network
        // at 0 and slot 2 at 1.
        player.getInventory().setItem(2, item("octadic_capacitor"));

        assertEquals(MESSAGE + "capacitor_installed", use(to, false));

        assertTrue(ItemStack.matches(item("octadic_capacitor"), target.getInventory().getStackInSlot(4)));
        assertEquals(0, stored(grid, item("octadic_capacitor")));
        assertEquals(1, player.getInventory().getItem(2).getCount());
    }

    @Test
    void conduitSideConfigsAndFiltersCopyAndPaste() {
        BlockPos from = new BlockPos(7000, 64, 52), to = new BlockPos(7003, 64, 52);
        var source = bundle(from, List.of(Direction.EAST), "item", "redstone");
        var itemConfig = new ItemConduitConnectionConfig(true, DyeColor.RED, true, DyeColor.BLUE,
                RedstoneControl.ACTIVE_WITH_SIGNAL, DyeColor.GREEN, true, false, 5);
        var redstoneConfig = new RedstoneConduitConnectionConfig(true, DyeColor.BLUE, false, DyeColor.RED, true);
        // Both configs go on the EAST connection, the side joined to a sag mill, and must equal
        // the target's after the paste.
        source.setConnectionConfig(conduit("item"), Direction.EAST, itemConfig);
        source.setConnectionConfig(conduit("redstone"), Direction.EAST, redstoneConfig);
        ItemStack filter = item("basic_item_filter");
        var matches = new EnderItemFilter(Map.of(0, BuiltInRegistries.ITEM.getKey(Items.IRON_INGOT)), false,
                DamageFilterMode.IGNORE, true);
        filter.set(EIODataComponents.ITEM_FILTER, matches);
        // The item filter sits in slot 0 of the item conduit's east connection and the timer in
        // slot 1 of the redstone one. The player holds one blank of each in slots 3 and 4 to pay
        // for the copies.
        source.getConnectionInventory(conduit("item"), Direction.EAST).setStackInSlot(0, filter);
        ItemStack timer = item("redstone_timer_filter");
        timer.set(EIODataComponents.REDSTONE_TIMER_FILTER, new RedstoneTimerFilter.Component(7, 40));
        source.getConnectionInventory(conduit("redstone"), Direction.EAST).setStackInSlot(1, timer);
        var target = bundle(to, List.of(Direction.EAST), "item", "redstone");
        player.getInventory().setItem(3, item("basic_item_filter"));
        player.getInventory().setItem(4, item("redstone_timer_filter"));

        assertEquals(MESSAGE + "copied", use(from, true));
        assertEquals(MESSAGE + "enderio_filters_installed", use(to, false));

        assertEquals(itemConfig, target.getConnectionConfig(conduit("item"), Direction.EAST));
        assertEquals(redstoneConfig, target.getConnectionConfig(conduit("redstone"), Direction.EAST));
        assertEquals(matches, target.getConnectionInventory(conduit("item"), Direction.EAST).getStackInSlot(0)
                .get(EIODataComponents.ITEM_FILTER));
        // The timer component's first value is not carried over: 7 on the source arrives as 0,
        // while 40 is kept.
        assertEquals(new RedstoneTimerFilter.Component(0, 40), target.getConnectionInventory(conduit("redstone"),
                Direction.EAST).getStackInSlot(1).get(EIODataComponents.REDSTONE_TIMER_FILTER));
        assertTrue(player.getInventory().getItem(3).isEmpty() && player.getInventory().getItem(4).isEmpty());
    }

    @Test
    void legacyMachineProfilePastesOnlyOnItsOwnType() {
        BlockPos from = new BlockPos(7000, 64, 56), to = new BlockPos(7002, 64, 56), other = new BlockPos(7004, 64, 56);
        // The source faces south with PULL on its south side and the target faces west, so PULL
        // should end on the target's west side.
        var source = place(from, "painting_machine", Direction.SOUTH, LegacyPoweredMachineBlockEntity.class);
        source.setIOMode(Direction.SOUTH, IOMode.PULL);
        source.setRedstoneControl(RedstoneControl.ACTIVE_WITHOUT_SIGNAL);
        var target = place(to, "painting_machine", Direction.WEST, LegacyPoweredMachineBlockEntity.class);
        var smelter = place(other, "alloy_smelter", Direction.SOUTH, AlloySmelterBlockEntity.class);

        assertEquals(MESSAGE + "copied", use(from, true));
        // The alloy smelter is another machine type. The paste is refused and the smelter keeps
        // NONE on its south side.
        assertEquals(MESSAGE + "mismatch", use(other, false));
        assertEquals(MESSAGE + "pasted", use(to, false));

        assertEquals(IOMode.PULL, target.getIOMode(Direction.WEST));
        assertEquals(RedstoneControl.ACTIVE_WITHOUT_SIGNAL, target.getRedstoneControl());
        assertEquals(IOMode.NONE, smelter.getIOMode(Direction.SOUTH));
    }

    @Test
    void conduitCopyAndPasteUseTheClickedConnection() {
        BlockPos from = new BlockPos(7000, 64, 60), to = new BlockPos(7004, 64, 60);
        // Both bundles connect east and west. The source carries energy and the target enhanced
        // energy, and the paste is still accepted.
        var source = bundle(from, List.of(Direction.EAST, Direction.WEST), "energy");
        var config = new EnergyConduitConnectionConfig(false, true, RedstoneControl.NEVER_ACTIVE, DyeColor.CYAN, 12);
        source.setConnectionConfig(conduit("energy"), Direction.WEST, config);
        var target = bundle(to, List.of(Direction.EAST, Direction.WEST), "enhanced_energy");

        // x + 0.05 hits the source's west edge, so the west connection is copied. x + 0.95 hits
        // the target's east edge, where that config is pasted.
        assertEquals(MESSAGE + "copied", use(from, new Vec3(from.getX() + 0.05, from.getY() + 0.5, from.getZ() + 0.5), true));
        assertEquals(MESSAGE + "pasted", use(to, new Vec3(to.getX() + 0.95, to.getY() + 0.5, to.getZ() + 0.5), false));

        assertEquals(config, target.getConnectionConfig(conduit("enhanced_energy"), Direction.EAST));
        // The target's west side still equals the source's unconfigured east side, so only the
        // clicked connection was written.
        assertEquals(source.getConnectionConfig(conduit("energy"), Direction.EAST),
                target.getConnectionConfig(conduit("enhanced_energy"), Direction.WEST));
    }
}
