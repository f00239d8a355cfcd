// Stand-in for NeoForge SPI (IModFileInfo), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

/** The mod file a mod was loaded from. */
public interface IModFileInfo {
    IModFile getFile();
}
