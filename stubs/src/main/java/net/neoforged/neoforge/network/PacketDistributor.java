// Stand-in for NeoForge (PacketDistributor), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.network;

import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Both sides live in one JVM: a payload is encoded with its registered codec into a fresh buffer,
 * decoded again (every byte must be read back) and handed to the other side's handler. The host sets
 * which ServerPlayer is the local client's player on the server.
 */
public final class PacketDistributor {
    private static ServerPlayer clientServerPlayer;
    private static Supplier<? extends Player> localPlayer = () -> Minecraft.getInstance().player;

    private PacketDistributor() {
    }

    /** The server-side player of the local client: the sender of server-bound payloads. */
    public static void setClientServerPlayer(ServerPlayer player) {
        clientServerPlayer = player;
    }

    public static ServerPlayer getClientServerPlayer() {
        return clientServerPlayer;
    }

    /** Where client handlers get their player from; by default Minecraft.getInstance().player. */
    public static void setLocalPlayer(Supplier<? extends Player> player) {
        localPlayer = player;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (clientServerPlayer == null) throw new IllegalStateException("Not connected to a server");
        ServerPlayer sender = clientServerPlayer;
        deliver(payload, true, () -> sender);
        for (CustomPacketPayload next : payloads) deliver(next, true, () -> sender);
    }

    /** Reaches the local client only when player is the local client's server-side player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        boolean local = player != null && player == clientServerPlayer;
        deliver(payload, local, null);
        for (CustomPacketPayload next : payloads) deliver(next, local, null);
    }

    /** Every connected player: here the local client, when one is connected. */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        boolean connected = clientServerPlayer != null;
        deliver(payload, connected, null);
        for (CustomPacketPayload next : payloads) deliver(next, connected, null);
    }

    /**
     * Runs the payload through its codec; when handled is true, passes the copy to the server
     * handler (sender given) or the client handler (sender null).
     */
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean handled,
            Supplier<ServerPlayer> sender) {
        @SuppressWarnings("unchecked")
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        NetworkRegistry.Registration<T> registration = NetworkRegistry.find(type);
        IPayloadHandler<T> handler = registration == null ? null
                : sender != null ? registration.serverHandler() : registration.clientHandler();
        if (handler == null) {
            throw new IllegalStateException("No " + (sender != null ? "server" : "client") + "-bound handler for payload " + type.id());
        }
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
        registration.codec().encode(buffer, typed);
        T copy = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + type.id() + " left " + buffer.readableBytes() + " unread bytes");
        }
        if (!handled) return;
        IPayloadContext context = sender != null ? sender::get : () -> localPlayer.get();
        handler.handle(copy, context);
    }
}
