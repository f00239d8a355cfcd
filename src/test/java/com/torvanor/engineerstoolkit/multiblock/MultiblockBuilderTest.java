/*
 * Drives the multiblock builder end to end, as a player would, on a host that runs both the server
 * and a client. start() writes a temporary data pack of templates and definitions, adds a
 * published definition through BuilderCatalogEvent, and reloads so the catalogue is built from
 * them. The tests share the static host, player and client. reset() after each test clears what a
 * test may leave behind, and stop() restores the resource manager, GUI scale and positions.
 * Helpers open the catalogue by sneak-using on stone under BASE, click widgets by their label, and
 * send select-then-place ActionPayload pairs, then tick the server so the replies come back.
 */
package com.torvanor.engineerstoolkit.multiblock;

import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.me.Grid;

import blusunrize.immersiveengineering.api.multiblocks.MultiblockHandler;
import blusunrize.immersiveengineering.api.multiblocks.TemplateMultiblock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.torvanor.engineerstoolkit.EngineersToolkit;
import com.torvanor.engineerstoolkit.example.ToolkitHost;
import com.torvanor.engineerstoolkit.testing.Play;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J23-J28: the multiblock builder as a player drives it, around x = 10000. */
class MultiblockBuilderTest {
    /**
     * Tests place structures at offsets from this point. start() moves both the server and the
     * client player here, so distance checks such as "too_far" are measured from it.
     */
    static final BlockPos BASE = new BlockPos(10000, 64, 0);
    static ToolkitHost.Running host;
    static ServerPlayer player;
    static Minecraft mc;
    /**
     * The server's resource manager from before the test pack is loaded; stop() reloads it.
     */
    static ResourceManager original;
    /**
     * start() saves the window's GUI scale here and sets it to 1, since widget positions and the
     * fixed pixel coordinates clicked in j24 depend on the scale. stop() restores it.
     */
    static double guiScale;
    static Path pack;
    /**
     * Read before start()'s own reload, so it tells whether server start-up wrote the discovery
     * report. j28 asserts it and then deletes the file.
     */
    static boolean reportAtStart;

    @BeforeAll
    static void start() throws Exception {
        host = host();
        player = host.player();
        mc = host.client();
        guiScale = mc.getWindow().getGuiScale();
        // A known scale of 1 keeps screen layout coordinates predictable for the clicks below.
        mc.getWindow().setGuiScale(1);
        // Every file() call writes under this directory's data folder, and the reload at the end
        // of start() uses it as the only pack.
        pack = Files.createTempDirectory("builder-pack");
        // An IE template, an inline and a template-backed definition, one import and one refused import.
        file("immersiveengineering/structure/multiblocks/coke_oven.nbt", "{size:[2,2,1],entities:[],palette:["
                + "{Name:\"immersiveengineering:cokebrick\"}],blocks:[{pos:[0,0,0],state:0},{pos:[1,0,0],state:0},"
                + "{pos:[0,1,0],state:0},{pos:[1,1,0],state:0}]}");
        // An inline definition of two stone blocks, one above the other. Tests that show its ghost
        // expect "/ 2" stone in the HUD.
        file("engineerstoolkit/toolkit_multiblocks/pillar.json", "{\"name\":\"Pillar\",\"icon\":\"minecraft:stone\","
                + "\"blocks\":[{\"pos\":[0,0,0],\"block\":\"minecraft:stone\"},{\"pos\":[0,1,0],\"block\":\"minecraft:stone\"}]}");
        // Each of these is left out: switched off, for a mod not loaded, an unknown property, a part below the origin.
        String stone = "\"icon\":\"minecraft:stone\",\"name\":\"Bad\",\"blocks\":[{\"block\":\"minecraft:stone\",\"pos\":";
        // The shared fragment ends at the "pos" key, so each bad definition closes its one part
        // with its own position and, for property.json, a properties object.
        file("engineerstoolkit/toolkit_multiblocks/off.json", "{\"enabled\":false," + stone + "[0,0,0]}]}");
        file("engineerstoolkit/toolkit_multiblocks/other.json", "{\"required_mod\":\"nosuchmod\"," + stone + "[0,0,0]}]}");
        file("engineerstoolkit/toolkit_multiblocks/property.json",
                "{" + stone + "[0,0,0],\"properties\":{\"facing\":\"north\"}}]}");
        file("engineerstoolkit/toolkit_multiblocks/below.json", "{" + stone + "[0,-1,0]}]}");
        // Template-backed: its blocks come from the structure at engineerstoolkit:arch, written
        // next. That template has five obsidian blocks, so with three obsidian held j23 expects a
        // block count of 5 and "3/5".
        file("engineerstoolkit/toolkit_multiblocks/arch.json",
                "{\"name\":\"Arch\",\"icon\":\"minecraft:obsidian\",\"template\":\"engineerstoolkit:arch\"}");
        file("engineerstoolkit/structure/arch.nbt", "{size:[3,2,1],entities:[],palette:[{Name:\"minecraft:obsidian\"}],"
                + "blocks:[{pos:[0,0,0],state:0},{pos:[2,0,0],state:0},{pos:[0,1,0],state:0},{pos:[1,1,0],state:0},"
                + "{pos:[2,1,0],state:0}]}");
        // A .snbt path is written as plain text by file(). j23 expects this template to appear in
        // the catalogue as "Tower".
        file("engineerstoolkit/structure/multiblocks/tower.snbt", "{size:[1,3,1],entities:[],palette:["
                + "{Name:\"minecraft:iron_block\"}],blocks:[{pos:[0,0,0],state:0},{pos:[0,1,0],state:0},{pos:[0,2,0],state:0}]}");
        // Its single block carries block-entity nbt, one of the template cases that
        // BuilderTemplateImports.decode refuses in MultiblockRulesTest.
        file("engineerstoolkit/structure/multiblocks/chest.snbt", "{size:[1,1,1],palette:[{Name:\"minecraft:stone\"}],"
                + "blocks:[{pos:[0,0,0],state:0,nbt:{Items:[]}}]}");
        // Registered before the reload below, so the catalogue built by that reload already
        // includes this dirt definition. The listener stays on the bus for the rest of the run.
        NeoForge.EVENT_BUS.addListener(BuilderCatalogEvent.class, event -> event.register(new MultiblockDefinition(
                id("engineerstoolkit:published"), "engineerstoolkit", "Published", id("minecraft:dirt"),
                List.of(new MultiblockDefinition.Part(BlockPos.ZERO, Blocks.DIRT.defaultBlockState())), BlockPos.ZERO, "")));
        // Kept before the pack replaces it, so stop() can reload the original.
        original = host.server().getResourceManager();
        reportAtStart = Files.exists(report());
        reload(new MultiPackResourceManager(List.of(pack)));
        // The server and client positions are set separately, so both agree before any placement
        // or aiming.
        player.setPos(10000.5, 64, 0.5);
        mc.player.setPos(10000.5, 64, 0.5);
    }

