/*
 * Carries a client request to edit a preset in an open ConfigurationPresetMenu. On the server, the
 * handler delegates to menu.edit only if the player's current menu matches the sent container id.
 * The codec order, three varints then the name, must match the record component order.
 */
package com.torvanor.engineerstoolkit;

import com.torvanor.engineerstoolkit.compat.ConfigurationPresets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record PresetEditPayload(int containerId, int expectedSlot, int targetSlot, String name) implements CustomPacketPayload {
    public static final Type<PresetEditPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(EngineersToolkit.MODID, "edit_preset"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PresetEditPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PresetEditPayload::containerId,
            ByteBufCodecs.VAR_INT, PresetEditPayload::expectedSlot,
            ByteBufCodecs.VAR_INT, PresetEditPayload::targetSlot,
            ByteBufCodecs.stringUtf8(ConfigurationPresets.MAX_NAME_LENGTH), PresetEditPayload::name,
            PresetEditPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(Player player) {
        // A stale packet is dropped silently if the player has closed or switched menus, because
        // the container id no longer matches.
        if (player.containerMenu instanceof ConfigurationPresetMenu menu
                && menu.containerId == containerId) {
            menu.edit(player, expectedSlot, targetSlot, name);
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(TYPE, STREAM_CODEC,
                (payload, context) -> payload.handle(context.player()));
    }
}
