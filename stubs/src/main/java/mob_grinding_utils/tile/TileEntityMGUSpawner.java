// Stand-in for Mob Grinding Utils (mob_grinding_utils.tile.TileEntityMGUSpawner), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.tile;

import mob_grinding_utils.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The entity spawner: slot 0 holds the spawn egg, slots 1 to 3 the width, height and speed
 * upgrades; it keeps whether it is on, the offset of its area (the getters keep it within
 * MAX_OFFSET) and whether the area is shown.
 */
public class TileEntityMGUSpawner extends BlockEntity {
    public static final int MAX_OFFSET = 10;
    public boolean showRenderBox;
    public boolean isOn;
    public int offsetX;
    public int offsetY;
    public int offsetZ;
    public final ItemStackHandler inputSlots = new ItemStackHandler(4);

    public TileEntityMGUSpawner(BlockPos pos, BlockState state) {
        super(ModBlocks.ENTITY_SPAWNER.getTileEntityType(), pos, state);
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
        tag.putBoolean("isOn", isOn);
        tag.putInt("offsetX", offsetX);
        tag.putInt("offsetY", offsetY);
        tag.putInt("offsetZ", offsetZ);
        tag.put("inputSlots", inputSlots.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        showRenderBox = tag.getBoolean("showRenderBox");
        isOn = tag.getBoolean("isOn");
        offsetX = tag.getInt("offsetX");
        offsetY = tag.getInt("offsetY");
        offsetZ = tag.getInt("offsetZ");
        inputSlots.deserializeNBT(registries, tag.getCompound("inputSlots"));
    }
}
