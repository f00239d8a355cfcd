/*
 * Boots the mod outside a game launcher and keeps the resulting world for callers. boot declares
 * the mod and the MODS entries in the mod list, writing manifest-only jars for JAR_MODS ids, and
 * invokes each STAND_INS package's StandIn.register. It then constructs both entry classes,
 * attaches static @SubscribeEvent methods to the mod or game bus, and posts registry, setup and
 * client events in a fixed order. Next it builds a server, level, player and in-process client and
 * fires reload and server-start events. The Running result stays cached in a static field until
 * stop posts the server-stopped event and clears it.
 */
package com.torvanor.engineerstoolkit.example;

import com.torvanor.engineerstoolkit.EngineersToolkit;
import com.torvanor.engineerstoolkit.EngineersToolkitClient;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;
import com.torvanor.engineerstoolkit.multiblock.MultiblockCatalog;
import com.torvanor.engineerstoolkit.spawn.DnaFilterItem;
import com.torvanor.engineerstoolkit.spawn.SpawnBlockerManager;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Plays NeoForge's part for the mod: makes the mod bus, declares the loaded mods, constructs both
 * {@code @Mod} classes, fires the registration, setup and server events, and prints what got
 * registered. Arguments are data-pack folders (each holding a {@code data/} folder).
 */
public final class ToolkitHost {
    /** The supported mods at the versions the mod's compatibility checks accept. */
    static final Map<String, String> MODS = new LinkedHashMap<>();
    /** Mods whose version the mod reads from the jar manifest. */
    static final List<String> JAR_MODS = List.of("functionalstorage", "titanium", "sophisticatedstorage",
            "sophisticatedcore");
    /**
     * Package prefixes; boot loads the class named StandIn in each and invokes its static register
     * method, and the whole boot fails if any of them cannot be reached.
     */
    static final List<String> STAND_INS = List.of("appeng", "com.glodblock.github.extendedae",
            "net.pedroksl.advanced_ae", "com.almostreliable.merequester", "com.enderio", "mekanism",
            "com.jerry.mekextras", "de.maxhenkel.pipez", "com.buuz135.industrial", "me.almana.logisticsnetworks",
            "mob_grinding_utils", "com.buuz135.functionalstorage", "net.p3pp3rf1y.sophisticatedstorage",
            "blusunrize.immersiveengineering", "me.desht.pneumaticcraft");

    static {
        // The LinkedHashMap keeps insertion order, so boot declares the mods in exactly this
        // order; entries also named in JAR_MODS additionally get a jar whose manifest carries the
        // version string.
        MODS.put("ae2", "19.2.19");
        MODS.put("extendedae", "1.21-2.2.36-neoforge");
        MODS.put("advanced_ae", "1.6.12-1.21.1");
        MODS.put("merequester", "1.21.1-1.5.0");
        MODS.put("enderio", "8.2.12-beta");
        MODS.put("mekanism", "10.7.19");
        MODS.put("mekanismgenerators", "10.7.19");
        MODS.put("mekanism_extras", "1.4.1");
        MODS.put("pipez", "1.21.1-1.2.21");
        MODS.put("titanium", "4.0.43");
        MODS.put("industrialforegoing", "1.21-3.6.38");
        MODS.put("logisticsnetworks", "1.18.0");
        MODS.put("mob_grinding_utils", "1.1.10+mc1.21.1");
        MODS.put("functionalstorage", "1.21.1-1.5.8");
        MODS.put("sophisticatedstorage", "1.21.1-1.6.2.2159");
        MODS.put("sophisticatedcore", "1.21.1-1.5.25.2451");
        MODS.put("immersiveengineering", "12.4.2-194");
        MODS.put("pneumaticcraft", "8.2.23");
    }

    /** What a test or run acts through once the host has started. */
    public record Running(IEventBus modBus, ModContainer container, MinecraftServer server, ServerLevel level,
            ServerPlayer player, Minecraft client, List<KeyMapping> keyMappings) {}

    /**
     * The one started host: boot returns it on later calls, and stop resets it to null so the next
     * boot starts afresh; boot and stop both hold the class lock while touching it.
     */
    private static Running running;

    private ToolkitHost() {}

    /**
     * Each argument becomes a data-pack path; the host is booted, its registrations printed, then
     * stopped.
     */
    public static void main(String[] args) throws IOException {
        List<Path> packs = new ArrayList<>();
        for (String arg : args) packs.add(Path.of(arg));
        Running host = boot(packs);
        print(host);
        stop(host);
    }

