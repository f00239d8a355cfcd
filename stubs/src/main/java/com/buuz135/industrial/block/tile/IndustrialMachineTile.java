// Stand-in for Industrial Foregoing (com.buuz135.industrial.block.tile.IndustrialMachineTile), written for this project from the calls the mod makes; not the real code.
package com.buuz135.industrial.block.tile;

import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block.redstone.RedstoneAction;
import com.hrznstudio.titanium.block.redstone.RedstoneManager;
import com.hrznstudio.titanium.block.tile.MachineTile;
import com.hrznstudio.titanium.item.AugmentWrapper;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A machine with a redstone action and its own control values, which subclasses write in
 * saveSettings and read back in loadSettings. It takes only the augment types it lists.
 */
public abstract class IndustrialMachineTile<T extends IndustrialMachineTile<T>> extends MachineTile<T> {
    private final RedstoneManager<RedstoneAction> redstoneManager = new RedstoneManager<>(RedstoneAction.IGNORE);

    protected IndustrialMachineTile(BasicTileBlock<T> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state);
    }

    public RedstoneManager<RedstoneAction> getRedstoneManager() {
        return redstoneManager;
    }

    protected Set<String> getAcceptedAugmentTypes() {
        return Set.of("Speed", "Efficiency");
    }

    @Override
    public boolean canAcceptAugment(ItemStack augment) {
        return super.canAcceptAugment(augment)
                && getAcceptedAugmentTypes().containsAll(AugmentWrapper.getAugment(augment).keySet());
    }

    public void saveSettings(Player player, CompoundTag tag) {
    }

    public void loadSettings(Player player, CompoundTag tag) {
    }
}
