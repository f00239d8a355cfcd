// Stand-in for Ender IO (com.enderio.enderio.api.conduits.connection.config.IOConnectionConfig), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api.conduits.connection.config;

/** A connection that can insert into and/or extract from the block it is joined to. */
public interface IOConnectionConfig extends ConnectionConfig {
    boolean isInsert();

    boolean isExtract();
}
