// Stand-in for Logistics Networks (me.almana.logisticsnetworks.entity.LogisticsNodeEntity), written for this project from the calls the mod makes; not the real code.
package me.almana.logisticsnetworks.entity;

import java.util.Arrays;
import java.util.UUID;
import me.almana.logisticsnetworks.data.ChannelData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A node attached to a block: owner, network, label, 9 channels and 4 upgrade slots. It sits at
 * the centre of the block it is attached to.
 */
public class LogisticsNodeEntity extends Entity {
    public static final int CHANNELS = 9;
    public static final int UPGRADE_SLOTS = 4;

    private BlockPos attachedPos = BlockPos.ZERO;
    private UUID ownerUUID;
    private UUID networkId;
    private boolean mountedOnCreate;
    private String label = "";
    private boolean labelVisible;
    private final ChannelData[] channels = new ChannelData[CHANNELS];
    private final ItemStack[] upgrades = new ItemStack[UPGRADE_SLOTS];

    public LogisticsNodeEntity(EntityType<? extends LogisticsNodeEntity> type, Level level) {
        super(type, level);
        for (int i = 0; i < CHANNELS; i++) {
            channels[i] = new ChannelData();
        }
        Arrays.fill(upgrades, ItemStack.EMPTY);
    }

    public BlockPos getAttachedPos() {
        return attachedPos;
    }

    public void setAttachedPos(BlockPos pos) {
        attachedPos = pos.immutable();
        setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public UUID getNetworkId() {
        return networkId;
    }

    public void setNetworkId(UUID networkId) {
        this.networkId = networkId;
    }

    public boolean isMountedOnCreate() {
        return mountedOnCreate;
    }

    public void setMountedOnCreate(boolean mountedOnCreate) {
        this.mountedOnCreate = mountedOnCreate;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isLabelVisible() {
        return labelVisible;
    }

    public void setLabelVisible(boolean labelVisible) {
        this.labelVisible = labelVisible;
    }

    public ChannelData getChannel(int index) {
        return channels[index];
    }

    public void setChannel(int index, ChannelData channel) {
        channels[index] = channel;
    }

    public ItemStack getUpgradeItem(int slot) {
        return upgrades[slot];
    }

    public void setUpgradeItem(int slot, ItemStack stack) {
        upgrades[slot] = stack;
    }

    public CompoundTag saveNodeState() {
        HolderLookup.Provider provider = level().registryAccess();
        CompoundTag tag = new CompoundTag();
        if (networkId != null) {
            tag.putString("NetworkId", networkId.toString());
        }
        saveSettings(tag, label, labelVisible, channels, upgrades, provider);
        return tag;
    }

    /** Writes label, its visibility, channels and upgrades, as both a node's state and a clipboard config hold them. */
    public static void saveSettings(CompoundTag tag, String label, boolean labelVisible, ChannelData[] channels,
            ItemStack[] upgrades, HolderLookup.Provider provider) {
        tag.putString("Label", label);
        tag.putBoolean("LabelVisible", labelVisible);
        ListTag channelList = new ListTag();
        for (ChannelData channel : channels) {
            channelList.add(channel.save(provider));
        }
        tag.put("Channels", channelList);
        ListTag upgradeList = new ListTag();
        for (ItemStack upgrade : upgrades) {
            upgradeList.add(upgrade.saveOptional(provider));
        }
        tag.put("Upgrades", upgradeList);
    }

    public void loadNodeState(CompoundTag tag) {
        HolderLookup.Provider provider = level().registryAccess();
        networkId = tag.contains("NetworkId", Tag.TAG_STRING) ? UUID.fromString(tag.getString("NetworkId")) : null;
        label = tag.getString("Label");
        labelVisible = tag.getBoolean("LabelVisible");
        ListTag channelList = tag.getList("Channels", Tag.TAG_COMPOUND);
        for (int i = 0; i < CHANNELS && i < channelList.size(); i++) {
            channels[i] = ChannelData.load(channelList.getCompound(i), provider);
        }
        ListTag upgradeList = tag.getList("Upgrades", Tag.TAG_COMPOUND);
        for (int i = 0; i < UPGRADE_SLOTS; i++) {
            upgrades[i] = i < upgradeList.size() ? ItemStack.parseOptional(provider, upgradeList.getCompound(i)) : ItemStack.EMPTY;
        }
    }
}
