// Stand-in for Ender IO (com.enderio.enderio.api.io.IOMode), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api.io;

/** A side's IO mode: passive, push out, pull in, both, or closed. */
public enum IOMode {
    NONE, PUSH, PULL, BOTH, DISABLED
}
