// Stand-in for NeoForge (NetworkRegistry), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The payload types registered in the current RegisterPayloadHandlersEvent, each with its codec and
 * its server-side and client-side handler (either may be null).
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> serverHandler,
            IPayloadHandler<T> clientHandler) {
    }

    /** Forgets all registrations; a new registration pass starts. */
    public static synchronized void reset() {
        REGISTERED.clear();
    }

    static synchronized void add(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (REGISTERED.containsKey(id)) throw new IllegalStateException("Payload " + id + " registered twice");
        REGISTERED.put(id, registration);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends CustomPacketPayload> Registration<T> find(CustomPacketPayload.Type<T> type) {
        return (Registration<T>) REGISTERED.get(type.id());
    }

    /** The registered payload ids, in registration order. */
    public static synchronized Set<ResourceLocation> payloadIds() {
        return Set.copyOf(REGISTERED.keySet());
    }
}
