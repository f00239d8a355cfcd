// Stand-in for Mekanism (mekanism.common.tile.base.TileEntityMekanism), written for this project from the calls the mod makes; not the real code.
package mekanism.common.tile.base;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import mekanism.api.IConfigCardAccess;
import mekanism.api.Upgrade;
import mekanism.api.text.EnumColor;
import mekanism.common.tile.component.TileComponentUpgrade;
import mekanism.common.tile.interfaces.IUpgradeTile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A Mekanism machine: per transmission type (0 energy, 1 fluids, 2 chemicals, 3 items, 4 heat) a
 * data type per relative side and an auto-eject flag; the ejector's strict input and colours; a
 * redstone control mode; the sorting flag of factories; upgrades; an optional owner. The config
 * card reads and writes these as a compound tag.
 */
public class TileEntityMekanism extends BlockEntity implements IConfigCardAccess, IUpgradeTile {
    private final Set<Integer> transmissions;
    private final int[][] sideModes = new int[5][6];
    private final boolean[] eject = new boolean[5];
    private boolean strictInput;
    private EnumColor outputColor;
    private final EnumColor[] inputColors = new EnumColor[6];
    private final boolean redstoneControl;
    private int controlType;
    private final boolean factory;
    private boolean sorting;
    private final TileComponentUpgrade upgrades;
    private UUID owner;

    /**
     * @param transmissions the transmission types this machine configures per side
     * @param redstoneControl whether it has a redstone control mode
     * @param factory whether it has a sorting flag
     * @param supportedUpgrades the upgrades it takes (empty: no upgrade slots)
     */
    public TileEntityMekanism(BlockEntityType<?> type, BlockPos pos, BlockState state, Set<Integer> transmissions,
            boolean redstoneControl, boolean factory, Set<Upgrade> supportedUpgrades) {
        super(type, pos, state);
        this.transmissions = new TreeSet<>(transmissions);
        this.redstoneControl = redstoneControl;
        this.factory = factory;
        this.upgrades = supportedUpgrades.isEmpty() ? null : new TileComponentUpgrade(this, supportedUpgrades);
    }

    public UUID getOwnerUUID() {
        return owner;
    }

    public void setOwnerUUID(UUID owner) {
        this.owner = owner;
        setChanged();
    }

    /** Data type index (0 none ... 9 extra) of a relative side (RelativeSide ordinal). */
    public int getSideMode(int transmission, int relativeSide) {
        return sideModes[transmission][relativeSide];
    }

    public void setSideMode(int transmission, int relativeSide, int mode) {
        sideModes[transmission][relativeSide] = mode;
        setChanged();
    }

    public boolean isEjecting(int transmission) {
        return eject[transmission];
    }

    public int getControlType() {
        return controlType;
    }

    public boolean isSorting() {
        return sorting;
    }

    @Override
    public Block getConfigurationDataType() {
        return getBlockState().getBlock();
    }

    @Override
    public CompoundTag getConfigurationData(HolderLookup.Provider provider, Player player) {
        CompoundTag data = new CompoundTag();
        CompoundTag sides = new CompoundTag();
        for (int transmission : transmissions) {
            sides.putIntArray("config" + transmission, sideModes[transmission].clone());
            sides.putBoolean("eject" + transmission, eject[transmission]);
        }
        data.put("component_config", sides);
        CompoundTag ejector = new CompoundTag();
        ejector.putBoolean("strict_input", strictInput);
        if (outputColor != null) ejector.putInt("color", outputColor.ordinal());
        ejector.putIntArray("input_color", Arrays.stream(inputColors).mapToInt(c -> c == null ? -1 : c.ordinal()).toArray());
        data.put("component_ejector", ejector);
        if (redstoneControl) data.putInt("control_type", controlType);
        if (factory) data.putBoolean("sorting", sorting);
        return data;
    }

    /** Takes the values this machine has; missing or malformed entries leave the old value. */
    @Override
    public void setConfigurationData(HolderLookup.Provider provider, Player player, CompoundTag data) {
        CompoundTag sides = data.getCompound("component_config");
        for (int transmission : transmissions) {
            int[] modes = sides.getIntArray("config" + transmission);
            // these machines have one input and one output: numbered inputs/outputs (2, 3, 5, 6) are not taken
            if (modes.length == 6) {
                for (int side = 0; side < 6; side++) {
                    if (!Set.of(2, 3, 5, 6).contains(modes[side])) sideModes[transmission][side] = modes[side];
                }
            }
            if (sides.contains("eject" + transmission, Tag.TAG_BYTE)) eject[transmission] = sides.getBoolean("eject" + transmission);
        }
        CompoundTag ejector = data.getCompound("component_ejector");
        if (ejector.contains("strict_input", Tag.TAG_BYTE)) strictInput = ejector.getBoolean("strict_input");
        outputColor = ejector.contains("color", Tag.TAG_INT) ? color(ejector.getInt("color")) : null;
        int[] input = ejector.getIntArray("input_color");
        if (input.length == 6) {
            for (int side = 0; side < 6; side++) inputColors[side] = color(input[side]);
        }
        if (redstoneControl && data.contains("control_type", Tag.TAG_INT)) controlType = data.getInt("control_type");
        if (factory && data.contains("sorting", Tag.TAG_BYTE)) sorting = data.getBoolean("sorting");
    }

    private static EnumColor color(int index) {
        return index >= 0 && index < EnumColor.values().length ? EnumColor.values()[index] : null;
    }

    /** The same block, or for factories another tier of the same factory (ids "<tier>_<kind>_factory"). */
    @Override
    public boolean isConfigurationDataCompatible(Block type) {
        return IConfigCardAccess.super.isConfigurationDataCompatible(type)
                || factory && factoryKind(type) != null && factoryKind(type).equals(factoryKind(getConfigurationDataType()));
    }

    private static String factoryKind(Block block) {
        String path = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block).getPath();
        return path.endsWith("_factory") ? path.substring(path.indexOf('_') + 1) : null;
    }

    @Override
    public void configurationDataSet() {
        setChanged();
        if (getLevel() != null) {
            getLevel().invalidateCapabilities(getBlockPos());
            getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public boolean supportsUpgrades() {
        return upgrades != null;
    }

    @Override
    public TileComponentUpgrade getComponent() {
        return upgrades;
    }
}
