/*
 * Drives the spawn blocker's menu and screen from a booted host, as a player would: a block is
 * placed and opened with an empty hand, widgets are found by their label or translation key and
 * clicked at their centre, and each click is followed by a server tick and a client screen tick.
 * Edits land in a draft held in the menu's client data and reach the block entity only on apply or
 * confirm. Raw network actions check what the server accepts without the screen. Every test shares
 * the host's player and window, and the after-each step restores its position, closes any menu and
 * resets the GUI scale.
 */
package com.torvanor.engineerstoolkit.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvanor.engineerstoolkit.spawn.SpawnSettings.Redstone;
import com.torvanor.engineerstoolkit.spawn.SpawnSettings.Shape;
import com.torvanor.engineerstoolkit.testing.Play;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J30: the blocker's menu and screen, driven through the screen's own buttons and boxes. */
class SpawnBlockerMenuTest {
    private static final ResourceLocation ZOMBIE = SpawnWorld.id("zombie");
    private static final ResourceLocation PIG = SpawnWorld.id("pig");

    /** The host's player places a blocker listing the mobs, then opens it with an empty hand. */
    static SpawnBlockerBlockEntity open(BlockPos pos, Map<ResourceLocation, Boolean> mobs) {
        ServerPlayer player = Play.host().player();
        SpawnBlockerBlockEntity blocker = SpawnWorld.place(player, pos);
        // Each apply makes the mob entry live before the menu opens, so the draft starts as a copy
        // of these settings.
        mobs.forEach((id, blocked) -> blocker.apply(blocker.settings().withMob(id, blocked)));
        SpawnWorld.useOn(player, ItemStack.EMPTY, pos);
        // Without this tick the screen is read before the menu's data has reached it.
        tick();
        return blocker;
    }

    static SpawnBlockerScreen screen() {
        // The cast fails if some other screen is open and yields null when none is.
        return (SpawnBlockerScreen) Minecraft.getInstance().screen;
    }

    /** A server tick (menus broadcast) then a client tick of the screen. */
    static void tick() {
        Play.host().server().tickServer();
        if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.tick();
    }

    static String key(Component component) {
        // Plain-text labels such as "[ ]" give an empty key, so key predicates never match them.
        return component.getContents() instanceof TranslatableContents t ? t.getKey() : "";
    }

    static AbstractWidget widget(Predicate<AbstractWidget> which) {
        return Play.widget(screen(), which);
    }

    static void click(AbstractWidget widget) {
        // Clicks the widget's centre with button 0, for example x = 20.0 for a widget at x 10 and
        // 20 wide; there is no release, unlike Play.click, and the tick lets the server act on the
        // click.
        screen().mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
        tick();
    }

    /** Presses the button whose label is the spawn message with that key. */
    static void press(String name) {
        // For example, press("confirm") clicks the first visible widget keyed
        // "spawn.engineerstoolkit.confirm" and fails with an AssertionError if there is none.
        click(widget(w -> key(w.getMessage()).equals("spawn.engineerstoolkit." + name)));
    }

    static void type(EditBox box, String text) {
        click(box);
        // Clearing first and then sending each character through the screen makes the box see the
        // text as typed; an empty text just clears it, which resets a filter.
        box.setValue("");
        text.chars().forEach(c -> screen().charTyped((char) c, 0));
    }

    /** The row label buttons (leading spaces leave room for the portrait) in list order. */
    static List<String> rows() {
        // Only row labels carry seven leading spaces, so this drops every other button; strip
        // removes the padding before comparing with mob names.
        return Play.widgets(screen()).map(w -> w.getMessage().getString()).filter(text -> text.startsWith("       "))
                .map(String::strip).toList();
    }

    static List<String> shown() {
        return Play.render(screen());
    }

    static String name(ResourceLocation id) {
        return DnaFilterItem.name(id).getString();
    }

    /**
     * Static so that the position taken before each test is still there for the after-each step.
     */
    private static Vec3 before;

    @BeforeEach
    void remember() {
        before = Play.host().player().position();
    }

    /** Closes the menu and screen and puts the host's player back where it stood. */
    @AfterEach
    void close() {
        var player = Play.host().player();
        // Only a menu other than the inventory is closed, which also hands back any item left in
        // the menu's slots.
        if (player.containerMenu != player.inventoryMenu) player.closeContainer();
        player.setPos(before);
        Minecraft.getInstance().setScreen(null);
        // Puts back the scale that the area test changes to 2.
        Minecraft.getInstance().getWindow().setGuiScale(3);
    }

