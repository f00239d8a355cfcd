// Stand-in for Logistics Networks (me.almana.logisticsnetworks.network.ServerPayloadHandler), written for this project from the calls the mod makes; not the real code.
package me.almana.logisticsnetworks.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import me.almana.logisticsnetworks.data.ChannelData;
import me.almana.logisticsnetworks.entity.LogisticsNodeEntity;
import net.minecraft.nbt.CompoundTag;

/** Keeps every channel sync sent to a node's viewers, in order. */
public final class ServerPayloadHandler {
    private static final List<ChannelSync> SENT = new ArrayList<>();

    private ServerPayloadHandler() {
    }

    /** One channel sync: the node, the channel index and the channel as sent. */
    public record ChannelSync(UUID node, int channel, CompoundTag data) {
    }

    public static synchronized void sendChannelSyncToViewers(LogisticsNodeEntity node, int index, ChannelData channel) {
        SENT.add(new ChannelSync(node.getUUID(), index, channel.save(node.level().registryAccess())));
    }

    public static synchronized List<ChannelSync> sentSyncs() {
        return List.copyOf(SENT);
    }
}
