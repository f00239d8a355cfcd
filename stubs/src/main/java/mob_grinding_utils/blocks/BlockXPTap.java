// Stand-in for Mob Grinding Utils (mob_grinding_utils.blocks.BlockXPTap), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.blocks;

import mob_grinding_utils.tile.TileEntityXPTap;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** The XP tap; POWERED tells whether it is open. */
public class BlockXPTap extends TileBlock {
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public BlockXPTap(Properties properties) {
        super(properties, TileEntityXPTap::new);
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }
}
