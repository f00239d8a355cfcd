package com.torvanor.engineerstoolkit.testing;

import com.torvanor.engineerstoolkit.EngineersToolkit;
import com.torvanor.engineerstoolkit.GadgetFeedbackOverlay;
import com.torvanor.engineerstoolkit.compat.ConfigurationProfile;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;
import com.torvanor.engineerstoolkit.example.ToolkitHost;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.Grid;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/** The booted host and what a player does in it, shared by the tests of every issue. */
public final class Play {
    public static final String MESSAGE = "message.engineerstoolkit.configuration_gadget.";

    private Play() {}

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

    /** Another player, new in the host's level. */
    public static ServerPlayer newPlayer(String name) {
        return new ServerPlayer(host().server(), level(), name);
    }

    public static Block block(String namespace, String path) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    public static Item item(String namespace, String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    /** Sets the state at the position and returns the block entity made there. */
    @SuppressWarnings("unchecked")
    public static <T> T place(BlockPos pos, BlockState state) {
        level().setBlock(pos, state, 3);
        return (T) level().getBlockEntity(pos);
    }

    public static <T> T place(BlockPos pos, Block block) {
        return place(pos, block.defaultBlockState());
    }

    /** A hit at the centre of the block, on its top face. */
    public static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /** A hit at the middle of the face. */
    public static BlockHitResult hit(BlockPos pos, Direction face) {
        return new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5,
                face.getStepZ() * 0.5), face, pos, false);
    }

    /** Right-clicks with the main hand, as the server handles it. */
    public static InteractionResult useOn(ServerPlayer player, BlockHitResult hit) {
        return ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND, hit);
    }

    /** Right-clicks with the main hand, sneaking or not; the player stands up again after. */
    public static InteractionResult useOn(ServerPlayer player, BlockHitResult hit, boolean sneak) {
        player.setShiftKeyDown(sneak);
        try {
            return useOn(player, hit);
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    /** Right-clicks the middle of the block's top face, sneaking or not. */
    public static void click(ServerPlayer player, BlockPos pos, boolean sneak) {
        useOn(player, hit(pos, Direction.UP), sneak);
    }

    /** A fresh configuration gadget in the player's main hand. */
    public static ItemStack gadgetInHand(ServerPlayer player) {
        ItemStack stack = new ItemStack(EngineersToolkit.CONFIGURATION_GADGET.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Empties the player's inventory and puts a fresh configuration gadget in the main hand. */
    public static ItemStack freshGadget(ServerPlayer player) {
        player.getInventory().clearContent();
        return gadgetInHand(player);
    }

    /** The host's player, in survival, far from the test blocks, with an empty inventory and a fresh gadget in hand. */
    public static ServerPlayer gadgetPlayer() {
        ServerPlayer player = host().player();
        player.setGameMode(GameType.SURVIVAL);
        player.setShiftKeyDown(false);
        player.setPos(0.5, 64, 0.5);
        player.getInventory().selected = 0;
        freshGadget(player);
        return player;
    }

    /** Uses the gadget in hand (sneaking to copy); returns the keys of what it showed. */
    public static List<String> use(ServerPlayer player, BlockHitResult hit, boolean sneak) {
        player.messages.clear();
        useOn(player, hit, sneak);
        return told(player);
    }

    public static List<String> copy(ServerPlayer player, BlockPos pos) {
        return use(player, hit(pos, Direction.UP), true);
    }

    public static List<String> paste(ServerPlayer player, BlockPos pos) {
        return use(player, hit(pos, Direction.UP), false);
    }

    /** The keys of the gadget's last word: its action-bar message, or beside an empty one the fresh report. */
    public static List<String> told(ServerPlayer player) {
        if (player.messages.isEmpty()) return List.of();
        Component shown = player.messages.getLast();
        return shown.getString().isEmpty() ? report() : List.of(key(shown));
    }

    /** The key of a translatable component, or its text. */
    public static String key(Component component) {
        return component.getContents() instanceof TranslatableContents text ? text.getKey() : component.getString();
    }

    /** The key of the last action-bar message the player was shown. */
    public static String lastMessage(ServerPlayer player) {
        return key(player.messages.getLast());
    }

    /** The keys of the last report that reached the client. */
    public static List<String> report() {
        return GadgetFeedbackOverlay.lastReport().stream().map(Play::key).toList();
    }

    /** The client leaves the world for a tick, which drops its last report, so the next one read is new. */
    public static void forgetReport() {
        Minecraft client = Minecraft.getInstance();
        var level = client.level;
        client.level = null;
        clientTicks(1);
        client.level = level;
    }

    /** Changes the settings of the profile stored in the gadget in hand, as an older copy would hold them. */
    public static void editStored(ServerPlayer player, Consumer<CompoundTag> edit) {
        ItemStack gadget = player.getMainHandItem();
        ConfigurationProfile profile = ConfigurationProfile.read(gadget);
        CompoundTag settings = profile.settings();
        edit.accept(settings);
        new ConfigurationProfile(profile.adapter(), profile.revision(), profile.block(), settings, profile.summary())
                .write(gadget);
    }

    /** A powered ME grid reached through a wireless access point placed at pos, holding the stacks. */
    public static Grid meGrid(BlockPos pos, double power, ItemStack... stored) {
        WirelessAccessPointBlockEntity point = place(pos, AEBlocks.WIRELESS_ACCESS_POINT.block());
        Grid grid = new Grid();
        point.getMainNode().getNode().setGrid(grid);
        grid.getEnergyService().setStoredPower(power);
        for (ItemStack stack : stored) store(grid, stack);
        return grid;
    }

    public static WirelessAccessPointBlockEntity accessPoint(BlockPos pos) {
        return (WirelessAccessPointBlockEntity) level().getBlockEntity(pos);
    }

    /**
     * An ME grid reached through a wireless access point at pos, powered, with the gadget in the
     * player's hand linked to it (the player standing by): the gadget's upgrade item source.
     */
    public static Grid linkedGrid(ServerPlayer player, BlockPos pos) {
        Grid grid = meGrid(pos, 1_000_000);
        accessPoint(pos).link(player.getMainHandItem());
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 2.5);
        return grid;
    }

    public static void store(Grid grid, ItemStack stack) {
        grid.getStorageService().insert(AEItemKey.of(stack), stack.getCount(), Actionable.MODULATE, IActionSource.empty());
    }

    public static long stored(Grid grid, ItemStack stack) {
        return grid.getStorageService().getCachedInventory().get(AEItemKey.of(stack));
    }

    /** An upgrade item source that hands out one item of a kind and runs a hook at one point of the exchange. */
    public static final class Source implements UpgradeItemSource {
        final Item handedOut;
        final Runnable onSimulate, onCommit;
        public boolean rolledBack;

        public Source(Item handedOut, Runnable onSimulate, Runnable onCommit) {
            this.handedOut = handedOut;
            this.onSimulate = onSimulate;
            this.onCommit = onCommit;
        }

        @Override public ItemStack simulate(ItemStack requested) {
            onSimulate.run();
            return requested.getItem() == handedOut ? requested.copyWithCount(1) : ItemStack.EMPTY;
        }

        @Override public ItemStack extract(ItemStack requested) { return requested.copy(); }

        @Override public void commit() { onCommit.run(); }

        @Override public void rollback() { rolledBack = true; }
    }

    /** Runs the body with the source standing in for the gadget's item source, then puts the old one back. */
    public static void withSource(UpgradeItemSource source, Runnable body) throws Exception {
        var field = UpgradeItemSources.class.getDeclaredField("factory");
        field.setAccessible(true);
        Object previous = field.get(null);
        UpgradeItemSources.register(context -> source);
        try {
            body.run();
        } finally {
            field.set(null, previous);
        }
    }

    /** Runs the mod's reload listeners over the resources, as the host does on start. */
    public static void reloadListeners(ResourceManager manager) {
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        for (PreparableReloadListener listener : event.getListeners()) listener.reload(manager);
    }

    public static void clientTicks(int ticks) {
        for (int tick = 0; tick < ticks; tick++) NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws the screen and returns the text it shows. */
    public static List<String> render(Screen screen) {
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
        screen.render(graphics, 0, 0, 0);
        return graphics.strings;
    }

    /** Draws the in-game overlays. */
    public static GuiGraphics drawHud() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
    }

    /** The text the in-game overlays show. */
    public static List<String> hud() {
        return drawHud().strings;
    }

    /** A left click (press and release) at the point of the screen. */
    public static void click(Screen screen, double x, double y) {
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    /** The visible widgets, in the order the screen added them. */
    public static Stream<AbstractWidget> widgets(Screen screen) {
        return screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(widget -> widget.visible);
    }

    public static AbstractWidget widget(Screen screen, Predicate<AbstractWidget> which) {
        return widgets(screen).filter(which).findFirst()
                .orElseThrow(() -> new AssertionError("No such widget on " + screen));
    }
}
