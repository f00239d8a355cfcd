/*
 * Defines the spawn blocker block, which carries a POWERED state showing whether a neighbour
 * supplies redstone. It creates the block entity that holds the filter and records the placing
 * player as owner. Right-clicking on the server opens the block entity's menu for players allowed
 * to edit it, and sends a denial message to anyone else. Pick-block copies the block entity's
 * components onto the new item so the filter goes with it.
 */
package com.torvanor.engineerstoolkit.spawn;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Owner-aware spawn blocker controller that tracks its redstone power. */
public final class SpawnBlockerBlock extends BaseEntityBlock {
  /**
   * The codec BaseEntityBlock requires; simpleCodec rebuilds the block from its properties alone.
   */
  public static final MapCodec<SpawnBlockerBlock> CODEC =
    simpleCodec(SpawnBlockerBlock::new);
  public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

  public SpawnBlockerBlock(BlockBehaviour.Properties properties) {
    super(properties);
    // The default state is unpowered; placement and neighbour updates set the real value.
    registerDefaultState(stateDefinition.any().setValue(POWERED, false));
  }

  @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
  /**
   * BaseEntityBlock defaults to an invisible render shape, so MODEL is needed for the block to be
   * drawn.
   */
  @Override protected RenderShape getRenderShape(BlockState state) {
    return RenderShape.MODEL;
  }
  @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    builder.add(POWERED);
  }
  @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
    // Reads the signal at placement, so a block placed beside an active source starts powered
    // without waiting for a neighbour update.
    return defaultBlockState().setValue(POWERED, ctx.getLevel().hasNeighborSignal(ctx.getClickedPos()));
  }
  @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new SpawnBlockerBlockEntity(pos, state);
  }
  @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                                    LivingEntity placer, ItemStack stack) {
    super.setPlacedBy(level, pos, state, placer, stack);
    // The owner is set only on the server and only when a player places the block. Other placers
    // leave the owner null, which mayEdit treats as editable by anyone allowed to build.
    if (!level.isClientSide && placer instanceof Player player
        && level.getBlockEntity(pos) instanceof SpawnBlockerBlockEntity blocker) {
      blocker.setOwner(player);
    }
  }
  @Override protected void neighborChanged(BlockState state, Level level, BlockPos pos,
                                           Block from, BlockPos fromPos, boolean moving) {
    // The server alone owns POWERED. The state is written only when it changes, and UPDATE_ALL
    // notifies neighbours and sends the change to clients.
    if (level.isClientSide) return;
    boolean powered = level.hasNeighborSignal(pos);
    if (state.getValue(POWERED) != powered) {
      level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
    }
  }
  @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                       Player player, BlockHitResult hit) {
    if (!level.isClientSide && player instanceof ServerPlayer server
        && level.getBlockEntity(pos) instanceof SpawnBlockerBlockEntity blocker) {
      // Both the controller's own edit rule and the level's interaction rule must pass before the
      // menu opens.
      if (blocker.mayEdit(player) && level.mayInteract(player, pos)) server.openMenu(blocker, pos);
      else SpawnMessages.tell(player, "denied");
    }
    // Returns SUCCESS on the client and CONSUME on the server, whether or not the menu opened.
    return InteractionResult.sidedSuccess(level.isClientSide);
  }

  @Override public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
    // Starts from a fresh item; the block entity's implicit components add the saved settings as
    // custom data.
    ItemStack stack = new ItemStack(SpawnContent.ITEM.get());
    if (level.getBlockEntity(pos) instanceof SpawnBlockerBlockEntity blocker) {
      stack.applyComponents(blocker.collectComponents()); // pick-block keeps the filter
    }
    return stack;
  }
}
