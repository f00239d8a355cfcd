// Stand-in for Mob Grinding Utils (mob_grinding_utils.tile.TileEntityXPTap), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.tile;

import mob_grinding_utils.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The XP tap's block entity: whether the tap runs. */
public class TileEntityXPTap extends BlockEntity {
    private boolean active;

    public TileEntityXPTap(BlockPos pos, BlockState state) {
        super(ModBlocks.XP_TAP.getTileEntityType(), pos, state);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("active", active);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        active = tag.getBoolean("active");
    }
}
