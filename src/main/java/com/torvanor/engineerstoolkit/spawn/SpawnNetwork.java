/*
 * Defines the two custom payloads between the spawn blocker menu and the client and registers
 * their handlers under protocol version "1". Snapshot carries one menu's whole NBT compound to the
 * client, where it goes to the replaceable clientSnapshot hook. Action carries one user command to
 * the server, where the player's open SpawnBlockerMenu handles it.
 */
package com.torvanor.engineerstoolkit.spawn;

import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** A server-owned menu snapshot and a bounded state mutation packet. */
public final class SpawnNetwork {
    /**
     * A no-op by default, so a side without client code ignores snapshots; SpawnClient.install
     * replaces it.
     */
    public static Consumer<Snapshot> clientSnapshot = packet -> {};

    private SpawnNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        var registrar = event.registrar("1");
        registrar.playToClient(Snapshot.TYPE, Snapshot.CODEC, (packet, context) ->
                clientSnapshot.accept(packet));
        registrar.playToServer(Action.TYPE, Action.CODEC, (packet, context) -> {
            // Actions are dropped unless the sender's open container is a spawn blocker menu;
            // checking the id and action is left to menu.action.
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof SpawnBlockerMenu menu) {
                menu.action(player, packet);
            }
        });
    }

    public record Snapshot(int menu, CompoundTag data) implements CustomPacketPayload {
        public static final Type<Snapshot> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "spawn_snapshot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> CODEC =
                StreamCodec.of((buffer, packet) -> {
                    // The compound is gzip-compressed into a byte array after the menu id, and a
                    // write failure becomes an EncoderException.
                    buffer.writeVarInt(packet.menu);
                    try {
                        var bytes = new ByteArrayOutputStream();
                        NbtIo.writeCompressed(packet.data, bytes);
                        buffer.writeByteArray(bytes.toByteArray());
                    } catch (IOException failed) {
                        throw new EncoderException(failed);
                    }
                }, buffer -> {
                    int menu = buffer.readVarInt();
                    // Decoding caps the compressed array at 1 MiB and the decompressed NBT at 16
                    // MiB through the accounter, so oversized snapshots fail while decoding.
                    var bytes = buffer.readByteArray(1024 * 1024);
                    try {
                        return new Snapshot(menu, NbtIo.readCompressed(new ByteArrayInputStream(bytes),
                                NbtAccounter.create(16L * 1024 * 1024)));
                    } catch (IOException failed) {
                        throw new DecoderException(failed);
                    }
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Action(int menu, int action, String mob, boolean value, int shape, int radius, int bottom, int top)
            implements CustomPacketPayload {
        public static final Type<Action> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "spawn_action"));
        /**
         * The writer and reader must list the fields in the same order. The mob id is limited to
         * 256 characters on both sides, and bottom and top use fixed four-byte ints because they
         * may be negative.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC =
                StreamCodec.of((b, p) -> { b.writeVarInt(p.menu); b.writeVarInt(p.action); b.writeUtf(p.mob, 256);
                    b.writeBoolean(p.value); b.writeVarInt(p.shape); b.writeVarInt(p.radius);
                    b.writeInt(p.bottom); b.writeInt(p.top); },
                        b -> new Action(b.readVarInt(), b.readVarInt(), b.readUtf(256), b.readBoolean(),
                                b.readVarInt(), b.readVarInt(), b.readInt(), b.readInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