    @AfterAll
    static void stop() {
        // Undoes start() in reverse: the original data first, then the window, then the positions.
        reload(original);
        mc.getWindow().setGuiScale(guiScale);
        player.setPos(0, 64, 0);
        mc.player.setPos(0, 64, 0);
    }

    @AfterEach
    void reset() {
        // Runs after each test so the next one starts with no screen, no aim, an empty inventory,
        // survival mode, no sneaking and no messages.
        mc.setScreen(null);
        mc.hitResult = null;
        player.getInventory().clearContent();
        player.setGameMode(GameType.SURVIVAL);
        player.setShiftKeyDown(false);
        player.messages.clear();
        // The tick syncs the cleared inventory to the client, so the client-side HUD counts start
        // from nothing.
        tick();
    }

    /** As /reload: the new packs, every reload listener, then the data sync to all players. */
    static void reload(ResourceManager manager) {
        // The same steps, in the same order, as a /reload.
        host.server().setResourceManager(manager);
        // The structure manager is reloaded too, so templates are read from the new manager.
        host.level().getStructureManager().onResourceManagerReload(manager);
        reloadListeners(manager);
        // A null player marks the sync as a reload for every player. j28 checks that a sync for
        // one joining player does not count as a reload.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(host.server().getPlayerList(), null));
    }

    static ResourceLocation id(String id) {
        return ResourceLocation.parse(id);
    }

    /** A data-pack file; a .nbt one is written as compressed NBT from the SNBT given. */
    static void file(String path, String text) throws Exception {
        Path target = pack.resolve("data").resolve(path);
        Files.createDirectories(target.getParent());
        // Anything other than .nbt, .snbt included, is written as text. A .nbt file is parsed from
        // SNBT and written gzip-compressed.
        if (!path.endsWith(".nbt")) Files.writeString(target, text);
        else try (OutputStream out = Files.newOutputStream(target)) {
            NbtIo.writeCompressed(TagParser.parseTag(text), out);
        }
    }

    /** A server tick (syncs the inventory to the client) and a client tick. */
    static void tick() {
        host.server().tickServer();
        // The local player's own tick count is advanced by hand each tick. j27 later swaps in a
        // new LocalPlayer whose count starts again at 0.
        mc.player.tickCount++;
        clientTicks(1);
    }

