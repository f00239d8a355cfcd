// Stand-in for Ender IO (com.enderio.enderio.api.io.IOConfigurable), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api.io;

import net.minecraft.core.Direction;

/** A block whose sides each have an IO mode. */
public interface IOConfigurable {
    boolean isIOConfigMutable();

    IOMode getIOMode(Direction side);

    void setIOMode(Direction side, IOMode mode);

    boolean supportsIOMode(Direction side, IOMode mode);
}
