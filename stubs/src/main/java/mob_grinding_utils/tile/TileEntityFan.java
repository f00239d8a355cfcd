// Stand-in for Mob Grinding Utils (mob_grinding_utils.tile.TileEntityFan), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.tile;

import mob_grinding_utils.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The fan: three upgrade slots (width, height, speed) and whether its area is shown. The area's
 * modifiers are taken from the upgrade counts by setAABBWithModifiers.
 */
public class TileEntityFan extends TileEntityInventoryHelper {
    public boolean showRenderBox;
    private int widthModifier;
    private int heightModifier;
    private int speedModifier;

    public TileEntityFan(BlockPos pos, BlockState state) {
        super(ModBlocks.FAN.getTileEntityType(), 3, pos, state);
    }

    public void setAABBWithModifiers() {
        widthModifier = getItem(0).getCount();
        heightModifier = getItem(1).getCount();
        speedModifier = getItem(2).getCount();
    }

    public int getWidthModifier() {
        return widthModifier;
    }

    public int getHeightModifier() {
        return heightModifier;
    }

    public int getSpeedModifier() {
        return speedModifier;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("showRenderBox", showRenderBox);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        showRenderBox = tag.getBoolean("showRenderBox");
        setAABBWithModifiers();
    }
}
