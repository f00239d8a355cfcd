/*
 * Mod entry point that declares the deferred registers for items, menu types and creative tabs,
 * and the static holders other classes read through get(). The constructor receives the mod event
 * bus and container. It first sets up the spawn-blocker content, its server config, its network
 * registrar and its configuration adapter. It then attaches the three registers, adds payload and
 * lifecycle listeners to the mod bus and the game bus, and calls each optional-mod compatibility
 * registrar. The holders resolve only after their register has been attached to the mod bus, so
 * the registers must be attached in this constructor.
 */
package com.torvanor.engineerstoolkit;

import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;
import com.torvanor.engineerstoolkit.compat.ae2.Ae2Compatibility;
import com.torvanor.engineerstoolkit.compat.enderio.EnderIOCompatibility;
import com.torvanor.engineerstoolkit.compat.functionalstorage.FunctionalStorageCompatibility;
import com.torvanor.engineerstoolkit.compat.industrialforegoing.IndustrialForegoingCompatibility;
import com.torvanor.engineerstoolkit.compat.logistics.LogisticsCompatibility;
import com.torvanor.engineerstoolkit.compat.mekanism.MekanismCompatibility;
import com.torvanor.engineerstoolkit.compat.pipez.PipezCompatibility;
import com.torvanor.engineerstoolkit.compat.sophisticatedstorage.SophisticatedStorageCompatibility;
import com.torvanor.engineerstoolkit.multiblock.BuilderDiscovery;
import com.torvanor.engineerstoolkit.multiblock.BuilderNetwork;
import com.torvanor.engineerstoolkit.multiblock.MultiblockBuilderItem;
import com.torvanor.engineerstoolkit.multiblock.MultiblockCatalog;
import com.torvanor.engineerstoolkit.spawn.MobGrindingUtilsCompatibility;
import com.torvanor.engineerstoolkit.spawn.SpawnBlockerAdapter;
import com.torvanor.engineerstoolkit.spawn.SpawnBlockerConfig;
import com.torvanor.engineerstoolkit.spawn.SpawnContent;
import com.torvanor.engineerstoolkit.spawn.SpawnNetwork;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(EngineersToolkit.MODID)
public class EngineersToolkit {
    public static final String MODID = "engineerstoolkit";
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, MODID);
    /**
     * The menu type is built from the two-argument constructor, so whenever the game creates the
     * menu through this type it gets the unbound variant.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ConfigurationPresetMenu>> CONFIGURATION_PRESET_MENU =
            MENU_TYPES.register("configuration_presets", () ->
                    new MenuType<>(ConfigurationPresetMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Both items stack to one.
     */
    public static final DeferredItem<ConfigurationGadgetItem> CONFIGURATION_GADGET = ITEMS.registerItem(
            "configuration_gadget", ConfigurationGadgetItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<MultiblockBuilderItem> MULTIBLOCK_BUILDER = ITEMS.registerItem(
            "multiblock_builder", MultiblockBuilderItem::new, new Item.Properties().stacksTo(1));

    /**
     * The icon and the item list are lambdas run later, so they can call get() on item holders
     * that are not registered when this field initialises.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ENGINEERS_TOOLKIT_TAB =
            CREATIVE_MODE_TABS.register("engineers_toolkit", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.engineerstoolkit"))
                    .icon(() -> CONFIGURATION_GADGET.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Items appear in the tab in this order; the last three come from
                        // SpawnContent's own registers.
                        output.accept(CONFIGURATION_GADGET.get());
                        output.accept(MULTIBLOCK_BUILDER.get());
                        output.accept(SpawnContent.ITEM.get());
                        output.accept(SpawnContent.DNA.get());
                        output.accept(SpawnContent.BULK_DNA.get());
                    }).build());

    public EngineersToolkit(IEventBus modEventBus, ModContainer modContainer) {
        // SpawnContent attaches its own registers to the mod bus, separately from the three below.
        SpawnContent.register(modEventBus);
        // This is a SERVER config, so its values come from the server side.
        modContainer.registerConfig(ModConfig.Type.SERVER, SpawnBlockerConfig.SPEC);
        modEventBus.addListener(SpawnNetwork::register);
        // This adapter is registered with ConfigurationAdapters unconditionally, unlike the
        // optional-mod adapters registered at the end.
        ConfigurationAdapters.register(new SpawnBlockerAdapter());

        // Without these calls the holders above are never filled, and get() on them fails.
        ITEMS.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        // Payload and discovery registration events fire on the mod bus, so these listeners go
        // there.
        modEventBus.addListener(PresetEditPayload::register);
        modEventBus.addListener(BuilderNetwork::register);
        modEventBus.addListener(BuilderDiscovery::inventory);
        // These handlers react to game events rather than mod lifecycle events, so they are added
        // to the NeoForge game bus instead.
        NeoForge.EVENT_BUS.addListener(MultiblockCatalog::register);
        NeoForge.EVENT_BUS.addListener(BuilderDiscovery::started);
        NeoForge.EVENT_BUS.addListener(BuilderDiscovery::reloaded);
        modEventBus.addListener(GadgetFeedbackPayload::register);
        // Ae2Compatibility's common-setup listener is added whether or not registerIfLoaded below
        // finds the mod.
        modEventBus.addListener(Ae2Compatibility::commonSetup);

        // Each registrar adds its optional-mod adapters only when that mod is loaded.
        MekanismCompatibility.registerIfLoaded();
        PipezCompatibility.registerIfLoaded();
        EnderIOCompatibility.registerIfLoaded();
        Ae2Compatibility.registerIfLoaded();
        IndustrialForegoingCompatibility.registerIfLoaded();
        SophisticatedStorageCompatibility.registerIfLoaded();
        FunctionalStorageCompatibility.registerIfLoaded();
        MobGrindingUtilsCompatibility.registerIfLoaded();
        LogisticsCompatibility.registerIfLoaded();
    }
}
