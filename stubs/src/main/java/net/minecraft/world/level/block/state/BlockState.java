// Stand-in for Minecraft (net.minecraft.world.level.block.state.BlockState), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one combination of its property values; the behaviour comes from the block. */
public class BlockState extends StateHolder<Block, BlockState> {
    /**
     * Pairs a block with one map of property values and passes itself to the block's methods for
     * shape, fluid, rotation, use, placement and removal; the air, replaceable and block entity
     * flags come from the block's properties and class.
     */
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        super(owner, values, definition);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.getTagValues(tag).contains(owner);
    }

    public boolean isAir() {
        return owner.properties().isAir();
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public boolean canBeReplaced() {
        return owner.properties().isReplaceable();
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return owner.canBeReplaced(this, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.getCollisionShape(this, level, pos);
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public BlockState rotate(Rotation rotation) {
        return owner.rotate(this, rotation);
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public SoundType getSoundType() {
        return owner.getSoundType(this);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        owner.neighborChanged(this, level, pos, from, fromPos, moving);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean moving) {
        owner.onPlace(this, level, pos, oldState, moving);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moving) {
        owner.onRemove(this, level, pos, newState, moving);
    }
}
