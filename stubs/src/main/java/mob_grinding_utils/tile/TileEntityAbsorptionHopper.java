// Stand-in for Mob Grinding Utils (mob_grinding_utils.tile.TileEntityAbsorptionHopper), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.tile;

import java.util.Arrays;
import mob_grinding_utils.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The absorption hopper: one upgrade slot, an output status per side, the offset of its area
 * (the getters keep it within MAX_OFFSET) and whether the area is shown.
 */
public class TileEntityAbsorptionHopper extends TileEntityInventoryHelper {
    public static final int MAX_OFFSET = 10;
    public boolean showRenderBox;
    public int offsetX;
    public int offsetY;
    public int offsetZ;
    public EnumStatus[] status = new EnumStatus[6];

    public TileEntityAbsorptionHopper(BlockPos pos, BlockState state) {
        super(ModBlocks.ABSORPTION_HOPPER.getTileEntityType(), 1, pos, state);
        Arrays.fill(status, EnumStatus.STATUS_NONE);
    }

    public enum EnumStatus {
        STATUS_NONE, STATUS_OUTPUT_ITEM, STATUS_OUTPUT_FLUID
    }

    public int getoffsetX() {
        return Math.clamp(offsetX, -MAX_OFFSET, MAX_OFFSET);
    }

    public int getoffsetY() {
        return Math.clamp(offsetY, -MAX_OFFSET, MAX_OFFSET);
    }

    public int getoffsetZ() {
        return Math.clamp(offsetZ, -MAX_OFFSET, MAX_OFFSET);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("showRenderBox", showRenderBox);
        tag.putInt("offsetX", offsetX);
        tag.putInt("offsetY", offsetY);
        tag.putInt("offsetZ", offsetZ);
        tag.putIntArray("status", Arrays.stream(status).mapToInt(Enum::ordinal).toArray());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        showRenderBox = tag.getBoolean("showRenderBox");
        offsetX = tag.getInt("offsetX");
        offsetY = tag.getInt("offsetY");
        offsetZ = tag.getInt("offsetZ");
        int[] saved = tag.getIntArray("status");
        for (int i = 0; i < status.length; i++) {
            status[i] = i < saved.length ? EnumStatus.values()[saved[i]] : EnumStatus.STATUS_NONE;
        }
    }
}
