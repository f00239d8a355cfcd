// Stand-in for Mekanism (mekanism.common.tile.prefab.TileEntityMultiblock), written for this project from the calls the mod makes; not the real code.
package mekanism.common.tile.prefab;

import mekanism.common.lib.multiblock.IMultiblock;
import mekanism.common.lib.multiblock.MultiblockData;
import mekanism.common.lib.multiblock.Structure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A node of a multiblock: casings, ports and valves (may lead formation) and interior parts. The
 * structure kind says which structure it belongs to; null marks parts shared by several kinds
 * (glass, pressure dispersers).
 */
public class TileEntityMultiblock extends BlockEntity implements IMultiblock<MultiblockData> {
    private final String structureKind;
    private final boolean canBeMaster;
    private MultiblockData multiblock = new MultiblockData();
    private Structure structure = new Structure();

    public TileEntityMultiblock(BlockEntityType<?> type, BlockPos pos, BlockState state, String structureKind, boolean canBeMaster) {
        super(type, pos, state);
        this.structureKind = structureKind;
        this.canBeMaster = canBeMaster;
    }

    public String getStructureKind() {
        return structureKind;
    }

    @Override
    public boolean canBeMaster() {
        return canBeMaster;
    }

    @Override
    public MultiblockData getMultiblock() {
        return multiblock;
    }

    @Override
    public Structure getStructure() {
        return structure;
    }

    /** Joins this node to a structure (or leaves it formed-less when the data is not formed). */
    public void setMultiblock(MultiblockData multiblock, Structure structure) {
        this.multiblock = multiblock;
        this.structure = structure;
        setChanged();
    }
}
