// Stand-in for Titanium (com.hrznstudio.titanium.block.redstone.RedstoneAction), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.block.redstone;

/** When a machine works with respect to redstone. */
public enum RedstoneAction {
    IGNORE, NO_REDSTONE, WITH_REDSTONE, ONCE
}
