// Stand-in for Ender IO (com.enderio.enderio.foundation.block.entity.MachineBlockEntity), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.foundation.block.entity;

import com.enderio.enderio.api.io.IOConfigurable;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.io.RedstoneControl;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** An Ender IO machine: an IO mode per world side and a redstone control mode. */
public class MachineBlockEntity extends BlockEntity implements IOConfigurable {
    private final Map<Direction, IOMode> ioModes = new EnumMap<>(Direction.class);
    private RedstoneControl redstoneControl = RedstoneControl.ALWAYS_ACTIVE;

    public MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        for (Direction side : Direction.values()) ioModes.put(side, IOMode.NONE);
    }

    @Override
    public boolean isIOConfigMutable() {
        return true;
    }

    @Override
    public IOMode getIOMode(Direction side) {
        return ioModes.get(side);
    }

    @Override
    public void setIOMode(Direction side, IOMode mode) {
        if (!supportsIOMode(side, mode)) throw new IllegalArgumentException(mode + " is not supported on " + side);
        ioModes.put(side, mode);
        setChanged();
    }

    @Override
    public boolean supportsIOMode(Direction side, IOMode mode) {
        return isIOConfigMutable() || mode == IOMode.NONE;
    }

    public boolean supportsRedstoneControl() {
        return true;
    }

    public RedstoneControl getRedstoneControl() {
        return redstoneControl;
    }

    public void setRedstoneControl(RedstoneControl redstoneControl) {
        this.redstoneControl = redstoneControl;
        setChanged();
    }
}
