// Stand-in for NeoForge SPI (IModFile), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

/** A mod jar (or folder) on disk. */
public interface IModFile {
    Path getFilePath();

    /** The path of an entry inside the file, e.g. findResource("logo.png"). */
    Path findResource(String... pathName);
}