    @Test
    void ownerEditsTheDraftAndConfirmMakesItLive() {
        // Each test uses its own position along z so blockers placed by earlier tests do not
        // interfere.
        BlockPos pos = new BlockPos(11000, 70, 700);
        SpawnBlockerBlockEntity blocker = open(pos, Map.of(ZOMBIE, true, PIG, false));
        assertInstanceOf(SpawnBlockerScreen.class, Minecraft.getInstance().screen);
        // Map.of has no order, so pig before zombie is the screen's own ordering of the rows.
        assertEquals(List.of(name(PIG), name(ZOMBIE)), rows());
        List<String> shown = shown();
        assertTrue(shown.contains(SpawnMessages.text("active").getString()));
        assertTrue(shown.contains(SpawnMessages.text("trader_counts", 0L, 0L).getString()));

        // Pig is the only mob not blocked, so the one "[ ]" toggle is its row; clicking it sets
        // pig to true in the draft.
        click(widget(w -> w.getMessage().getString().equals("[ ]")));
        assertEquals(Map.of(ZOMBIE, true, PIG, true), SpawnSettings.load(
                screen().getMenu().clientData.getCompound("draft"), Minecraft.getInstance().level).mobs());
        // The block entity still holds the old settings, because only the draft changed.
        assertEquals(Map.of(ZOMBIE, true, PIG, false), blocker.settings().mobs(), "still a draft");

        press("confirm");
        assertEquals(Map.of(ZOMBIE, true, PIG, true), blocker.settings().mobs());
        var player = Play.host().player();
        assertSame(player.inventoryMenu, player.containerMenu, "confirm closes the menu");
    }

    static SpawnSettings draft() {
        return SpawnSettings.load(screen().getMenu().clientData.getCompound("draft"), Minecraft.getInstance().level);
    }

    static AbstractWidget labelled(String name) {
        String text = SpawnMessages.text(name).getString();
        // Matches on the end of the rendered text, so a label with text in front of the message
        // still matches; the first such widget wins.
        return widget(w -> w.getMessage().getString().endsWith(text));
    }

    @Test
    void mobsTabSearchesTogglesAllAndAddsFromTheCatalogue() {
        var wither = SpawnWorld.id("wither");
        var cow = SpawnWorld.id("cow");
        open(new BlockPos(11000, 70, 720), Map.of(ZOMBIE, true, PIG, false, wither, true));
        EditBox search = (EditBox) widget(w -> w instanceof EditBox);
        type(search, "zomb");
        assertEquals(List.of(name(ZOMBIE)), rows());
        type(search, "");
        // A checked row whose tooltip marks it protected is disabled, so it cannot be toggled off
        // from the screen.
        assertFalse(widget(w -> w.getMessage().getString().equals("[x]")
                && key(w.getTooltip().getMessage()).endsWith("protected_entry")).active, "protected rows stay as they are");

        // The first "all" click blocks every listed mob; the second unblocks them all, wither
        // included.
        click(labelled("all"));
        assertEquals(Map.of(ZOMBIE, true, PIG, true, wither, true), draft().mobs());
        click(labelled("all"));
        assertEquals(Map.of(ZOMBIE, false, PIG, false, wither, false), draft().mobs());

        assertTrue(Play.widgets(screen()).noneMatch(w -> key(w.getMessage()).endsWith("add_from_library")), "direct selection is off");
        int menu = screen().getMenu().containerId;
        // This request is sent straight to the server without the screen; while direct selection
        // is off, cow must not reach the draft.
        PacketDistributor.sendToServer(new SpawnNetwork.Action(menu, 5, cow.toString(), true, 0, 32, 0, 0));
        tick();
        assertFalse(draft().mobs().containsKey(cow));

        // The finally block turns direct selection off again so later tests see the default.
        SpawnBlockerConfig.DIRECT_SELECTION.set(true);
        try {
            tick();
            press("add_from_library");
            type((EditBox) widget(w -> w instanceof EditBox), "cow");
            assertEquals(List.of(name(cow)), rows());
            // After the "cow" search the catalogue shows one row, and its "+" adds cow to the
            // draft as blocked.
            click(widget(w -> w.getMessage().getString().equals("+")));
            assertTrue(draft().mobs().get(cow));
            // Wither has been false in the draft since the second "all" click, and this request
            // must leave it false.
            PacketDistributor.sendToServer(new SpawnNetwork.Action(menu, 5, wither.toString(), false, 0, 32, 0, 0));
            tick();
            assertFalse(draft().mobs().get(wither), "protected mobs are not added from the catalogue");
        } finally {
            SpawnBlockerConfig.DIRECT_SELECTION.set(false);
        }
    }

