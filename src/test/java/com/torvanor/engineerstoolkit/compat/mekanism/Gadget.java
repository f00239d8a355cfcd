package com.torvanor.engineerstoolkit.compat.mekanism;

import com.torvanor.engineerstoolkit.EngineersToolkit;
import com.torvanor.engineerstoolkit.GadgetFeedbackOverlay;
import com.torvanor.engineerstoolkit.compat.ConfigurationProfile;
import com.torvanor.engineerstoolkit.example.ToolkitHost;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.Grid;
import appeng.me.service.StorageService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Drives the configuration gadget as the booted example's player for the adapter tests of issue 8. */
public final class Gadget {
    public static final String MESSAGE = "message.engineerstoolkit.configuration_gadget.";

    private Gadget() {}

    public static ToolkitHost.Running host() {
        try {
            return ToolkitHost.boot(List.of());
        } catch (IOException failed) {
            throw new UncheckedIOException(failed);
        }
    }

    public static ServerLevel level() {
        return host().level();
    }

    /** The example's player, in survival, far from the test blocks, with an empty inventory and a fresh gadget in hand. */
    public static ServerPlayer player() {
        ServerPlayer player = host().player();
        player.setGameMode(GameType.SURVIVAL);
        player.setShiftKeyDown(false);
        player.setPos(0.5, 64, 0.5);
        player.getInventory().clearContent();
        player.getInventory().selected = 0;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EngineersToolkit.CONFIGURATION_GADGET.get()));
        return player;
    }

    /** Sneak-uses (copy) or uses (paste) the gadget in hand on a face; returns the shown message keys. */
    public static List<String> use(ServerPlayer player, BlockPos pos, Direction face, boolean sneak) {
        player.setShiftKeyDown(sneak);
        player.messages.clear();
        ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false));
        player.setShiftKeyDown(false);
        // every outcome shows a message: the result, or an empty one beside a fresh report
        if (player.messages.isEmpty()) return List.of();
        Component shown = player.messages.getLast();
        if (!shown.getString().isEmpty()) return List.of(key(shown));
        return GadgetFeedbackOverlay.lastReport().stream().map(Gadget::key).toList();
    }

    public static List<String> copy(ServerPlayer player, BlockPos pos) {
        return use(player, pos, Direction.UP, true);
    }

    public static List<String> paste(ServerPlayer player, BlockPos pos) {
        return use(player, pos, Direction.UP, false);
    }

    /**
     * An ME network reached through a wireless access point at pos, powered, with the gadget in the
     * player's hand linked to it: the gadget's upgrade item source.
     */
    public static StorageService meNetwork(ServerPlayer player, BlockPos pos) {
        level().setBlock(pos, AEBlocks.WIRELESS_ACCESS_POINT.block().defaultBlockState(), 3);
        var accessPoint = (WirelessAccessPointBlockEntity) level().getBlockEntity(pos);
        Grid grid = new Grid();
        grid.getEnergyService().setStoredPower(1_000_000);
        accessPoint.getMainNode().getNode().setGrid(grid);
        accessPoint.link(player.getMainHandItem());
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 2.5);
        return grid.getStorageService();
    }

    public static void store(StorageService storage, ItemStack stack) {
        storage.insert(AEItemKey.of(stack), stack.getCount(), Actionable.MODULATE, IActionSource.empty());
    }

    public static long stored(StorageService storage, ItemStack stack) {
        return storage.getCachedInventory().get(AEItemKey.of(stack));
    }

    /** Changes the settings of the profile stored in the gadget in hand, as an older copy would hold them. */
    public static void editStored(ServerPlayer player, java.util.function.Consumer<CompoundTag> edit) {
        ItemStack gadget = player.getMainHandItem();
        ConfigurationProfile profile = ConfigurationProfile.read(gadget);
        CompoundTag settings = profile.settings();
        edit.accept(settings);
        new ConfigurationProfile(profile.adapter(), profile.revision(), profile.block(), settings, profile.summary())
                .write(gadget);
    }

    public static String key(Component component) {
        return component.getContents() instanceof TranslatableContents text ? text.getKey() : component.getString();
    }
}
