package com.torvanor.engineerstoolkit.spawn;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/** Places the spawn blocker; the item's custom data carries the blocker's settings. */
public final class SpawnBlockerItem extends BlockItem {
    public SpawnBlockerItem(Block block, Properties properties) {
        super(block, properties);
    }
}
