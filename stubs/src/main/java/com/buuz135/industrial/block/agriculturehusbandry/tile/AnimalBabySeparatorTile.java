// Stand-in for Industrial Foregoing (com.buuz135.industrial.block.agriculturehusbandry.tile.AnimalBabySeparatorTile), written for this project from the calls the mod makes; not the real code.
package com.buuz135.industrial.block.agriculturehusbandry.tile;

import com.buuz135.industrial.block.tile.IndustrialMachineTile;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.component.fluid.SidedFluidTankComponent;
import com.hrznstudio.titanium.filter.ItemStackFilter;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps whether adults or babies are moved, an item filter and a fluid tank. */
public class AnimalBabySeparatorTile extends IndustrialMachineTile<AnimalBabySeparatorTile> {
    private boolean movingAdults;

    public AnimalBabySeparatorTile(BasicTileBlock<AnimalBabySeparatorTile> base, BlockEntityType<?> type,
            BlockPos pos, BlockState state) {
        super(base, type, pos, state);
        addTank(new SidedFluidTankComponent<>("input", 4000));
        addFilter(new ItemStackFilter("filter", 9));
    }

    public boolean isMovingAdults() {
        return movingAdults;
    }

    @Override
    public void saveSettings(Player player, CompoundTag tag) {
        super.saveSettings(player, tag);
        tag.putBoolean("ABS_movingAdults", movingAdults);
    }

    @Override
    public void loadSettings(Player player, CompoundTag tag) {
        super.loadSettings(player, tag);
        if (tag.contains("ABS_movingAdults", Tag.TAG_BYTE)) {
            movingAdults = tag.getBoolean("ABS_movingAdults");
        }
    }
}
