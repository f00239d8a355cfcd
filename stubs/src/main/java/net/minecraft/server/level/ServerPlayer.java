// Stand-in for Minecraft (net.minecraft.server.level.ServerPlayer), written for this project from the calls the mod makes; not the real code.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The server's player. Opening a menu makes the server menu, sets containerMenu, and plays the
 * network's part through two hooks the host sets: {@link #clientMenuOpener} gets the data the
 * client needs to build its menu and screen, {@link #menuSynchronizer} gets the slot contents.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** Receives what a client would: the new menu's id, type, title and extra data. Null: nothing is sent. */
    public static ClientMenuOpener clientMenuOpener;
    /** Set on each menu this player opens; null: slot contents are not sent anywhere. */
    public static ContainerSynchronizer menuSynchronizer;

    private final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
        initMenu(inventoryMenu);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this(server, level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null);
    }

    /**
     * Closes the open menu, makes the provider's menu with the next container id, writes the extra
     * data for the client and hands everything to the client hook.
     */
    @Override public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        if (extraData != null) {
            extraData.accept(buf);
        }
        containerMenu = menu;
        if (clientMenuOpener != null) {
            clientMenuOpener.open(this, menu, provider.getDisplayName(), buf);
        }
        initMenu(menu);
        return OptionalInt.of(containerCounter);
    }

    /**
     * The hook is read when a change is sent, so a player made before the host sets it still syncs;
     * only the local client's own player has a client to sync to.
     */
    private void initMenu(AbstractContainerMenu menu) {
        menu.setSynchronizer((changed, slot, stack) -> {
            if (menuSynchronizer != null && this == PacketDistributor.getClientServerPlayer()) {
                menuSynchronizer.sendSlotChange(changed, slot, stack);
            }
        });
    }

    /** What the network would carry to the client when a menu opens. */
    @FunctionalInterface
    public interface ClientMenuOpener {
        void open(ServerPlayer player, AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf extraData);
    }
}
