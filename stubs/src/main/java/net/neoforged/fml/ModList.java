// Stand-in for FML (ModList), written for this project from the calls the mod makes; not the real code.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/** The loaded mods. The host declares each one (id, version and, when its jar is read, the jar). */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Declares (or re-declares) a loaded mod that has no jar on disk. */
    public synchronized ModContainer declare(String modId, String version) {
        return declare(modId, version, null);
    }

    /** Declares (or re-declares) a loaded mod whose jar (or folder) is at jarFile. */
    public synchronized ModContainer declare(String modId, String version, Path jarFile) {
        ModFile file = jarFile == null ? null : new ModFile(jarFile);
        ModContainer container = new ModContainer(new ModInfo(modId, new DefaultArtifactVersion(version), file));
        containers.put(modId, container);
        return container;
    }

    /** Removes a declared mod, so a host can model it being absent. */
    public synchronized void undeclare(String modId) {
        containers.remove(modId);
    }

    public synchronized boolean isLoaded(String modId) {
        return containers.containsKey(modId);
    }

    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    /** The mod's file, or null when the mod is absent or was declared without a jar. */
    public synchronized IModFileInfo getModFileById(String modId) {
        ModContainer container = containers.get(modId);
        return container == null ? null : container.getModInfo().getOwningFile();
    }

    public synchronized List<IModInfo> getMods() {
        return containers.values().stream().map(ModContainer::getModInfo).toList();
    }

    private record ModInfo(String modId, ArtifactVersion version, ModFile file) implements IModInfo {
        @Override
        public String getModId() {
            return modId;
        }

        @Override
        public String getDisplayName() {
            return modId;
        }

        @Override
        public ArtifactVersion getVersion() {
            return version;
        }

        @Override
        public Optional<String> getLogoFile() {
            return Optional.empty();
        }

        @Override
        public IModFileInfo getOwningFile() {
            return file;
        }
    }

    private record ModFile(Path path) implements IModFile, IModFileInfo {
        @Override
        public IModFile getFile() {
            return this;
        }

        @Override
        public Path getFilePath() {
            return path;
        }

        @Override
        public Path findResource(String... pathName) {
            String inner = String.join("/", pathName);
            if (Files.isDirectory(path)) return path.resolve(inner);
            try {
                FileSystem jar = FileSystems.newFileSystem(path);
                return jar.getPath(inner);
            } catch (IOException failed) {
                throw new UncheckedIOException(failed);
            }
        }
    }
}
