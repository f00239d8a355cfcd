/*
 * Client-only entry point, constructed by NeoForge only on the physical client. The constructor
 * registers the client config and the mod-list config screen, and adds guide, builder, spawn and
 * feedback-overlay listeners to the game bus. The static @SubscribeEvent methods are found through
 * @EventBusSubscriber and register the menu screens and key mappings.
 */
package com.torvanor.engineerstoolkit;

import com.torvanor.engineerstoolkit.guide.ToolkitGuideClient;
import com.torvanor.engineerstoolkit.multiblock.BuilderClient;
import com.torvanor.engineerstoolkit.multiblock.BuilderGhostRenderer;
import com.torvanor.engineerstoolkit.spawn.SpawnBlockerScreen;
import com.torvanor.engineerstoolkit.spawn.SpawnClient;
import com.torvanor.engineerstoolkit.spawn.SpawnContent;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = EngineersToolkit.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = EngineersToolkit.MODID, value = Dist.CLIENT)
public class EngineersToolkitClient {
    public EngineersToolkitClient(ModContainer container) {
        // The CLIENT config holds the report display time and background opacity used by the
        // feedback overlay.
        container.registerConfig(ModConfig.Type.CLIENT, ToolkitClientConfig.SPEC);
        // NeoForge's generic ConfigurationScreen builds the settings screen shown from the mod
        // list.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        NeoForge.EVENT_BUS.addListener(ToolkitGuideClient::tooltip);
        NeoForge.EVENT_BUS.addListener(ToolkitGuideClient::beforeScreenRender);
        NeoForge.EVENT_BUS.addListener(ToolkitGuideClient::gatherTooltip);
        NeoForge.EVENT_BUS.addListener(ToolkitGuideClient::keyPressed);
        NeoForge.EVENT_BUS.addListener(ToolkitGuideClient::keyReleased);
        NeoForge.EVENT_BUS.addListener(ToolkitGuideClient::characterTyped);
        NeoForge.EVENT_BUS.addListener(ToolkitGuideClient::mousePressed);
        NeoForge.EVENT_BUS.addListener(ToolkitGuideClient::mouseReleased);
        NeoForge.EVENT_BUS.addListener(ToolkitGuideClient::tick);
        // The builder and spawn client hooks are installed here, before their tick and render
        // listeners are added below.
        BuilderClient.install();
        SpawnClient.install();
        NeoForge.EVENT_BUS.addListener(SpawnClient::tick);
        NeoForge.EVENT_BUS.addListener(SpawnClient::render);
        NeoForge.EVENT_BUS.addListener(BuilderClient::tick);
        NeoForge.EVENT_BUS.addListener(BuilderClient::hud);
        NeoForge.EVENT_BUS.addListener(BuilderGhostRenderer::render);
        // The overlay's tick listener runs its countdown and level check; its render listener
        // draws the panel on the HUD.
        NeoForge.EVENT_BUS.addListener(GadgetFeedbackOverlay::tick);
        NeoForge.EVENT_BUS.addListener(GadgetFeedbackOverlay::render);
    }

    @SubscribeEvent
    static void registerScreens(RegisterMenuScreensEvent event) {
        // Links the preset menu type to its screen. On the client the menu passed in comes from
        // the type's two-argument factory.
        event.register(EngineersToolkit.CONFIGURATION_PRESET_MENU.get(),
                (menu, inventory, title) -> new ConfigurationPresetScreen(menu, inventory, title));
        // The spawn blocker menu type is linked to its own screen here.
        event.register(SpawnContent.MENU.get(), SpawnBlockerScreen::new);
    }

    @SubscribeEvent
    static void registerKeys(RegisterKeyMappingsEvent event) {
        // A key mapping must be registered through this event to show in the controls screen and
        // to receive key state.
        event.register(BuilderClient.ANCHOR); event.register(BuilderClient.ROTATE); event.register(BuilderClient.MOVE);
        event.register(BuilderClient.CANCEL);
        event.register(ToolkitGuideClient.OPEN_GUIDE); event.register(ToolkitGuideClient.SHOW_DETAILS);
        event.register(ToolkitGuideClient.SHOW_DESCRIPTION);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
    }
}
