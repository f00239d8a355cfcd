/*
 * Carries the multiblock builder's client–server traffic: the server streams the catalogue in
 * chunks, sends material-availability tags and a success flag, and the client sends action
 * requests back. open builds a tag from the held builder's hand and stored selection. When that
 * selection's layout kind is enabled, it also adds a layout rebuilt from the stored configuration,
 * then sends the level's catalogue entries together with that tag. register binds each payload
 * type to a handler. Client-bound payloads go to the three static consumers, and server-bound
 * actions run ActionPayload.handle, which checks the request before selecting, placing, reopening
 * or querying materials.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.EngineersToolkit;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class BuilderNetwork {
    /**
     * Client-side receivers start as no-ops. The handlers in register read these fields each time
     * a packet arrives, so a consumer assigned after registration still receives later packets.
     */
    public static Consumer<CatalogPayload> clientCatalog = payload -> {};
    public static Consumer<Boolean> clientResult = payload -> {};
    public static Consumer<CompoundTag> clientMaterials = payload -> {};

    private BuilderNetwork() {
    }

    public static void open(ServerPlayer player, InteractionHand hand) {
        var tag = new CompoundTag();
        // The hand is stored as its enum ordinal, 0 for main hand and 1 for off hand, the same
        // range that handle accepts back.
        tag.putInt("hand", hand.ordinal());
        var selected = MultiblockBuilderItem.settings(player.getItemInHand(hand));
        tag.put("selected", selected);
        var id = ResourceLocation.tryParse(selected.getString("id"));
        // A configured layout is added only when the id parses and the selection holds a
        // configuration. Any runtime or linkage error while building it is swallowed, so the
        // catalogue still opens, just without a "configured" entry.
        if (id != null && selected.contains("configuration")) {
            try {
                var kind = BuilderLayouts.kind(id);
                if (kind != null && BuilderLayouts.enabled(kind)) {
                    tag.put("configured", BuilderLayouts.create(kind, BuilderConfiguration.load(
                        selected.getCompound("configuration"))).save());
                }
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
        try {
            var entries = MultiblockCatalog.forLevel(player.serverLevel()).values();
            // The entries and the selection tag become a list of packets sent in order. A runtime
            // failure while reading or encoding the catalogue is logged and shown on the action
            // bar instead of propagating to the caller.
            var packets = CatalogChunks.packets(entries, tag);
            packets.forEach(packet -> PacketDistributor.sendToPlayer(player, packet));
        } catch (RuntimeException exception) {
            LogUtils.getLogger().warn("Builder catalogue transfer unavailable", exception);
            player.displayClientMessage(Component.translatable("builder.engineerstoolkit.catalog_transfer_failed"), true);
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under protocol version string "6".
        var registrar = event.registrar("6");
        registrar.playToClient(CatalogPayload.TYPE, CatalogPayload.CODEC, (payload, context) ->
            clientCatalog.accept(payload));
        registrar.playToClient(MaterialsPayload.TYPE, MaterialsPayload.CODEC, (payload, context) ->
            clientMaterials.accept(payload.amounts));
        registrar.playToClient(ResultPayload.TYPE, ResultPayload.CODEC, (payload, context) ->
            clientResult.accept(payload.success));
        // Actions are handled only when the sender is a ServerPlayer; any other context is
        // ignored.
        registrar.playToServer(ActionPayload.TYPE, ActionPayload.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                payload.handle(player);
            }
        });
    }

    /**
     * One chunk of a catalogue transfer. The writer emits the long, two var-ints and the byte
     * array in that order, and the reader must consume them in the same order.
     */
    public record CatalogPayload(long transfer, int index, int count, byte[] bytes)
        implements CustomPacketPayload {
        public static final Type<CatalogPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "engineerstoolkit", "builder_catalog"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CatalogPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeLong(payload.transfer);
                buffer.writeVarInt(payload.index);
                buffer.writeVarInt(payload.count);
                buffer.writeByteArray(payload.bytes);
            },
            buffer -> new CatalogPayload(buffer.readLong(), buffer.readVarInt(), buffer.readVarInt(),
                buffer.readByteArray(CatalogChunks.MAX_BYTES)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record MaterialsPayload(CompoundTag amounts) implements CustomPacketPayload {
        public static final Type<MaterialsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "engineerstoolkit", "builder_materials"));
        public static final StreamCodec<RegistryFriendlyByteBuf, MaterialsPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, MaterialsPayload::amounts, MaterialsPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record ResultPayload(boolean success) implements CustomPacketPayload {
        public static final Type<ResultPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "engineerstoolkit", "builder_result"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ResultPayload::success, ResultPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The encoder and decoder must keep the same field order. The id is limited to 160 characters
     * on both write and read, and the configuration is read back with readNbt.
     */
    public record ActionPayload(int action, int hand, String id, int stamp, BlockPos origin, int rotation,
        boolean autoForm, CompoundTag configuration)
        implements CustomPacketPayload {
        public static final Type<ActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "engineerstoolkit", "builder_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ActionPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.action);
                buffer.writeVarInt(payload.hand);
                buffer.writeUtf(payload.id, 160);
                buffer.writeInt(payload.stamp);
                buffer.writeBlockPos(payload.origin);
                buffer.writeVarInt(payload.rotation);
                buffer.writeBoolean(payload.autoForm);
                buffer.writeNbt(payload.configuration);
            },
            buffer -> new ActionPayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readUtf(160),
                buffer.readInt(), buffer.readBlockPos(), buffer.readVarInt(), buffer.readBoolean(),
                buffer.readNbt()));

        /**
         * This shorter constructor supplies an empty configuration tag, which handle accepts for
         * definitions that have no configuration.
         */
        public ActionPayload(int action, int hand, String id, int stamp, BlockPos origin, int rotation,
            boolean autoForm) {
            this(action, hand, id, stamp, origin, rotation, autoForm, new CompoundTag());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        // Actions: 0 select, 1 place, 2 reopen catalogue, 3 query material availability.
        public void handle(ServerPlayer player) {
            // hand indexes InteractionHand.values(), so only 0 and 1 are valid. Rotation must be
            // one of the four values 0 to 3, and spectators are ignored.
            if (hand < 0 || hand > 1 || rotation < 0 || rotation > 3 || player.isSpectator()) {
                return;
            }
            InteractionHand useHand = InteractionHand.values()[hand];
            var tool = player.getItemInHand(useHand);
            // Requests made while the given hand isn't holding the builder are dropped without a
            // reply.
            if (!tool.is(EngineersToolkit.MULTIBLOCK_BUILDER.get())) {
                return;
            }
            if (action == 2) {
                open(player, useHand);
                return;
            }
            if (action == 3) {
                // Throttle material queries to one per 10 ticks.
                int previous = player.getPersistentData().getInt("ToolkitBuilderMaterialsTick");
                // For example, with a stored tick of 100, a query at tick 105 is dropped and one
                // at tick 110 is accepted and stored. If tickCount falls below the stored value,
                // the query is never blocked.
                if (player.tickCount >= previous && player.tickCount - previous < 10) {
                    return;
                }
                player.getPersistentData().putInt("ToolkitBuilderMaterialsTick", player.tickCount);
            }
            // An unparsable id is dropped silently, and no result packet is sent.
            var key = ResourceLocation.tryParse(id);
            if (key == null) {
                return;
            }
            var definition = MultiblockCatalog.forLevel(player.serverLevel()).get(key);
            // For configurable definitions, the client's configuration must be present and hold at
            // most 10 keys. The layout is then rebuilt from it, and any failure drops the request
            // silently. Non-configurable definitions reject a non-empty configuration.
            if (definition != null && definition.configuration() != null) {
                try {
                    if (configuration == null || configuration.size() > 10) {
                        return;
                    }
                    var kind = BuilderLayouts.kind(key);
                    definition = BuilderLayouts.create(kind,
                        BuilderConfiguration.load(configuration));
                } catch (RuntimeException ignored) {
                    return;
                }
            } else if (configuration != null && !configuration.isEmpty()) {
                return;
            }
            // The stamp is compared against the definition actually used, which may be the rebuilt
            // layout. A mismatch means the client's catalogue is stale, so it is told so and
            // receives a false result.
            if (definition == null || definition.stamp() != stamp) {
                player.displayClientMessage(Component.translatable("builder.engineerstoolkit.catalog_changed"), true);
                PacketDistributor.sendToPlayer(player, new ResultPayload(false));
                return;
            }
            // Material queries reply with an availability tag. A failure is only logged, and no
            // packet is sent back.
            if (action == 3) {
                try {
                    PacketDistributor.sendToPlayer(player, new MaterialsPayload(
                        BuilderMaterials.availability(player, useHand, definition)));
                } catch (RuntimeException exception) {
                    LogUtils.getLogger().warn("Builder material simulation failed", exception);
                }
                return;
            }
            if (action == 0) {
                MultiblockBuilderItem.select(tool, definition, rotation, autoForm);
                return;
            }
            // Placement runs only when the tool's stored selection id equals the requested id.
            // Action values outside 0 to 3 reach no branch and do nothing.
            if (action == 1 && MultiblockBuilderItem.settings(tool).getString("id").equals(id)) {
                BuilderPlacement.place(player, useHand, definition, origin, rotation, autoForm);
            }
        }
    }
}
