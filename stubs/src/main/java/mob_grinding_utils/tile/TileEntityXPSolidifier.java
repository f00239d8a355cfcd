// Stand-in for Mob Grinding Utils (mob_grinding_utils.tile.TileEntityXPSolidifier), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.tile;

import mob_grinding_utils.ModBlocks;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** The XP solidifier: slot 0 holds the mould, slot 1 the speed upgrades; it keeps whether it is on and where it outputs. */
public class TileEntityXPSolidifier extends BlockEntity {
    public boolean isOn;
    public OutputDirection outputDirection = OutputDirection.NONE;
    public final ItemStackHandler inputSlots = new ItemStackHandler(2);

    public TileEntityXPSolidifier(BlockPos pos, BlockState state) {
        super(ModBlocks.XPSOLIDIFIER.getTileEntityType(), pos, state);
    }

    public enum OutputDirection implements StringRepresentable {
        NONE, NORTH, SOUTH, WEST, EAST;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("isOn", isOn);
        tag.putInt("outputDirection", outputDirection.ordinal());
        tag.put("inputSlots", inputSlots.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        isOn = tag.getBoolean("isOn");
        outputDirection = OutputDirection.values()[tag.getInt("outputDirection")];
        inputSlots.deserializeNBT(registries, tag.getCompound("inputSlots"));
    }
}
