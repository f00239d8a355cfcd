package com.torvanor.engineerstoolkit.compat.functionalstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.buuz135.functionalstorage.block.tile.DrawerTile;
import com.buuz135.functionalstorage.block.tile.StorageControllerTile;
import com.buuz135.functionalstorage.item.ConfigurationToolItem.ConfigurationAction;
import com.buuz135.functionalstorage.item.LinkingToolItem;
import com.torvanor.engineerstoolkit.example.ToolkitHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J20: Functional Storage drawers through the configuration gadget. */
class FunctionalStorageJobTest {
    static Item fs(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("functionalstorage", id)); }
    static Block block(String id) { return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("functionalstorage", id)); }

    static Component click(ServerPlayer player, BlockPos pos, boolean sneak) {
        player.setShiftKeyDown(sneak);
        ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.setShiftKeyDown(false);
        return player.messages.getLast();
    }

    @Test
    void copiesAndPastesADrawer() throws Exception {
        var host = ToolkitHost.boot(List.of());
        var level = host.level();
        ServerPlayer player = new ServerPlayer(host.server(), level, "Drawers");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "configuration_gadget"))));
        BlockPos controller = new BlockPos(9000, 64, 0), from = new BlockPos(9001, 64, 0), to = new BlockPos(9002, 64, 0);
        level.setBlock(controller, block("storage_controller").defaultBlockState(), 3);
        level.setBlock(from, block("oak_2").defaultBlockState(), 3);
        level.setBlock(to, block("oak_2").defaultBlockState(), 3);
        DrawerTile source = (DrawerTile) level.getBlockEntity(from), target = (DrawerTile) level.getBlockEntity(to);
        ((StorageControllerTile<?>) level.getBlockEntity(controller)).addConnectedDrawers(LinkingToolItem.ActionMode.ADD, from);
        source.setLocked(true);
        source.setPriority(7);
        source.getDrawerOptions().setActive(ConfigurationAction.TOGGLE_NUMBERS, false);
        source.getDrawerOptions().setAdvancedValue(ConfigurationAction.INDICATOR, 2);
        source.getStorageUpgrades().insertItem(0, new ItemStack(fs("gold_upgrade")), false);
        source.getUtilityUpgrades().insertItem(0, new ItemStack(fs("void_upgrade")), false);

        assertEquals(Component.translatable("message.engineerstoolkit.configuration_gadget.copied"), click(player, from, true));
        player.getInventory().setItem(5, new ItemStack(fs("gold_upgrade"), 2));
        player.getInventory().setItem(40, new ItemStack(fs("void_upgrade")));
        assertEquals(Component.translatable("message.engineerstoolkit.configuration_gadget.pasted"), click(player, to, false));

        assertTrue(target.isLocked());
        assertEquals(7, target.getPriority());
        assertFalse(target.getDrawerOptions().isActive(ConfigurationAction.TOGGLE_NUMBERS));
        assertEquals(2, target.getDrawerOptions().getAdvancedValue(ConfigurationAction.INDICATOR));
        assertEquals(controller, target.getControllerPos());
        assertEquals(fs("gold_upgrade"), target.getStorageUpgrades().getStackInSlot(0).getItem());
        assertEquals(fs("void_upgrade"), target.getUtilityUpgrades().getStackInSlot(0).getItem());
        assertEquals(1, player.getInventory().getItem(5).getCount());
        assertTrue(player.getInventory().getItem(40).isEmpty());
    }
}
