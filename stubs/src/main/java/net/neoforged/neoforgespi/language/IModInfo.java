// Stand-in for NeoForge SPI (IModInfo), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforgespi.language;

import java.util.Optional;

import org.apache.maven.artifact.versioning.ArtifactVersion;

/** What the loader knows about one mod. */
public interface IModInfo {
    String getModId();

    String getDisplayName();

    ArtifactVersion getVersion();

    Optional<String> getLogoFile();

    /** The file the mod came from; null when the host declared the mod without a jar. */
    IModFileInfo getOwningFile();
}