    @Test
    void dnaTabLoadsTheSelectedMobIntoTheFilterInTheSlot() {
        var player = Play.host().player();
        open(new BlockPos(11000, 70, 740), Map.of(ZOMBIE, true, PIG, true));
        // Selects the zombie row, which is the mob that load_dna writes into the filter.
        click(widget(w -> w.getMessage().getString().strip().equals(name(ZOMBIE))));
        press("dna_tab");
        player.getInventory().setItem(0, new ItemStack(SpawnContent.DNA.get()));
        // The test relies on this quick move of menu slot 28 carrying the filter from the player's
        // slot 0 into menu slot 0, which is read below.
        player.containerMenu.clicked(28, 0, ClickType.QUICK_MOVE, player);
        tick();
        // The button is active once a mob is selected and the filter sits in the slot.
        assertTrue(widget(w -> key(w.getMessage()).endsWith("load_dna")).active);
        press("load_dna");
        assertEquals(ZOMBIE, DnaFilterItem.dna(player.containerMenu.getSlot(0).getItem()));

        player.closeContainer();
        assertEquals(ZOMBIE, DnaFilterItem.dna(player.getInventory().getItem(0)), "closing gives the filter back");
        // Empties the slot so later tests do not start holding the filter.
        player.getInventory().setItem(0, ItemStack.EMPTY);
    }

    @Test
    void areaTabValidatesGeometryAndApplyMakesItLive() {
        Minecraft.getInstance().getWindow().setGuiScale(2);
        SpawnBlockerBlockEntity blocker = open(new BlockPos(11000, 70, 760), Map.of(ZOMBIE, true));
        press("area_tab");
        click(labelled("shape_cylinder"));
        // Collected while the cylinder shape shows all three boxes; the test keeps using these
        // references after switching shapes.
        List<EditBox> boxes = Play.widgets(screen()).filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        EditBox radius = boxes.get(0), bottom = boxes.get(1), top = boxes.get(2);
        click(labelled("shape_sphere"));
        // A radius of 40 is rejected: the screen shows invalid_geometry and the live shape stays
        // the cube it started as.
        type(radius, "40");
        press("apply");
        assertTrue(shown().contains(SpawnMessages.text("invalid_geometry").getString()));
        assertEquals(Shape.CUBE, blocker.settings().shape());
        type(radius, "10");
        press("apply");
        assertEquals(List.of(Shape.SPHERE, 10), List.of(blocker.settings().shape(), blocker.settings().radius()));

        click(labelled("shape_cylinder"));
        // A bottom of 100 above a top of 50 is refused, so the live shape stays the sphere applied
        // earlier.
        type(bottom, "100");
        type(top, "50");
        press("apply");
        assertEquals(Shape.SPHERE, blocker.settings().shape(), "bottom above top");
        // With no stored height range the check uses the sliders' range, as they do.
        screen().getMenu().clientData.remove("minY");
        screen().getMenu().clientData.remove("maxY");
        type(bottom, "50");
        type(top, "100");
        // Confirm also makes the area live: a cylinder of radius 10 from 50 to 100.
        press("confirm");
        assertEquals(List.of(Shape.CYLINDER, 10, 50, 100), List.of(blocker.settings().shape(),
                blocker.settings().radius(), blocker.settings().bottom(), blocker.settings().top()));
    }

    @Test
    void serverClampsGeometryAndIgnoresStaleMenus() {
        SpawnBlockerBlockEntity blocker = open(new BlockPos(11000, 70, 780), Map.of(ZOMBIE, true));
        int menu = screen().getMenu().containerId;
        // Every geometry value sent is out of range; the draft must hold the clamped sphere below,
        // with the mobs and redstone mode unchanged.
        PacketDistributor.sendToServer(new SpawnNetwork.Action(menu, 2, "", false, 1, 99, 5000, -1000));
        tick();
        assertEquals(new SpawnSettings(Shape.SPHERE, 32, -64, 319, Redstone.DISABLE_WHEN_POWERED,
                Map.of(ZOMBIE, true)), draft());
        // The id of a menu that is not open is used here, so the blocker must ignore this apply.
        PacketDistributor.sendToServer(new SpawnNetwork.Action(menu + 1, 6, "", false, 0, 32, 0, 0));
        assertEquals(Shape.CUBE, blocker.settings().shape(), "another menu's apply is ignored");
        PacketDistributor.sendToServer(new SpawnNetwork.Action(menu, 6, "", false, 0, 32, 0, 0));
        assertEquals(Shape.SPHERE, blocker.settings().shape());
    }

