// Stand-in for FML (FMLPaths), written for this project from the calls the mod makes; not the real code.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Well-known folders. The host sets the game folder; by default it is "run" under the working directory. */
public enum FMLPaths {
    GAMEDIR;

    private static Path gameDir = Path.of("run").toAbsolutePath();

    public static void loadAbsolutePaths(Path gameDirectory) {
        gameDir = gameDirectory.toAbsolutePath();
    }

    public Path get() {
        return gameDir;
    }
}
