/*
 * Drives the guide as a player would, against one host booted once for the whole class. Input
 * helpers post the NeoForge screen event first and hand the input to the screen only when no
 * listener cancels it. shown() renders a frame and returns every string and tooltip drawn, which
 * is what the assertions read. Time is moved forward by shifting Util.timeSource rather than
 * sleeping, and each test ends in leave(), which clears the screen, menus, hands, held keys and
 * GUI scale so no test sees another's state.
 */
package com.torvanor.engineerstoolkit.guide;

import static com.torvanor.engineerstoolkit.testing.Play.clientTicks;
import static com.torvanor.engineerstoolkit.testing.Play.hit;
import static com.torvanor.engineerstoolkit.testing.Play.useOn;
import static com.torvanor.engineerstoolkit.testing.Play.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.torvanor.engineerstoolkit.ConfigurationPresetScreen;
import com.torvanor.engineerstoolkit.EngineersToolkit;
import com.torvanor.engineerstoolkit.example.ToolkitHost;
import com.torvanor.engineerstoolkit.spawn.SpawnBlockerScreen;
import com.torvanor.engineerstoolkit.spawn.SpawnContent;
import com.torvanor.engineerstoolkit.testing.Play;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J35: the guide key, the guide screen, the guide buttons of other screens and the gadget tooltip. */
class GuideTest {
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * Set once in boot and shared by every test; leave() resets what tests change on it.
     */
    static ToolkitHost.Running host;
    /** Time the tests let pass at once instead of sleeping, so the hold timing does not hang on the machine's speed. */
    static long skipped;

    @BeforeAll
    static void boot() {
        host = Play.host();
        // Every later clock read adds skipped, so letPass(360) moves the game's clock forward by
        // 360,000,000 ns at once.
        Util.timeSource = () -> System.nanoTime() + skipped;
    }

    static void letPass(int millis) {
        // The multiplication is done in long; in int, any value above 2147 ms would overflow.
        skipped += millis * 1_000_000L;
    }

    @AfterEach
    void leave() {
        // Closing the client screen alone does not close the server menu, so both are closed
        // before the hands are emptied on both sides.
        MC.setScreen(null);
        host.player().closeContainer();
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        MC.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Clears keys the tooltip test adds by hand (N and left shift), which would otherwise stay
        // down for later tests.
        InputConstants.KEYS_DOWN.clear();
        // Undoes the scale of 2 that the scrolling test sets for its mouse coordinates.
        MC.getWindow().setGuiScale(3);
    }

    static String text(String key) {
        return Component.translatable(key).getString();
    }

    static String page(String id) {
        return text(GuideContent.TEXT + id + ".title");
    }

