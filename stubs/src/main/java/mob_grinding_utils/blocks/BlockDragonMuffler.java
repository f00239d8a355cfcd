// Stand-in for Mob Grinding Utils (mob_grinding_utils.blocks.BlockDragonMuffler), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** The dragon sound muffler; MODE tells whether it muffles. */
public class BlockDragonMuffler extends Block {
    public static final BooleanProperty MODE = BooleanProperty.create("mode");

    public BlockDragonMuffler(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(MODE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODE);
    }
}