    @Test
    void redstoneButtonCyclesTheModeAndTheStatusShowsPowerAndTraders() {
        var level = Play.host().level();
        BlockPos pos = new BlockPos(11000, 70, 800);
        SpawnBlockerBlockEntity blocker = open(pos, Map.of(ZOMBIE, true, EntityType.getKey(EntityType.WANDERING_TRADER), true));
        AbstractWidget redstone = widget(w -> key(w.getMessage()).startsWith("spawn.engineerstoolkit.redstone"));
        // The mode cycles from disable-when-powered to enable-when-powered, then to ignore and
        // back again; three clicks return to the start, which is why the live mode below is
        // unchanged.
        click(redstone);
        assertEquals(Redstone.ENABLE_WHEN_POWERED, draft().redstone());
        click(redstone);
        assertEquals(Redstone.IGNORE, draft().redstone());
        click(redstone);
        assertEquals(Redstone.DISABLE_WHEN_POWERED, draft().redstone());

        // Full power at the block above the blocker switches the status to disabled under the
        // current mode.
        level.setSignal(pos.offset(0, 1, 0), 15);
        tick();
        assertTrue(shown().contains(SpawnMessages.text("disabled").getString()));
        level.setSignal(pos.offset(0, 1, 0), 0);
        tick();
        assertTrue(shown().contains(SpawnMessages.text("active").getString()));
        assertEquals(Redstone.DISABLE_WHEN_POWERED, blocker.settings().redstone());

        // A wandering trader spawned beside the blocker raises the first count shown from 0 to 1.
        SpawnWorld.spawns(EntityType.WANDERING_TRADER, pos.offset(1, 0, 0));
        tick();
        assertTrue(shown().contains(SpawnMessages.text("trader_counts", 1L, 0L).getString()));
    }

    @Test
    void onlyEditorsOpenTheBlocker() {
        var host = Play.host();
        BlockPos pos = new BlockPos(11000, 70, 820);
        SpawnWorld.place(host.player(), pos);
        ServerPlayer other = Play.newPlayer("Visitor11");
        SpawnWorld.useOn(other, ItemStack.EMPTY, pos);
        assertSame(other.inventoryMenu, other.containerMenu);
        // A player who neither placed the blocker nor has permission stays in the inventory menu
        // and is sent the denied message.
        assertEquals(SpawnMessages.text("denied"), other.messages.getLast());

        other.setPermissionLevel(2);
        SpawnWorld.useOn(other, ItemStack.EMPTY, pos);
        assertInstanceOf(SpawnBlockerMenu.class, other.containerMenu, "permission level 2 edits any blocker");
        other.closeContainer();
        // Even with permission level 2, adventure mode is refused.
        other.setGameMode(net.minecraft.world.level.GameType.ADVENTURE);
        SpawnWorld.useOn(other, ItemStack.EMPTY, pos);
        assertSame(other.inventoryMenu, other.containerMenu, "players who may not build are refused");

        // The finally block clears spawn protection so it does not affect other tests.
        host.server().setSpawnProtection(pos, 16);
        try {
            SpawnWorld.useOn(host.player(), ItemStack.EMPTY, pos);
            assertSame(host.player().inventoryMenu, host.player().containerMenu, "spawn protection refuses the owner");
        } finally {
            host.server().setSpawnProtection(BlockPos.ZERO, 0);
        }

        BlockPos unowned = pos.offset(0, 3, 0);
        // Set directly, not placed by a player, so the blocker has no owner.
        host.level().setBlock(unowned, SpawnContent.BLOCK.get().defaultBlockState(), 3);
        ServerPlayer builder = Play.newPlayer("Builder11");
        SpawnWorld.useOn(builder, ItemStack.EMPTY, unowned);
        assertInstanceOf(SpawnBlockerMenu.class, builder.containerMenu, "a blocker nobody placed is open to builders");
    }
}
