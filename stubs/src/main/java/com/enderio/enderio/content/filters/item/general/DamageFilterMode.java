// Stand-in for Ender IO (com.enderio.enderio.content.filters.item.general.DamageFilterMode), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.filters.item.general;

/** How an item filter treats damage: not at all, only damaged items, only undamaged items. */
public enum DamageFilterMode {
    IGNORE, DAMAGED, UNDAMAGED
}