    /**
     * The Render.Pre event is posted before render, as in a real frame, so listeners that track
     * hovering or timing run first; the result lists drawn strings first, then tooltips.
     */
    static List<String> shown(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(MC);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(MC.screen, graphics, mouseX, mouseY, 0));
        MC.screen.render(graphics, mouseX, mouseY, 0);
        List<String> all = new ArrayList<>(graphics.strings);
        all.addAll(graphics.tooltips);
        return all;
    }

    /** A key tapped with no screen open, as the keyboard handler does. */
    static void tapInWorld(int code) {
        // Press, click and release follow the keyboard handler's order, and the one client tick
        // lets key mapping consumers see the click.
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(code);
        KeyMapping.set(key, true);
        KeyMapping.click(key);
        KeyMapping.set(key, false);
        clientTicks(1);
    }

    /** A key pressed on the open screen; true when a listener swallowed it. */
    static boolean keyOnScreen(int code) {
        Screen screen = MC.screen;
        // A canceled event means the screen never receives the key, which is how the tests see
        // that the guide listener swallowed it.
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, code, 0, 0)).isCanceled()) return true;
        screen.keyPressed(code, 0, 0);
        return false;
    }

    static boolean typeOnScreen(char c) {
        Screen screen = MC.screen;
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, c, 0)).isCanceled()) return true;
        screen.charTyped(c, 0);
        return false;
    }

    /**
     * Press and release are posted separately, so a canceled press still lets the release through.
     */
    static void click(double x, double y) {
        Screen screen = MC.screen;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0)).isCanceled()) {
            screen.mouseClicked(x, y, 0);
        }
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, 0)).isCanceled()) {
            screen.mouseReleased(x, y, 0);
        }
    }

    /** Clicks the visible widget showing this text (or its start cut with "..."). */
    static void press(String label) {
        AbstractWidget widget = widget(MC.screen, candidate -> {
            String shown = candidate.getMessage().getString();
            // && binds tighter than ||, so a cut label matches on prefix: a widget showing "Spawn
            // Bl..." matches the label "Spawn Blocker" because that label starts with "Spawn Bl".
            return shown.equals(label) || shown.endsWith("...") && label.startsWith(shown.substring(0, shown.length() - 3));
        });
        // Two pixels in from the top-left corner lands inside the widget's bounds.
        click(widget.getX() + 2, widget.getY() + 2);
    }

    /** The host drawing a frame in which the tooltip of this stack is gathered (the mouse is over it). */
    static void hover(ItemStack stack) {
        // Renders a frame and then gathers the stack's tooltip, in that order, so listeners see
        // the same sequence as when the mouse rests on an item.
        shown(0, 0);
        NeoForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(stack));
    }

    static ToolkitGuideScreen guideAfterH() {
        tapInWorld(InputConstants.KEY_H);
        return assertInstanceOf(ToolkitGuideScreen.class, MC.screen);
    }

    @Test
    void hInTheWorldOpensThePageOfTheHeldItem() {
        // Only the offhand holds a guide item here; the main hand is empty.
        MC.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(SpawnContent.DNA.get()));
        guideAfterH();
        assertTrue(shown(0, 0).contains(page("spawn_dna")));
        press(text("screen.engineerstoolkit.guide.close"));
        assertNull(MC.screen);

        // The main hand comes before the offhand; a hand with no guide page falls back to the gadget page.
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SpawnContent.ITEM.get()));
        guideAfterH();
        assertTrue(shown(0, 0).contains(page("spawn_blocker")));
        MC.setScreen(null);
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EngineersToolkit.CONFIGURATION_GADGET.get()));
        MC.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        guideAfterH();
        assertTrue(shown(0, 0).contains(page("gadget")));
        MC.setScreen(null);
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        guideAfterH();
        assertTrue(shown(0, 0).contains(page("gadget")));
    }

    static ConfigurationPresetScreen openPresets() {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EngineersToolkit.CONFIGURATION_GADGET.get()));
        // Using the gadget on the server side opens its menu, and the presets screen then appears
        // on the client.
        ServerPlayerGameMode.useItem(host.player(), InteractionHand.MAIN_HAND);
        return assertInstanceOf(ConfigurationPresetScreen.class, MC.screen);
    }

    @Test
    void holdingHOverAGuideItemInAScreenOpensItsPage() {
        ConfigurationPresetScreen presets = openPresets();
        hover(new ItemStack(SpawnContent.DNA.get()));
        // The key press and its typed character are both swallowed, and a single tick is not
        // enough time to open the guide.
        assertTrue(keyOnScreen(InputConstants.KEY_H));
        assertTrue(typeOnScreen('h'));
        clientTicks(1);
        assertSame(presets, MC.screen);

        // Moves the clock past the 350 ms hold while H is still down.
        letPass(360);
        // The item is hovered again so the hold still finds a guide item under the mouse when the
        // tick runs.
        hover(new ItemStack(SpawnContent.DNA.get()));
        clientTicks(1);
        assertInstanceOf(ToolkitGuideScreen.class, MC.screen);
        assertTrue(shown(0, 0).contains(page("spawn_dna")));
        // Closing goes back to the screen it was opened from while its menu is still open.
        press(text("screen.engineerstoolkit.guide.close"));
        // assertSame checks it is the very same presets screen object, not a new one.
        assertSame(presets, MC.screen);
    }

    @Test
    void theHoldNeedsAHoveredGuideItemAndEndsWithTheKey() {
        ConfigurationPresetScreen presets = openPresets();
        // No guide item under the mouse: the key goes to the screen.
        hover(new ItemStack(Items.STONE));
        assertFalse(keyOnScreen(InputConstants.KEY_H));
        assertFalse(typeOnScreen('h'));

        // Over a guide item the tooltip key is swallowed too. Released before 350 ms, the hold is
        // dropped and no guide opens.
        hover(new ItemStack(EngineersToolkit.CONFIGURATION_GADGET.get()));
        // N is swallowed while a guide item is hovered, just as H is.
        assertTrue(keyOnScreen(InputConstants.KEY_N));
        assertTrue(keyOnScreen(InputConstants.KEY_H));
        // The release is canceled too, and it ends the hold before the clock moves forward.
        assertTrue(NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(presets, InputConstants.KEY_H, 0, 0)).isCanceled());
        letPass(360);
        hover(new ItemStack(EngineersToolkit.CONFIGURATION_GADGET.get()));
        clientTicks(1);
        assertSame(presets, MC.screen);
    }

    @Test
    void guideButtonsOfThePresetsAndSpawnBlockerScreensOpenTheirPages() {
        ConfigurationPresetScreen presets = openPresets();
        press(text("screen.engineerstoolkit.presets.guide"));
        assertInstanceOf(ToolkitGuideScreen.class, MC.screen);
        assertTrue(shown(0, 0).contains(page("presets")));
        press(text("screen.engineerstoolkit.guide.close"));
        assertSame(presets, MC.screen);
        MC.setScreen(null);
        host.player().closeContainer();

        // Flag 3 updates neighbours and sends the change to clients, so the client can open the
        // block's screen.
        BlockPos pos = new BlockPos(12000, 64, 0);
        host.level().setBlock(pos, SpawnContent.BLOCK.get().defaultBlockState(), 3);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Using the block with an empty hand opens the spawn blocker screen.
        useOn(host.player(), hit(pos));
        SpawnBlockerScreen blocker = assertInstanceOf(SpawnBlockerScreen.class, MC.screen);
        press(text("spawn.engineerstoolkit.guide"));
        assertInstanceOf(ToolkitGuideScreen.class, MC.screen);
        assertTrue(shown(0, 0).contains(page("spawn_blocker")));
        press(text("screen.engineerstoolkit.guide.close"));
        assertSame(blocker, MC.screen);
    }

    @Test
    void guideScreenShowsTheTreeSearchesNavigatesAndScrolls() {
        // The mouse coordinates used in this test, such as (30, 109) and (30, 55), are given at
        // GUI scale 2.
        MC.getWindow().setGuiScale(2);
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SpawnContent.ITEM.get()));
        guideAfterH();
        // The tree lists the page's group with the page marked; the article shows title and paragraphs.
        List<String> first = shown(0, 0);
        assertTrue(first.contains("> " + page("spawn_blocker")), first::toString);
        assertTrue(first.contains(page("spawn_dna")));
        // Only the first 30 characters are compared, because the article wraps paragraphs into
        // several drawn lines; this needs p1 to be at least 30 characters long.
        String firstLine = text(GuideContent.TEXT + "spawn_blocker.p1").substring(0, 30);
        assertTrue(first.stream().anyMatch(line -> line.startsWith(firstLine)));
        // An entry's tooltip shows its summary.
        assertTrue(shown(30, 80 + 24 + 5).contains(page("spawn_dna") + "\n" + text(GuideContent.TEXT + "spawn_dna.summary")));

        // Keys and the wheel scroll the article; Home goes back to the top.
        keyOnScreen(GLFW.GLFW_KEY_DOWN);
        // One Down press is enough to push the first line out of the visible area.
        assertFalse(shown(0, 0).stream().anyMatch(line -> line.startsWith(firstLine)));
        keyOnScreen(GLFW.GLFW_KEY_HOME);
        assertTrue(shown(0, 0).stream().anyMatch(line -> line.startsWith(firstLine)));
        // A negative wheel delta scrolls the article down, and a positive one scrolls it back up.
        MC.screen.mouseScrolled(300, 150, 0, -1);
        assertFalse(shown(0, 0).stream().anyMatch(line -> line.startsWith(firstLine)));
        MC.screen.mouseScrolled(300, 150, 0, 1);
        assertTrue(shown(0, 0).stream().anyMatch(line -> line.startsWith(firstLine)));
        String lastLine = text(GuideContent.TEXT + "spawn_blocker.p7");
        keyOnScreen(GLFW.GLFW_KEY_END);
        // The check is reversed here: the bottom drawn line is a wrapped piece of p7, so p7 must
        // end with it.
        assertTrue(shown(0, 0).stream().anyMatch(line -> lastLine.endsWith(line)));

        // Search flattens the tree; choosing a builder page lists the mod's machines.
        click(30, 55);
        for (char c : "generators structures".toCharArray()) typeOnScreen(c);
        press(page("mekanismgenerators_builder"));
        List<String> builder = shown(0, 0);
        assertTrue(builder.contains(text("guide.engineerstoolkit.machine_list")), builder::toString);
        List<Component> machines = GuideContent.machines("mekanismgenerators");
        assertFalse(machines.isEmpty());
        for (Component machine : machines) assertTrue(builder.contains("\u2022 " + machine.getString()), machine::getString);

        // Back goes up one group, Index to the top level, Close shuts the guide.
        press(text("screen.engineerstoolkit.guide.back"));
        List<String> up = shown(0, 0);
        // Back shows the parent group's list, which holds both the generators group and the main
        // mekanism page.
        assertTrue(up.contains(page("mod_mekanismgenerators")) && up.contains(page("mekanism")), up::toString);
        press(text("screen.engineerstoolkit.guide.index"));
        List<String> index = shown(0, 0);
        for (String group : List.of("config_group", "builder_group", "spawn_group", "mods")) {
            assertTrue(index.contains(page(group)), group);
        }
        press(page("mods"));
        assertTrue(shown(0, 0).contains(page("mod_mekanism")));
        // The wheel over the list scrolls the entries: the eleventh mod comes into the nine rows.
        assertFalse(shown(0, 0).contains(page("mod_pneumaticcraft")));
        // A single wheel notch over the entry list is enough to bring the eleventh mod into view.
        MC.screen.mouseScrolled(30, 150, 0, -1);
        assertTrue(shown(0, 0).contains(page("mod_pneumaticcraft")));
        // Index leaves the search box focused, so typing searches at once.
        press(text("screen.engineerstoolkit.guide.index"));
        // No click comes before typing, because Index has already focused the search box.
        for (char c : "pip".toCharArray()) typeOnScreen(c);
        List<String> found = shown(0, 0);
        assertTrue(found.contains(page("pipez")) && !found.contains(page("mods")), found::toString);
        press(text("screen.engineerstoolkit.guide.close"));
        assertNull(MC.screen);
    }

    static List<String> gadgetTooltip() {
        // Starts from a name line and a "stored" line; the tooltip listener edits this list in
        // place, and the result is read back from it.
        List<Component> lines = new ArrayList<>(List.of(Component.literal("Configuration Gadget"), Component.literal("stored")));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(EngineersToolkit.CONFIGURATION_GADGET.get()),
                MC.player, lines, TooltipFlag.NORMAL));
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void nAndShiftNSwitchTheGadgetTooltip() {
        openPresets();
        String guideHint = Component.translatable("tooltip.engineerstoolkit.guide",
                ToolkitGuideClient.OPEN_GUIDE.getTranslatedKeyMessage()).getString();
        List<String> plain = gadgetTooltip();
        // With no key held, the "stored" line is replaced by hints for the details key, the
        // description key and the guide key.
        assertEquals(List.of("Configuration Gadget",
                Component.translatable("tooltip.engineerstoolkit.details_key",
                        ToolkitGuideClient.SHOW_DETAILS.getTranslatedKeyMessage()).getString(),
                Component.translatable("tooltip.engineerstoolkit.description_key",
                        ToolkitGuideClient.SHOW_DESCRIPTION.getTranslatedKeyMessage()).getString(), guideHint), plain);

        // Holding N brings back the stored line and places it after the guide hint.
        InputConstants.KEYS_DOWN.add(InputConstants.KEY_N);
        assertEquals(List.of("Configuration Gadget", guideHint, "stored"), gadgetTooltip());
        // N stays down, so this is Shift+N, which shows the two description lines in place of the
        // stored data.
        InputConstants.KEYS_DOWN.add(InputConstants.KEY_LSHIFT);
        assertEquals(List.of("Configuration Gadget",
                text("tooltip.engineerstoolkit.configuration_gadget.description"),
                text("tooltip.engineerstoolkit.configuration_gadget.description_detail"), guideHint), gadgetTooltip());
    }

    @Test
    void unknownPagesFallBackAndSearchMatchesTitlesSummariesAndParents() {
        // An unknown id opens the first entry; a group opens on its first child.
        assertEquals("config_group", GuideContent.find("no_such_page").id());
        MC.setScreen(new ToolkitGuideScreen(null, "no_such_page"));
        assertTrue(shown(0, 0).contains(page("gadget")));

        // A query of only spaces browses the group the same way an empty query does.
        assertEquals(GuideContent.browse("mod_mekanism", ""), GuideContent.browse("mod_mekanism", "  "));
        // An empty query lists the group's direct children in order, including child groups.
        assertEquals(List.of("mekanism", "mekanism_config", "mekanism_builder", "mod_mekanismgenerators",
                "mod_mekanism_extras"), GuideContent.browse("mod_mekanism", "").stream().map(GuideContent.Entry::id).toList());
        // A query ignores the group, skips groups, folds case and also matches the parent id.
        assertEquals(List.of("mekanism_builder"),
                GuideContent.browse("", " MEKANISM STRUCT ").stream().map(GuideContent.Entry::id).toList());
        // The query mod_ae2 matches on the parent id, so the ae2 pages are found even though the
        // browsed group is spawn_group.
        assertTrue(GuideContent.browse("spawn_group", "mod_ae2").stream().map(GuideContent.Entry::id).toList()
                .containsAll(List.of("ae2", "ae2_config", "ae2_builder")));
        assertTrue(GuideContent.browse("", "copy settings").stream().anyMatch(entry -> entry.id().equals("gadget")));
        assertTrue(GuideContent.browse("", "zzz-nothing").isEmpty());
    }
}
