// Stand-in for Mekanism (mekanism.common.tile.transmitter.TileEntityTransmitter), written for this project from the calls the mod makes; not the real code.
package mekanism.common.tile.transmitter;

import mekanism.common.block.states.TransmitterType;
import mekanism.common.block.transmitter.BlockTransmitter;
import mekanism.common.content.network.transmitter.Transmitter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The block entity of every transmitter block; its block says which family and transmitter it has. */
public class TileEntityTransmitter extends BlockEntity {
    /** Half the width of the transmitter's centre; hits farther out are on a side arm. */
    private static final double CORE = 0.25;
    private static final double REACH = 6;

    private final TransmitterType transmitterType;
    private final Transmitter<?, ?, ?> transmitter;

    public TileEntityTransmitter(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        BlockTransmitter block = (BlockTransmitter) state.getBlock();
        this.transmitterType = block.getTransmitterType();
        this.transmitter = block.createTransmitter(this);
    }

    public Transmitter<?, ?, ?> getTransmitter() {
        return transmitter;
    }

    public TransmitterType getTransmitterType() {
        return transmitterType;
    }

    /**
     * The side arm the player looks at: the player's view ray is traced to this block's cube. A hit
     * off-centre on a face is on the arm pointing that way; a hit in the middle of a face is on the
     * arm pointing at the player when that side is connected, else on the centre (null).
     */
    public Direction getSideLookingAt(Player player) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        BlockPos pos = getBlockPos();
        double[] origin = {start.x - pos.getX(), start.y - pos.getY(), start.z - pos.getZ()};
        double[] ray = {look.x * REACH, look.y * REACH, look.z * REACH};
        double enter = 0;
        double exit = 1;
        int enterAxis = -1;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(ray[axis]) < 1e-9) {
                if (origin[axis] < 0 || origin[axis] > 1) return null;
                continue;
            }
            double near = (0 - origin[axis]) / ray[axis];
            double far = (1 - origin[axis]) / ray[axis];
            if (near > far) {
                double swap = near;
                near = far;
                far = swap;
            }
            if (near > enter) {
                enter = near;
                enterAxis = axis;
            }
            exit = Math.min(exit, far);
        }
        if (enterAxis < 0 || enter > exit) return null;
        double[] hit = new double[3];
        for (int axis = 0; axis < 3; axis++) hit[axis] = origin[axis] + ray[axis] * enter - 0.5;
        int armAxis = -1;
        for (int axis = 0; axis < 3; axis++) {
            if (axis != enterAxis && Math.abs(hit[axis]) > CORE && (armAxis < 0 || Math.abs(hit[axis]) > Math.abs(hit[armAxis]))) {
                armAxis = axis;
            }
        }
        if (armAxis >= 0) return direction(armAxis, hit[armAxis]);
        Direction face = direction(enterAxis, hit[enterAxis]);
        return transmitter.isConnected(face) ? face : null;
    }

    private static Direction direction(int axis, double sign) {
        return Direction.fromDelta(axis == 0 ? (sign > 0 ? 1 : -1) : 0, axis == 1 ? (sign > 0 ? 1 : -1) : 0,
                axis == 2 ? (sign > 0 ? 1 : -1) : 0);
    }

    /** Sends the tile's state to the clients watching it. */
    public void sendUpdatePacket() {
        if (getLevel() != null) {
            getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
