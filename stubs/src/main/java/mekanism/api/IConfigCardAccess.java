// Stand-in for Mekanism (mekanism.api.IConfigCardAccess), written for this project from the calls the mod makes; not the real code.
package mekanism.api;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

/** What a configuration card reads from and writes to a block (block capability "mekanism:config_card"). */
public interface IConfigCardAccess {
    /** The block whose configuration format this data follows. */
    Block getConfigurationDataType();

    CompoundTag getConfigurationData(HolderLookup.Provider provider, Player player);

    void setConfigurationData(HolderLookup.Provider provider, Player player, CompoundTag data);

    /** Called after data was written, so the block can save and tell its neighbours. */
    void configurationDataSet();

    default boolean isConfigurationDataCompatible(Block type) {
        return type == getConfigurationDataType();
    }
}