    /** Starts the mod once per JVM, as NeoForge and a server would, and returns the running world. */
    public static synchronized Running boot(List<Path> dataPacks) throws IOException {
        // Repeat calls return the first world unchanged, even when given different data packs.
        if (running != null) return running;
        // One fresh temporary folder per boot holds the generated manifest jars.
        Path jars = Files.createTempDirectory("toolkit-mods");
        // The mod itself is declared before the others, and its container's bus serves as the mod
        // bus for everything below.
        ModContainer container = ModList.get().declare(EngineersToolkit.MODID, "1.0.0");
        IEventBus modBus = container.getEventBus();
        for (var mod : MODS.entrySet()) {
            // For example titanium is in JAR_MODS, so it is declared with a jar whose manifest
            // says 4.0.43, while ae2 is declared with its version string alone.
            if (JAR_MODS.contains(mod.getKey())) {
                ModList.get().declare(mod.getKey(), mod.getValue(), jar(jars, mod.getKey(), mod.getValue()));
            } else {
                ModList.get().declare(mod.getKey(), mod.getValue());
            }
        }
        for (String standIn : STAND_INS) {
            try {
                // A missing class or method, or any other reflective failure, aborts the boot with
                // the package prefix in the message.
                Class.forName(standIn + ".StandIn").getMethod("register").invoke(null);
            } catch (ReflectiveOperationException failed) {
                throw new IllegalStateException("Stand-in " + standIn + " did not register", failed);
            }
        }

        // Both entry classes are built before any event is posted, so whatever their constructors
        // attach to the mod bus receives every event below.
        new EngineersToolkit(modBus, container);
        new EngineersToolkitClient(container);
        for (Class<?> subscriber : List.of(EngineersToolkitClient.class, ConfigurationAdapters.class,
                DnaFilterItem.class, SpawnBlockerManager.class)) {
            // The static @SubscribeEvent methods of these four classes are wired through
            // subscribe, each to the bus matching its event type.
            subscribe(subscriber, modBus);
        }

        // Registries fill in NeoForge's order: blocks before items, the rest after.
        for (var key : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
                Registries.RECIPE_SERIALIZER, Registries.CREATIVE_MODE_TAB)) {
            // Each RegisterEvent carries the built-in registry found for its key.
            modBus.post(new RegisterEvent(key, BuiltInRegistries.find(key)));
        }
        // Posted only after all six registries have been filled, so listeners may refer to
        // registered entries.
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // Common setup precedes client setup, and menu screens and key mappings follow both.
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterMenuScreensEvent());
        // post hands back the event itself, so the key mappings that listeners added can be kept
        // in Running.
        RegisterKeyMappingsEvent keys = modBus.post(new RegisterKeyMappingsEvent());

        // The server works in a fresh temporary directory, so no world files carry over between
        // boots.
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("toolkit-server"));
        // The data packs must be in place before the reload listeners run further down.
        server.setResourceManager(new MultiPackResourceManager(dataPacks));
        ServerLevel level = new ServerLevel(server, Level.OVERWORLD);
        ServerPlayer player = new ServerPlayer(server, level, "Engineer");
        // The player joins before the client side is built, because the client player reuses this
        // player's UUID.
        server.getPlayerList().placeNewPlayer(player);

        // The client: its own level and player; menus and slot contents arrive as a network would
        // bring them.
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player = new LocalPlayer(client.level, player.getUUID(), "Engineer");
        // Marks which server player stands for this in-process client when packets are sent.
        PacketDistributor.setClientServerPlayer(player);
        ServerPlayer.clientMenuOpener = (owner, menu, title, data) -> {
            // Only menus opened for the client's own server player become screens; the client menu
            // is rebuilt from the menu's type, container id and the opening data buffer.
            if (owner == PacketDistributor.getClientServerPlayer()) {
                MenuScreens.create(clientMenu(menu.getType(), menu.containerId, client.player.getInventory(), data),
                        client, title);
            }
        };
        ServerPlayer.menuSynchronizer = (menu, slot, stack) -> {
            AbstractContainerMenu open = client.player.containerMenu;
            // An update applies only when the client's open menu has the same container id and the
            // slot index exists there; the stack is copied so server and client never hold the
            // same ItemStack.
            if (open.containerId == menu.containerId && slot < open.slots.size()) open.getSlot(slot).set(stack.copy());
        };

        // Listeners are gathered from the game bus and each reloads against the data-pack resource
        // manager before the server-started event, so handlers of that event see loaded data.
        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        for (PreparableReloadListener listener : reload.getListeners()) listener.reload(server.getResourceManager());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        running = new Running(modBus, container, server, level, player, client, keys.getKeyMappings());
        return running;
    }

    /** Stops the server: the mod's server-stop listeners run. */
    public static synchronized void stop(Running host) {
        // Only the game-bus event is posted; clearing running lets a later boot build a new world.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(host.server()));
        running = null;
    }

    private static <T extends AbstractContainerMenu> T clientMenu(MenuType<T> type, int id, Inventory inventory,
            RegistryFriendlyByteBuf data) {
        // Builds the client copy through the menu type's extension, handing it the opening buffer
        // so its constructor can read what it needs.
        return IMenuTypeExtension.create(type, id, inventory, data);
    }

    /**
     * Routes each static {@code @SubscribeEvent} method to the bus its event belongs to: mod-bus
     * events to the mod bus, the rest to the game bus.
     */
    @SuppressWarnings("unchecked")
    static void subscribe(Class<?> subscriber, IEventBus modBus) {
        // Only methods declared on the class itself are seen; inherited handlers are not wired.
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            // Non-static handlers are skipped because the invocation below passes no target
            // object.
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) continue;
            method.setAccessible(true);
            // The first parameter's type is both the event filter and the key for choosing a bus.
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            // For example FMLCommonSetupEvent implements IModBusEvent and goes to the mod bus,
            // while ServerStartedEvent does not and goes to NeoForge.EVENT_BUS.
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            // Priority and the receive-cancelled flag come from the annotation, so a LOWEST
            // handler still runs after others on the same event.
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), type, event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException failed) {
                    // The handler's own exception is unwrapped from the reflective wrapper and
                    // rethrown with the method named.
                    throw new IllegalStateException(method + " failed", failed.getCause());
                }
            });
        }
    }

    /** A mod jar that carries only its manifest's Implementation-Version. */
    private static Path jar(Path folder, String modId, String version) throws IOException {
        // The jar has no entries besides its manifest, whose Implementation-Version is the
        // declared version.
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        Path jar = folder.resolve(modId + ".jar");
        // Closing the JarOutputStream, which the try does before the caller gets the path, writes
        // the manifest entry and finishes the archive.
        try (OutputStream out = Files.newOutputStream(jar); var ignored = new JarOutputStream(out, manifest)) {
            return jar;
        }
    }

    /**
     * Prints only the mod's own ids per registry, then the creative tab's contents, config types,
     * adapter ids, payload ids, key-mapping names and the catalogue size for the boot level.
     */
    static void print(Running host) {
        System.out.println("Engineer's Toolkit started (mod bus and game bus running)");
        printIds("items", BuiltInRegistries.ITEM);
        printIds("blocks", BuiltInRegistries.BLOCK);
        printIds("block entities", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        printIds("menus", BuiltInRegistries.MENU);
        printIds("recipe serializers", BuiltInRegistries.RECIPE_SERIALIZER);
        CreativeModeTab tab = EngineersToolkit.ENGINEERS_TOOLKIT_TAB.get();
        // buildContents fills the display items that the next statement reads.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, null));
        System.out.println("creative tab " + tab.getDisplayName().getString() + ": " + tab.getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList());
        System.out.println("configs: " + host.container().getConfigs().stream().map(c -> c.getType().toString()).toList());
        System.out.println("adapters: " + adapters());
        System.out.println("payloads: " + NetworkRegistry.payloadIds());
        System.out.println("key mappings: " + host.keyMappings().stream().map(KeyMapping::getName).toList());
        System.out.println("multiblock catalogue: " + MultiblockCatalog.forLevel(host.level()).size() + " structures");
    }

    private static void printIds(String what, Registry<?> registry) {
        // Ids from other namespaces are filtered out and the rest sorted.
        System.out.println(what + ": " + registry.keySet().stream()
                .filter(id -> id.getNamespace().equals(EngineersToolkit.MODID)).sorted().toList());
    }

    /** The adapter ids the mod registered; the registry keeps them private, so they are read as a host tool would. */
    @SuppressWarnings("unchecked")
    public static List<ResourceLocation> adapters() {
        // Reads the private static MANUAL map by reflection and returns an immutable copy of its
        // keys.
        try {
            var field = ConfigurationAdapters.class.getDeclaredField("MANUAL");
            field.setAccessible(true);
            // Copies while holding the ConfigurationAdapters class lock, so a writer that
            // synchronizes on that class cannot change the map mid-copy.
            synchronized (ConfigurationAdapters.class) {
                return List.copyOf(((Map<ResourceLocation, ?>) field.get(null)).keySet());
            }
        } catch (ReflectiveOperationException failed) {
            // A missing or renamed field surfaces as an unchecked failure.
            throw new IllegalStateException(failed);
        }
    }
}
