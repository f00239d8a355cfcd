// Stand-in for Ender IO (com.enderio.enderio.content.machines.alloy.AlloySmelterMode), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.machines.alloy;

/** What an alloy smelter makes: alloys and furnace recipes, alloys only, or furnace recipes only. */
public enum AlloySmelterMode {
    ALL, ALLOYS, FURNACE
}
