// Stand-in for Applied Energistics 2 (appeng.block.AEBaseEntityBlock), written for this project from the calls the mod makes; not the real code.
package appeng.block;

import appeng.blockentity.networking.WirelessAccessPointBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A block whose block entity is made by the (lazily looked-up) block entity type. */
public class AEBaseEntityBlock extends Block implements EntityBlock {
    private final Supplier<BlockEntityType<?>> type;

    public AEBaseEntityBlock(BlockBehaviour.Properties properties, Supplier<BlockEntityType<?>> type) {
        super(properties);
        this.type = type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    /** A wireless access point links the linkable item in the player's main hand to itself. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        return level.getBlockEntity(pos) instanceof WirelessAccessPointBlockEntity accessPoint
                && accessPoint.link(player.getMainHandItem()) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }
}
