// Stand-in for Logistics Networks (me.almana.logisticsnetworks.data.NodeClipboardConfig), written for this project from the calls the mod makes; not the real code.
package me.almana.logisticsnetworks.data;

import java.util.Arrays;
import java.util.UUID;
import me.almana.logisticsnetworks.entity.LogisticsNodeEntity;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * A node's settings as a clipboard: label and its visibility, the 9 channels, the 4 upgrades and an
 * optional network target (id and name).
 */
public class NodeClipboardConfig {
    private UUID networkId;
    private String networkName;
    private String label = "";
    private boolean labelVisible;
    private final ChannelData[] channels = new ChannelData[LogisticsNodeEntity.CHANNELS];
    private final ItemStack[] upgrades = new ItemStack[LogisticsNodeEntity.UPGRADE_SLOTS];

    private NodeClipboardConfig() {
        Arrays.fill(upgrades, ItemStack.EMPTY);
    }

    public static NodeClipboardConfig fromNode(LogisticsNodeEntity node) {
        HolderLookup.Provider provider = node.level().registryAccess();
        NodeClipboardConfig config = new NodeClipboardConfig();
        config.label = node.getLabel();
        config.labelVisible = node.isLabelVisible();
        for (int i = 0; i < config.channels.length; i++) {
            config.channels[i] = node.getChannel(i).copy(provider);
        }
        for (int i = 0; i < config.upgrades.length; i++) {
            config.upgrades[i] = node.getUpgradeItem(i).copy();
        }
        config.networkId = node.getNetworkId();
        if (config.networkId != null && node.level() instanceof ServerLevel level) {
            LogisticsNetwork network = NetworkRegistry.get(level).getNetwork(config.networkId);
            config.networkName = network == null ? null : network.getName();
        }
        return config;
    }

    /** Reads a saved config, or null when the tag is not one. */
    public static NodeClipboardConfig load(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag channels = tag.getList("Channels", Tag.TAG_COMPOUND);
        ListTag upgrades = tag.getList("Upgrades", Tag.TAG_COMPOUND);
        if (!tag.contains("Label", Tag.TAG_STRING) || channels.size() != LogisticsNodeEntity.CHANNELS
                || upgrades.size() != LogisticsNodeEntity.UPGRADE_SLOTS) {
            return null;
        }
        NodeClipboardConfig config = new NodeClipboardConfig();
        try {
            config.label = tag.getString("Label");
            config.labelVisible = tag.getBoolean("LabelVisible");
            for (int i = 0; i < config.channels.length; i++) {
                config.channels[i] = ChannelData.load(channels.getCompound(i), provider);
            }
            for (int i = 0; i < config.upgrades.length; i++) {
                config.upgrades[i] = ItemStack.parseOptional(provider, upgrades.getCompound(i));
            }
            config.networkId = tag.contains("NetworkId", Tag.TAG_STRING) ? UUID.fromString(tag.getString("NetworkId")) : null;
        } catch (IllegalArgumentException invalid) {
            return null;
        }
        config.networkName = tag.contains("NetworkName", Tag.TAG_STRING) ? tag.getString("NetworkName") : null;
        return config;
    }

    public Tag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        LogisticsNodeEntity.saveSettings(tag, label, labelVisible, channels, upgrades, provider);
        if (networkId != null) {
            tag.putString("NetworkId", networkId.toString());
        }
        if (networkName != null) {
            tag.putString("NetworkName", networkName);
        }
        return tag;
    }

    public void setNetworkTarget(UUID networkId, String networkName) {
        this.networkId = networkId;
        this.networkName = networkName;
    }

    public UUID getNetworkId() {
        return networkId;
    }

    public String getNetworkName() {
        return networkName;
    }

    /** Drops the data components of the upgrade items, keeping item and count. */
    public void stripUpgradeComponents() {
        for (int i = 0; i < upgrades.length; i++) {
            if (!upgrades[i].isEmpty()) {
                upgrades[i] = new ItemStack(upgrades[i].getItem(), upgrades[i].getCount());
            }
        }
    }

    public ItemStack getUpgradeItem(int slot) {
        return upgrades[slot];
    }

    public void setUpgradeItem(int slot, ItemStack stack) {
        upgrades[slot] = stack.copy();
    }

    public void setChannelName(int channel, String name) {
        channels[channel].setName(name);
    }

    /** Writes label, channels and upgrades to the node, and the network target when one is set. */
    public void applyToNode(LogisticsNodeEntity node) {
        HolderLookup.Provider provider = node.level().registryAccess();
        node.setLabel(label);
        node.setLabelVisible(labelVisible);
        for (int i = 0; i < channels.length; i++) {
            node.setChannel(i, channels[i].copy(provider));
        }
        for (int i = 0; i < upgrades.length; i++) {
            node.setUpgradeItem(i, upgrades[i].copy());
        }
        if (networkId != null) {
            node.setNetworkId(networkId);
        }
    }
}
