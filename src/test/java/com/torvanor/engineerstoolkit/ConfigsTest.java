/*
 * Checks both configs through a booted host. The client config's values appear in the config
 * screen registered on the container and set the report overlay's background opacity. The server
 * config, registered as the container's SERVER config, controls the direct, active and catalogue
 * fields of the spawn blocker menu's snapshot. Each test changes shared config and world state, so
 * restore resets both specs, closes screens and menus, empties the hand and calls
 * clientTicks(200).
 */
package com.torvanor.engineerstoolkit;

import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvanor.engineerstoolkit.example.ToolkitHost;
import com.torvanor.engineerstoolkit.spawn.SpawnBlockerConfig;
import com.torvanor.engineerstoolkit.spawn.SpawnBlockerMenu;
import com.torvanor.engineerstoolkit.spawn.SpawnContent;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J36: the CLIENT config drives the report overlay and NeoForge's config screen; the SERVER config gates the spawn blocker. */
class ConfigsTest {
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * One host serves both tests, so each places its block at its own position.
     */
    static ToolkitHost.Running host;

    @BeforeAll
    static void boot() {
        host = host();
    }

    @AfterEach
    void restore() {
        // Config values set inside a test would otherwise carry into the next one.
        ToolkitClientConfig.SPEC.resetToDefaults();
        SpawnBlockerConfig.SPEC.resetToDefaults();
        MC.setScreen(null);
        host.player().closeContainer();
        host.player().setShiftKeyDown(false);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        clientTicks(200);
    }

    @Test
    void clientConfigSetsReportOpacityAndNeoForgesScreenOpens() {
        IConfigScreenFactory factory = host.container().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // Opened with no parent screen, so closing it leaves MC.screen null, as asserted below.
        Screen config = factory.createScreen(host.container(), null);
        MC.setScreen(config);
        List<String> drawn = render(config);
        assertTrue(drawn.contains("client: gadgetReport.backgroundOpacityPercent = 65"), drawn::toString);
        assertTrue(drawn.contains("client: gadgetReport.displaySeconds = 6"));
        config.onClose();
        assertNull(MC.screen);

        ToolkitClientConfig.REPORT_BACKGROUND_OPACITY.set(40);
        // An empty gadget used on a machine reports that nothing is stored.
        BlockPos pos = new BlockPos(12000, 64, 16);
        host.level().setBlock(pos, SpawnContent.BLOCK.get().defaultBlockState(), 3);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EngineersToolkit.CONFIGURATION_GADGET.get()));
        useOn(host.player(), hit(pos));
        GuiGraphics shown = drawHud();
        assertTrue(shown.strings.contains("\u2022 " + Component.translatable(
                "tooltip.engineerstoolkit.configuration_gadget.empty").getString()), shown.strings::toString);
        // 40 % of 255 truncates to 102; the fill's fifth value is the color, whose top byte is the
        // alpha.
        assertEquals(102, shown.fills.getFirst()[4] >>> 24);

        // At 0 % the background is left out and only the 2 px accent bar is filled.
        ToolkitClientConfig.REPORT_BACKGROUND_OPACITY.set(0);
        useOn(host.player(), hit(pos));
        int[] first = drawHud().fills.getFirst();
        // The first fill is now only 2 px wide, the accent bar, since no background fill precedes
        // it.
        assertEquals(2, first[2] - first[0]);
    }

    @Test
    void serverConfigGatesTheSpawnBlockerWhereItIsRead() {
        // The SERVER-typed config registered on the container must be exactly
        // SpawnBlockerConfig.SPEC.
        assertSame(SpawnBlockerConfig.SPEC, host.container().getConfigs().stream()
                .filter(config -> config.getType() == ModConfig.Type.SERVER).findFirst().orElseThrow().getSpec());
        BlockPos pos = new BlockPos(12000, 64, 24);
        host.level().setBlock(pos, SpawnContent.BLOCK.get().defaultBlockState(), 3);
        useOn(host.player(), hit(pos));
        SpawnBlockerMenu menu = assertInstanceOf(SpawnBlockerMenu.class, MC.player.containerMenu);
        // clientData is read after a server tick, which is when the test expects a new snapshot to
        // have arrived.
        host.server().tickServer();
        // With the default config, direct selection is off, the catalogue is empty and the blocker
        // is active.
        assertFalse(menu.clientData.getBoolean("direct"));
        assertTrue(menu.clientData.getList("catalogue", Tag.TAG_STRING).isEmpty());
        assertTrue(menu.clientData.getBoolean("active"));

        SpawnBlockerConfig.DIRECT_SELECTION.set(true);
        SpawnBlockerConfig.ENABLED.set(false);
        host.server().tickServer();
        assertTrue(menu.clientData.getBoolean("direct"));
        assertFalse(menu.clientData.getBoolean("active"));
        String catalogue = menu.clientData.getList("catalogue", Tag.TAG_STRING).toString();
        // Zombie is listed while wither is left out under the default settings.
        assertTrue(catalogue.contains("minecraft:zombie") && !catalogue.contains("minecraft:wither"), catalogue);

        SpawnBlockerConfig.EXCLUSIONS.set(List.of("minecraft:zombie"));
        SpawnBlockerConfig.BOSS_PROTECTION.set(false);
        host.server().tickServer();
        catalogue = menu.clientData.getList("catalogue", Tag.TAG_STRING).toString();
        // Excluding zombie removes it, and turning boss protection off lets wither into the
        // catalogue.
        assertTrue(!catalogue.contains("minecraft:zombie") && catalogue.contains("minecraft:wither"), catalogue);
    }
}
