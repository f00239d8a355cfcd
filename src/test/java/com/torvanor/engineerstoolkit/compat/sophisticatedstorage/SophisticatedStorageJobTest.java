package com.torvanor.engineerstoolkit.compat.sophisticatedstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvanor.engineerstoolkit.example.ToolkitHost;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.p3pp3rf1y.sophisticatedcore.common.gui.SortBy;
import net.p3pp3rf1y.sophisticatedcore.settings.itemdisplay.ItemDisplaySettingsCategory;
import net.p3pp3rf1y.sophisticatedcore.settings.nosort.NoSortSettingsCategory;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pickup.PickupUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;

import org.junit.jupiter.api.Test;

/** J21: Sophisticated Storage through the configuration gadget. */
class SophisticatedStorageJobTest {
    static Item ss(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("sophisticatedstorage", id)); }
    static Block block(String id) { return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("sophisticatedstorage", id)); }

    static Component click(ServerPlayer player, BlockPos pos, boolean sneak) {
        player.setShiftKeyDown(sneak);
        ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.setShiftKeyDown(false);
        return player.messages.getLast();
    }

    @Test
    void copiesAndPastesAStorageWithATierUpgrade() throws Exception {
        var host = ToolkitHost.boot(List.of());
        var level = host.level();
        ServerPlayer player = new ServerPlayer(host.server(), level, "Storages");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "configuration_gadget"))));
        BlockPos from = new BlockPos(9000, 64, 100), to = new BlockPos(9001, 64, 100);
        level.setBlock(from, block("iron_barrel").defaultBlockState(), 3);
        level.setBlock(to, block("barrel").defaultBlockState(), 3);
        StorageBlockEntity source = (StorageBlockEntity) level.getBlockEntity(from);
        source.toggleLock();
        var storage = source.getStorageWrapper();
        storage.setSortBy(SortBy.COUNT);
        storage.getSettingsHandler().getTypeCategory(NoSortSettingsCategory.class).selectSlot(3);
        storage.getSettingsHandler().getTypeCategory(ItemDisplaySettingsCategory.class).selectSlot(5);
        storage.getSettingsHandler().getTypeCategory(ItemDisplaySettingsCategory.class).setColor(DyeColor.BLUE);
        storage.getUpgradeHandler().insertItem(0, new ItemStack(ss("pickup_upgrade")), false);
        var pickup = (PickupUpgradeWrapper) storage.getUpgradeHandler().getSlotWrappers().get(0);
        pickup.getFilterLogic().setAllowList(false);
        pickup.getFilterLogic().getFilterHandler().setStackInSlot(2, new ItemStack(Items.COBBLESTONE));

        assertEquals(Component.translatable("message.engineerstoolkit.configuration_gadget.copied"), click(player, from, true));
        player.getInventory().setItem(3, new ItemStack(ss("basic_to_iron_tier_upgrade")));
        player.getInventory().setItem(4, new ItemStack(ss("pickup_upgrade")));
        assertEquals(Component.translatable("message.engineerstoolkit.configuration_gadget.pasted"), click(player, to, false));

        assertEquals(block("iron_barrel"), level.getBlockState(to).getBlock());
        StorageBlockEntity target = (StorageBlockEntity) level.getBlockEntity(to);
        var pasted = target.getStorageWrapper();
        assertTrue(target.isLocked());
        assertEquals(SortBy.COUNT, pasted.getSortBy());
        assertEquals(Set.of(3), pasted.getSettingsHandler().getTypeCategory(NoSortSettingsCategory.class).getNoSortSlots());
        assertEquals(List.of(5), pasted.getSettingsHandler().getTypeCategory(ItemDisplaySettingsCategory.class).getSlots());
        assertEquals(DyeColor.BLUE, pasted.getSettingsHandler().getTypeCategory(ItemDisplaySettingsCategory.class).getColor());
        var module = (PickupUpgradeWrapper) pasted.getUpgradeHandler().getSlotWrappers().get(0);
        assertFalse(module.getFilterLogic().isAllowList());
        assertEquals(Items.COBBLESTONE, module.getFilterLogic().getFilterHandler().getStackInSlot(2).getItem());
        assertTrue(player.getInventory().getItem(3).isEmpty() && player.getInventory().getItem(4).isEmpty());
    }
}
