/*
 * Sends a list of chat components from server to client, where the registered handler hands them
 * to GadgetFeedbackOverlay.show. The codec writes a varint count followed by each component, and
 * reading reverses this. The decoder and the compact constructor each enforce the MAX_ISSUES cap,
 * and the constructor stores copied components in an unmodifiable list.
 */
package com.torvanor.engineerstoolkit;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record GadgetFeedbackPayload(List<Component> issues) implements CustomPacketPayload {
    public static final int MAX_ISSUES = 64;
    public static final Type<GadgetFeedbackPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(EngineersToolkit.MODID, "gadget_feedback"));
    public static final StreamCodec<RegistryFriendlyByteBuf, GadgetFeedbackPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.issues.size());
                for (var issue : payload.issues) {
                    ComponentSerialization.STREAM_CODEC.encode(buffer, issue);
                }
            },
            buffer -> {
                int count = buffer.readVarInt();
                // The count is checked before it sizes the ArrayList, so a bad value from the wire
                // cannot trigger a large allocation; a count of 65 or of -1 raises
                // DecoderException.
                if (count < 0 || count > MAX_ISSUES) {
                    throw new DecoderException("Invalid gadget diagnostic count");
                }
                var issues = new ArrayList<Component>(count);
                for (int i = 0; i < count; i++) {
                    issues.add(ComponentSerialization.STREAM_CODEC.decode(buffer));
                }
                return new GadgetFeedbackPayload(issues);
            });

    public GadgetFeedbackPayload {
        // This applies both to payloads built on the server and to decoded ones, so an oversized
        // list cannot be constructed or sent.
        if (issues.size() > MAX_ISSUES) {
            throw new IllegalArgumentException("Too many gadget diagnostics");
        }
        // The explicit Component type argument is needed because copy returns MutableComponent.
        issues = issues.stream().<Component>map(Component::copy).toList();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(TYPE, STREAM_CODEC,
                (payload, context) -> GadgetFeedbackOverlay.show(payload.issues));
    }
}
