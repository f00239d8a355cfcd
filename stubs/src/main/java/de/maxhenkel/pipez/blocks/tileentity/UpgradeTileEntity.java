// Stand-in for Pipez (de.maxhenkel.pipez.blocks.tileentity.UpgradeTileEntity), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez.blocks.tileentity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A pipe holding one upgrade item per side. */
public abstract class UpgradeTileEntity extends PipeTileEntity {
    private final ItemStack[] upgrades = new ItemStack[Direction.values().length];

    protected UpgradeTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        Arrays.fill(upgrades, ItemStack.EMPTY);
    }

    public ItemStack getUpgradeItem(Direction side) {
        return upgrades[side.ordinal()];
    }

    public void setUpgradeItem(Direction side, ItemStack upgrade) {
        upgrades[side.ordinal()] = upgrade;
        setChanged();
    }

    public enum RedstoneMode {
        IGNORED, OFF_WHEN_POWERED, ON_WHEN_POWERED, ALWAYS_OFF
    }

    public enum Distribution {
        ROUND_ROBIN, NEAREST, FURTHEST, RANDOM
    }

    public enum FilterMode {
        WHITELIST, BLACKLIST
    }
}
