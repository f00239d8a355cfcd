// Stand-in for Mob Grinding Utils (mob_grinding_utils.blocks.BlockEnderInhibitorOn), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** The ender inhibitor; the on and off states are two blocks of this class. TYPE is the side it sits on. */
public class BlockEnderInhibitorOn extends Block {
    public static final DirectionProperty TYPE = DirectionProperty.create("type");

    public BlockEnderInhibitorOn(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TYPE);
    }
}