    static void holdBuilder() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EngineersToolkit.MULTIBLOCK_BUILDER.get()));
        tick();
    }

    /** Sneak-use on the ground: the catalogue screen opens. */
    static BuilderScreen openCatalogue() {
        // Puts a solid block under BASE so the sneak-use has a block face to hit.
        host.level().setBlock(BASE.relative(Direction.DOWN), Blocks.STONE.defaultBlockState(), 3);
        useOn(player, hit(BASE.relative(Direction.DOWN)), true);
        // Fails the test unless the use opened a BuilderScreen, and otherwise returns that screen.
        return assertInstanceOf(BuilderScreen.class, mc.screen);
    }

    static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    static String ui(String key, Object... args) {
        return text("builder.engineerstoolkit." + key, args);
    }

    /** The widget whose label (trimmed) is the text. */
    static AbstractWidget widget(Screen screen, String label) {
        // Labels are trimmed because catalogue rows are drawn with leading spaces, such as "
        // ae2".
        return Play.widget(screen, widget -> widget.getMessage().getString().trim().equals(label));
    }

    static void click(Screen screen, AbstractWidget widget) {
        // Clicks three pixels in from the widget's right edge and top. For example, a widget at x
        // 100, y 40 and 80 wide is clicked at (177, 43).
        Play.click(screen, widget.getX() + widget.getWidth() - 3, widget.getY() + 3);
    }

    static void press(KeyMapping key) {
        // KeyMapping.click registers one press for the bound key, and the tick lets the client act
        // on it.
        KeyMapping.click(key.getKey());
        tick();
    }

    /** Sneak-use, pick the mod and the structure, show its ghost. */
    static void startGhost(String mod, String structure) {
        holdBuilder();
        BuilderScreen screen = openCatalogue();
        click(screen, widget(screen, mod));
        click(screen, widget(screen, structure));
        click(screen, widget(screen, ui("show_ghost")));
        // Choosing to show the ghost closes the screen.
        assertNull(mc.screen);
    }

    /** A right-click on the block under pos by the client: the server places there. */
    static void useAt(BlockPos pos) {
        // The client player's held item handles the use against the block under pos. The server
        // then ticks six times so the placement request is handled and its replies arrive.
        mc.player.getItemInHand(InteractionHand.MAIN_HAND).getItem().useOn(new UseOnContext(mc.player,
                InteractionHand.MAIN_HAND, hit(pos.relative(Direction.DOWN))));
        // Six server ticks let the request be handled and its result and message come back.
        for (int i = 0; i < 6; i++) host.server().tickServer();
    }

    static Component lastMessage() {
        // The newest chat message sent to the server player. With no message, List.getLast throws
        // NoSuchElementException.
        return player.messages.getLast();
    }

    @Test
    void j23SneakUseOpensTheCatalogue() {
        holdBuilder();
        // Three obsidian toward the arch's five, checked below as "3/5".
        player.getInventory().add(new ItemStack(Blocks.OBSIDIAN, 3));
        tick();
        BuilderScreen screen = openCatalogue();
        // render returns the screen's drawn text lines. Mod rows are indented by six spaces.
        List<String> mods = render(screen);
        for (String mod : List.of("ae2", "engineerstoolkit", "immersiveengineering", "mekanism", "mekanismgenerators",
                "mekanism_extras", "pneumaticcraft")) {
            assertTrue(mods.contains("      " + mod), mod);
        }
        // Typing "pn" filters the mod list: pneumaticcraft stays and ae2 goes.
        screen.charTyped('p', 0);
        screen.charTyped('n', 0);
        assertFalse(render(screen).contains("      ae2"));
        assertTrue(render(screen).contains("      pneumaticcraft"));
        // Two backspaces empty the filter again before a mod is picked.
        screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);

        click(screen, widget(screen, "engineerstoolkit"));
        List<String> shown = render(screen);
        // Data-pack inline and template definitions, the published one and the import, the arch highlighted.
        for (String name : List.of("Arch", "Pillar", "Published", "Tower")) {
            assertTrue(shown.contains("      " + name), name);
        }
        // Five blocks is the arch's count, so the arch is the highlighted entry.
        assertTrue(shown.contains(ui("block_count", 5)));
        assertTrue(shown.contains("3/5"));
        // Back returns from the structure list to the full mod list.
        click(screen, widget(screen, text("gui.back")));
        assertTrue(render(screen).contains("      ae2"));
        click(screen, widget(screen, text("gui.done")));
        assertNull(mc.screen);
    }

    static Path report() {
        return FMLPaths.GAMEDIR.get().resolve("logs/toolkit-multiblock-discovery.json");
    }

    @Test
    void j28ServerStartAndReloadWriteTheDiscoveryReport() throws Exception {
        Path report = report();
        // Written during server start-up, as captured in reportAtStart.
        assertTrue(reportAtStart);
        Files.deleteIfExists(report);
        // A player joining is not a reload.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(host.server().getPlayerList(), player));
        assertFalse(Files.exists(report));
        // Reloading with the current manager must rewrite it.
        reload(host.server().getResourceManager());
        JsonObject json = JsonParser.parseString(Files.readString(report)).getAsJsonObject();
        // The report's entry count must match the live catalogue for this level.
        assertEquals(MultiblockCatalog.forLevel(host.level()).size(), json.get("catalogueEntries").getAsInt());
        assertTrue(json.toString().contains("immersiveengineering:coke_oven"), json.toString());
        String imports = json.get("templateImports").toString();
        // The pack's imports together must produce each of the three statuses at least once.
        for (String status : List.of("imported", "rejected", "duplicate")) {
            assertTrue(imports.contains("\"status\":\"" + status + "\""), imports);
        }
    }

    @Test
    void j24ConfigureChamberPortsByClickingThePreview() {
        holdBuilder();
        BuilderScreen screen = openCatalogue();
        click(screen, widget(screen, "pneumaticcraft"));
        // The pressure chamber is the highlighted entry, so Configure opens its settings with the
        // default ports.
        click(screen, widget(screen, ui("configure")));
        BuilderConfigScreen config = assertInstanceOf(BuilderConfigScreen.class, mc.screen);
        // Default ports: showing the ghost asks first, and "no" stays here.
        click(config, widget(config, ui("show_ghost")));
        ConfirmScreen confirm = assertInstanceOf(ConfirmScreen.class, mc.screen);
        click(confirm, widget(confirm, text("gui.no")));
        assertSame(config, mc.screen);
        // Valve tool; turn the preview to face +z, then click its middle (the box spans x 554-928, y 219-364).
        click(config, widget(config, ui("edit_valves")));
        // Press, drag and release turn the preview toward +z. The later click at the box's middle
        // then sets a valve there.
        config.mouseClicked(741, 291, 0);
        config.mouseDragged(785, 260, 0, 43.75, -31.25);
        config.mouseReleased(785, 260, 0);
        Play.click(config, 741, 291);
        // Applying the settings returns to the catalogue screen and keeps them for the next
        // Configure.
        click(config, widget(config, ui("apply_settings")));
        assertSame(screen, mc.screen);
        click(screen, widget(screen, ui("configure")));
        BuilderConfigScreen again = assertInstanceOf(BuilderConfigScreen.class, mc.screen);
        click(again, widget(again, ui("show_ghost")));
        assertNull(mc.screen);
        // The port code for (0, 1, 1) in a size-3 chamber, the middle of the +z face.
        int port = PneumaticBuilderProvider.code(new BlockPos(0, 1, 1), 3);
        // Both the client's selection and the configuration saved on the held item under
        // "configuration" must hold just that one port.
        assertEquals(List.of(port), BuilderClient.selected.configuration().valves());
        assertEquals(List.of(port), BuilderConfiguration.load(MultiblockBuilderItem.settings(
                player.getMainHandItem()).getCompound("configuration")).valves());
    }

    @Test
    void j24ConfigureMekanismAndAe2Layouts() {
        holdBuilder();
        BuilderScreen screen = openCatalogue();
        click(screen, widget(screen, "mekanism"));
        click(screen, widget(screen, text("multiblock.engineerstoolkit.dynamic_tank")));
        click(screen, widget(screen, ui("configure")));
        BuilderConfigScreen tank = assertInstanceOf(BuilderConfigScreen.class, mc.screen);
        render(tank);
        // A click on the width button labelled 3 changes the tank's width, giving the 18 x 5 x 3
        // layout checked next.
        click(tank, widget(tank, ui("config.width", 3)));
        assertTrue(render(tank).contains("18 x 5 x 3"));
        click(tank, widget(tank, ui("apply_settings")));
        // The tank is hollow: 18 * 5 * 3 = 270 cells minus a 16 * 3 * 1 = 48 interior leaves 222
        // blocks.
        assertTrue(render(screen).contains(ui("block_count", 18 * 5 * 3 - 16 * 3 * 1)));

        click(screen, widget(screen, text("gui.back")));
        click(screen, widget(screen, "ae2"));
        click(screen, widget(screen, ui("configure")));
        BuilderConfigScreen frame = assertInstanceOf(BuilderConfigScreen.class, mc.screen);
        // The axis button labelled Y and off. Clicking it changes the frame layout to 2 x 2 x 1.
        click(frame, widget(frame, ui("config.axis", "Y", text("options.off"))));
        assertTrue(render(frame).contains("2 x 2 x 1"));
        click(frame, widget(frame, ui("show_ghost")));
        assertNull(mc.screen);
        assertEquals(Ae2BuilderProvider.config(2, 3), BuilderClient.selected.configuration());
    }

    @Test
    void j25GhostKeysMoveScreenAndHud() {
        startGhost("engineerstoolkit", "Pillar");
        // The ghost follows aim, so with the hit on this block its origin is the cell above it.
        BlockPos ground = BASE.offset(3, -1, 3);
        host.level().setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        mc.hitResult = hit(ground);
        tick();
        BlockPos origin = ground.relative(Direction.UP);
        assertEquals(origin, BuilderClient.origin);
        // Dirt set only in the client level, in the pillar's upper cell, so the HUD counts one
        // obstruction.
        mc.level.setBlock(origin.relative(Direction.UP), Blocks.DIRT.defaultBlockState(), 3);
        List<String> hud = hud();
        assertTrue(hud.contains(ui("following")));
        String stone = new ItemStack(Blocks.STONE).getHoverName().getString() + "  ";
        // The stone line pairs the held count with the pillar's need of 2.
        assertTrue(hud.stream().anyMatch(line -> line.startsWith(stone) && line.endsWith(" / 2")));
        assertTrue(hud.contains(ui("obstructions", 1)));
        // Posts a render stage event so the ghost's drawing runs. Nothing about it is asserted.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), new Camera()));

        // Once anchored, aiming elsewhere no longer moves the origin.
        press(BuilderClient.ANCHOR);
        mc.hitResult = hit(BASE.relative(Direction.DOWN));
        tick();
        assertEquals(origin, BuilderClient.origin);
        assertTrue(hud().contains(ui("anchored")));
        // One quarter turn takes the rotation from 0 to 1 and the front to west.
        press(BuilderClient.ROTATE);
        assertEquals(1, BuilderClient.rotation);
        assertTrue(hud().contains(ui("front", ui("direction.west"))));

        press(BuilderClient.MOVE);
        BuilderMoveScreen move = assertInstanceOf(BuilderMoveScreen.class, mc.screen);
        // Each row: the coordinate box, "-", "+". X's "+", then Y typed out of reach (Done refuses it).
        click(move, (AbstractWidget) move.children().get(2));
        assertEquals(origin.offset(1, 0, 0), BuilderClient.origin);
        // Child 3 is the first box of the second row, Y's coordinate box.
        AbstractWidget y = (AbstractWidget) move.children().get(3);
        click(move, y);
        // Three backspaces clear the Y box before 200 is typed.
        for (int i = 0; i < 3; i++) move.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        for (char c : "200".toCharArray()) move.charTyped(c, 0);
        click(move, widget(move, text("gui.done")));
        // Done keeps the screen open and shows the 32-block move limit, and the origin stays where
        // it was.
        assertSame(move, mc.screen);
        assertTrue(render(move).contains(ui("move_limit", 32)));
        assertEquals(origin.offset(1, 0, 0), BuilderClient.origin);
        // Returning to follow-aim closes the screen and saves the structure id in the item's
        // settings.
        click(move, widget(move, ui("follow_aim")));
        assertNull(mc.screen);
        assertEquals("engineerstoolkit:pillar", MultiblockBuilderItem.settings(player.getMainHandItem()).getString("id"));
        tick();
        // Still aimed at the stone under BASE, the origin follows back to BASE.
        assertEquals(BASE, BuilderClient.origin);

        // Cancel hides the ghost, so the HUD draws nothing.
        press(BuilderClient.CANCEL);
        assertTrue(hud().isEmpty());
        // Removes the client-only dirt so later tests see a clear cell.
        mc.level.setBlock(origin.relative(Direction.UP), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void j26UsePlacesFromTheInventoryAndForms() {
        Item brick = BuiltInRegistries.ITEM.get(id("immersiveengineering:cokebrick"));
        startGhost("immersiveengineering", text("multiblock.engineerstoolkit.coke_oven"));
        // Five bricks for the oven's four, so one is left after placing.
        player.getInventory().add(new ItemStack(brick, 5));
        BlockPos origin = BASE.offset(-6, 0, 6);
        host.level().setBlock(origin.relative(Direction.DOWN), Blocks.STONE.defaultBlockState(), 3);
        useAt(origin);
        // The 2 x 2 x 1 template lands on origin and extends one block toward -x.
        for (BlockPos part : List.of(origin, origin.offset(-1, 0, 0), origin.offset(0, 1, 0), origin.offset(-1, 1, 0))) {
            assertEquals(BuiltInRegistries.BLOCK.get(id("immersiveengineering:cokebrick")),
                    host.level().getBlockState(part).getBlock(), player.messages.toString());
        }
        assertEquals(1, player.getInventory().countItem(brick));
        // The structure is formed as well as placed, and the oven's formed set holds the -x brick.
        assertEquals(Component.translatable("builder.engineerstoolkit.formed"), lastMessage());
        var oven = (TemplateMultiblock) MultiblockHandler.getByUniqueName(id("immersiveengineering:multiblocks/coke_oven"));
        assertTrue(oven.getFormed(host.level()).contains(origin.offset(-1, 0, 0)));
    }

    static final AEItemKey STONE = AEItemKey.of(new ItemStack(Blocks.STONE));

    /** An ME network with stone, reached through an access point the held builder is linked to. */
    static Grid network(BlockPos point, int stone) {
        Grid grid = meGrid(point, 1_000_000, new ItemStack(Blocks.STONE, stone));
        accessPoint(point).getMainNode().getNode().setActive(true);
        accessPoint(point).link(player.getMainHandItem());
        return grid;
    }

    static long stored(Grid grid) {
        // Simulated extraction of up to 1000 stone, which reads the network's count without
        // removing any.
        return grid.getStorageService().getInventory().extract(STONE, 1000, Actionable.SIMULATE, IActionSource.empty());
    }

    @Test
    void j27MaterialCountsComeFromInventoryAndNetworkThrottled() {
        BlockPos point = BASE.offset(0, 0, -8);
        startGhost("engineerstoolkit", "Pillar");
        Grid grid = network(point, 5);
        // One stone in the inventory plus five on the network gives the 6 expected in the HUD.
        player.getInventory().add(new ItemStack(Blocks.STONE, 1));
        // The client asks while the ghost is shown: the HUD adds the network's count to the inventory's.
        for (int i = 0; i < 20; i++) tick();
        String stoneName = new ItemStack(Blocks.STONE).getHoverName().getString();
        assertTrue(hud().contains(stoneName + "  6 / 2"), hud().toString());
        // Ten server ticks pass the throttle window so the next query is answered.
        for (int i = 0; i < 10; i++) host.server().tickServer();
        // The network now holds 10 stone, so with the held one the HUD reads 11.
        grid.getStorageService().insert(STONE, 5, Actionable.MODULATE, IActionSource.empty());
        var query = new BuilderNetwork.ActionPayload(3, 0, "engineerstoolkit:pillar", BuilderClient.selected.stamp(),
                BASE, 0, true);
        PacketDistributor.sendToServer(query);
        assertTrue(hud().contains(stoneName + "  11 / 2"), hud().toString());
        // A second query within 10 ticks is dropped.
        grid.getStorageService().insert(STONE, 5, Actionable.MODULATE, IActionSource.empty());
        PacketDistributor.sendToServer(query);
        assertTrue(hud().contains(stoneName + "  11 / 2"));
        // Placing takes from the network.
        BlockPos origin = BASE.offset(2, 0, -6);
        useAt(origin);
        assertEquals(Blocks.STONE, host.level().getBlockState(origin.offset(0, 1, 0)).getBlock());
        assertEquals(13, stored(grid));
        assertEquals(1, player.getInventory().countItem(Blocks.STONE.asItem()));
        // The pillar has nothing to form, so the reply asks for manual forming.
        assertEquals(Component.translatable("builder.engineerstoolkit.manual_form"), lastMessage());
        // After a respawn in the same level the new player's tick count starts at 0; its asks still go out.
        for (int i = 0; i < 10; i++) host.server().tickServer();
        LocalPlayer before = mc.player;
        // The new client player holds only a copy of the builder, so the 13 it is shown is the
        // network's count alone.
        mc.player = new LocalPlayer(mc.level, player.getUUID(), "Engineer");
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, before.getMainHandItem().copy());
        tick();
        List<String> shown = hud();
        // The original client player is put back before the assertion so later tests use it.
        mc.player = before;
        assertTrue(shown.contains(stoneName + "  13 / 2"), shown.toString());
        // Removes the access point's block.
        host.level().setBlock(point, Blocks.AIR.defaultBlockState(), 3);
    }

    static MultiblockDefinition catalogued(String key) {
        return MultiblockCatalog.forLevel(host.level()).get(id(key));
    }

    /** Select, then place, as the client sends them. */
    static void place(MultiblockDefinition definition, BlockPos origin, int rotation) {
        // Definitions without a configuration send an empty tag.
        CompoundTag configuration = definition.configuration() == null ? new CompoundTag()
                : definition.configuration().save();
        // Action 0 selects and action 1 places, sent in that order with the same stamp and
        // configuration.
        for (int action = 0; action < 2; action++) {
            PacketDistributor.sendToServer(new BuilderNetwork.ActionPayload(action, 0, definition.id().toString(),
                    definition.stamp(), origin, rotation, true, configuration));
        }
        for (int i = 0; i < 6; i++) host.server().tickServer();
    }

    static void assertSaid(String key) {
        assertEquals(Component.translatable("builder.engineerstoolkit." + key), lastMessage());
    }

    @Test
    void invalidDataPackDefinitionsAreLeftOut() {
        var catalogue = MultiblockCatalog.forLevel(host.level());
        assertTrue(catalogue.containsKey(id("engineerstoolkit:pillar")) && catalogue.containsKey(id("engineerstoolkit:arch")));
        // Each bad file is missing from the catalogue by its file name.
        for (String bad : List.of("off", "other", "property", "below")) {
            assertFalse(catalogue.containsKey(id("engineerstoolkit:" + bad)), bad);
        }
    }

    @Test
    void actionsForAStaleOrUnselectedStructureChangeNothing() {
        holdBuilder();
        MultiblockDefinition pillar = catalogued("engineerstoolkit:pillar");
        BlockPos at = BASE.offset(-4, 0, -12);
        // A stamp one past the current one marks the catalogue as changed and refuses the action.
        PacketDistributor.sendToServer(new BuilderNetwork.ActionPayload(0, 0, "engineerstoolkit:pillar",
                pillar.stamp() + 1, at, 0, true));
        assertSaid("catalog_changed");
        // A select carrying an empty configuration, then a place. Neither may change the held item
        // or the world.
        PacketDistributor.sendToServer(new BuilderNetwork.ActionPayload(0, 0, "engineerstoolkit:pillar",
                pillar.stamp(), at, 0, true, BuilderConfiguration.load(new CompoundTag()).save()));
        PacketDistributor.sendToServer(new BuilderNetwork.ActionPayload(1, 0, "engineerstoolkit:pillar",
                pillar.stamp(), at, 0, true));
        assertTrue(MultiblockBuilderItem.settings(player.getMainHandItem()).isEmpty());
        assertTrue(host.level().getBlockState(at).isAir());
    }

    @Test
    void placementRefusals() {
        holdBuilder();
        MultiblockDefinition pillar = catalogued("engineerstoolkit:pillar");
        BlockPos at = BASE.offset(8, 0, 8);
        // 40 blocks beyond BASE.offset(8, 0, 8), so 48 blocks east of the player, which is refused
        // as too far.
        place(pillar, at.offset(40, 0, 0), 0);
        assertSaid("too_far");
        // Block coordinates >> 4 give the chunk. For x 10008 and z 8 that is chunk (625, 0),
        // unloaded only for this one placement.
        host.level().setChunkLoaded(at.getX() >> 4, at.getZ() >> 4, false);
        place(pillar, at, 0);
        host.level().setChunkLoaded(at.getX() >> 4, at.getZ() >> 4, true);
        assertSaid("unavailable");
        // Adventure mode refuses the placement for lack of permission.
        player.setGameMode(GameType.ADVENTURE);
        place(pillar, at, 0);
        assertSaid("permission");
        player.setGameMode(GameType.SURVIVAL);
        // Dirt in the pillar's upper cell. The refusal names that cell's coordinates.
        host.level().setBlock(at.offset(0, 1, 0), Blocks.DIRT.defaultBlockState(), 3);
        place(pillar, at, 0);
        assertEquals(Component.translatable("builder.engineerstoolkit.obstructed", at.getX(), at.getY() + 1, at.getZ()),
                lastMessage());
        host.level().setBlock(at.offset(0, 1, 0), Blocks.AIR.defaultBlockState(), 3);
        // The inventory was cleared by reset(), so the stone is missing. The message's arguments
        // are not checked, only its key.
        place(pillar, at, 0);
        assertEquals("builder.engineerstoolkit.missing",
                ((TranslatableContents) lastMessage().getContents()).getKey());
        assertTrue(host.level().getBlockState(at).isAir());
        // A block of another machine touching the new one.
        BlockPos tank = BASE.offset(12, 0, -12);
        // A Mekanism tank casing next to where the new tank goes.
        host.level().setBlock(tank.offset(2, 1, 0), BuiltInRegistries.BLOCK.get(id("mekanism:dynamic_tank"))
                .defaultBlockState(), 3);
        place(catalogued("mekanism:dynamic_tank"), tank, 0);
        assertSaid("machine_gap");
        BlockPos chamber = BASE.offset(-12, 0, 12);
        // A pressure chamber wall placed the same way, next to the new chamber.
        host.level().setBlock(chamber.offset(2, 0, 2), BuiltInRegistries.BLOCK.get(
                id("pneumaticcraft:pressure_chamber_wall")).defaultBlockState(), 3);
        place(catalogued("pneumaticcraft:pressure_chamber"), chamber, 0);
        assertSaid("pneumatic_gap");
        // Neither refused machine left a block at its origin.
        assertTrue(host.level().getBlockState(chamber).isAir() && host.level().getBlockState(tank).isAir());
    }

    /**
     * Static so the bus listener added in the test can read it. The listener stays registered
     * afterwards, and the flag being false keeps it inert.
     */
    static boolean refuseUpperBlock;

    @Test
    void failedPlacementRollsBackWorldAndNetwork() {
        BlockPos at = BASE.offset(-2, 0, -14);
        // Cancels only the placement of the pillar's upper block, so the lower block has been
        // placed before the refusal.
        NeoForge.EVENT_BUS.addListener(BlockEvent.EntityPlaceEvent.class, event -> {
            if (refuseUpperBlock && event.getPos().equals(at.offset(0, 1, 0))) event.setCanceled(true);
        });
        holdBuilder();
        // One stone on the network and one held, so the pillar's two stone draw on both sources
        // before the refusal.
        Grid grid = network(BASE.offset(-2, 0, -10), 1);
        player.getInventory().add(new ItemStack(Blocks.STONE, 1));
        // Reset in finally so a failing placement cannot leave the listener active for later
        // tests.
        refuseUpperBlock = true;
        try {
            place(catalogued("engineerstoolkit:pillar"), at, 0);
        } finally {
            refuseUpperBlock = false;
        }
        assertSaid("permission");
        // Both cells are air again, and each source holds its one stone once more.
        assertTrue(host.level().getBlockState(at).isAir() && host.level().getBlockState(at.offset(0, 1, 0)).isAir());
        assertEquals(1, stored(grid));
        assertEquals(1, player.getInventory().countItem(Blocks.STONE.asItem()));
        host.level().setBlock(BASE.offset(-2, 0, -10), Blocks.AIR.defaultBlockState(), 3);
    }

    static boolean refuseForming;

    @Test
    void autoFormInCreativeTakesNoItems() {
        // Cancels every multiblock form event while refuseForming is set, and only then.
        NeoForge.EVENT_BUS.addListener(MultiblockHandler.MultiblockFormEvent.class, event -> {
            if (refuseForming) event.setCanceled(true);
        });
        holdBuilder();
        // In creative mode no materials are taken, so each machine can be placed without items.
        player.setGameMode(GameType.CREATIVE);
        place(catalogued("mekanism:dynamic_tank"), BASE.offset(-16, 0, -4), 0);
        assertSaid("formed");
        place(catalogued("pneumaticcraft:pressure_chamber"), BASE.offset(-16, 0, 4), 0);
        assertSaid("formed");
        place(catalogued("ae2:controller"), BASE.offset(-16, 0, 10), 0);
        assertSaid("ae2_placed");
        // The coke oven turned a quarter: its parts and trigger turn with it.
        BlockPos oven = BASE.offset(16, 0, 0);
        Item brick = BuiltInRegistries.ITEM.get(id("immersiveengineering:cokebrick"));
        player.getInventory().add(new ItemStack(brick, 4));
        // Rotation 1 turns a cell at (x, z) to (-z, x). The brick at (-1, 1, 0) therefore lands at
        // (0, 1, -1).
        place(catalogued("immersiveengineering:coke_oven"), oven, 1);
        assertSaid("formed");
        assertEquals(BuiltInRegistries.BLOCK.get(id("immersiveengineering:cokebrick")),
                host.level().getBlockState(oven.offset(0, 1, -1)).getBlock());
        refuseForming = true;
        try {
            // Placed clear of the first oven, with forming refused.
            place(catalogued("immersiveengineering:coke_oven"), oven.offset(0, 0, 6), 0);
        } finally {
            refuseForming = false;
        }
        assertSaid("form_failed");
        // Neither the formed nor the refused oven took any of the four bricks.
        assertEquals(4, player.getInventory().countItem(brick));
    }
}
