// Stand-in for Applied Energistics 2 (appeng.blockentity.grid.AENetworkedBlockEntity), written for this project from the calls the mod makes; not the real code.
package appeng.blockentity.grid;

import appeng.blockentity.AEBaseBlockEntity;
import appeng.me.helpers.ManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity with a grid node; join it to a grid with getMainNode().getNode().setGrid(grid). */
public class AENetworkedBlockEntity extends AEBaseBlockEntity {
    private final ManagedGridNode mainNode = new ManagedGridNode(this);

    public AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ManagedGridNode getMainNode() {
        return mainNode;
    }
}
