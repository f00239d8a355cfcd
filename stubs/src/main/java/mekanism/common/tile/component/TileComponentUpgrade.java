// Stand-in for Mekanism (mekanism.common.tile.component.TileComponentUpgrade), written for this project from the calls the mod makes; not the real code.
package mekanism.common.tile.component;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import mekanism.api.Upgrade;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The upgrades installed in a tile, limited to the kinds it supports and each kind's maximum. */
public class TileComponentUpgrade {
    private final BlockEntity tile;
    private final Set<Upgrade> supported;
    private final Map<Upgrade, Integer> upgrades = new EnumMap<>(Upgrade.class);

    public TileComponentUpgrade(BlockEntity tile, Set<Upgrade> supported) {
        this.tile = tile;
        this.supported = supported.isEmpty() ? EnumSet.noneOf(Upgrade.class) : EnumSet.copyOf(supported);
    }

    public Set<Upgrade> getInstalledTypes() {
        return Set.copyOf(upgrades.keySet());
    }

    public int getUpgrades(Upgrade upgrade) {
        return upgrades.getOrDefault(upgrade, 0);
    }

    public boolean supports(Upgrade upgrade) {
        return supported.contains(upgrade);
    }

    /** Installs up to {@code maxAvailable} upgrades and returns how many went in. */
    public int addUpgrades(Upgrade upgrade, int maxAvailable) {
        if (!supports(upgrade) || maxAvailable <= 0) return 0;
        int added = Math.min(maxAvailable, upgrade.getMax() - getUpgrades(upgrade));
        if (added <= 0) return 0;
        upgrades.put(upgrade, getUpgrades(upgrade) + added);
        tile.setChanged();
        return added;
    }

    /** Upgrade counts by serialized name. */
    public CompoundTag serialize(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        upgrades.forEach((upgrade, count) -> tag.putInt(upgrade.getSerializedName(), count));
        return tag;
    }

    public void deserialize(CompoundTag tag, HolderLookup.Provider provider) {
        upgrades.clear();
        for (Upgrade upgrade : Upgrade.values()) {
            String key = upgrade.getSerializedName();
            if (tag.contains(key, Tag.TAG_INT) && tag.getInt(key) > 0 && supports(upgrade)) {
                upgrades.put(upgrade, Math.min(upgrade.getMax(), tag.getInt(key)));
            }
        }
        tile.setChanged();
    }
}
