// Stand-in for Minecraft (net.minecraft.server.packs.resources.MultiPackResourceManager), written for this project from the calls the mod makes; not the real code.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Serves files from packs in order: every classpath root's "data" (or "assets") folder first, then
 * the pack folders given (each a pack root holding that folder), later packs overriding earlier ones.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final List<Path> roots = new ArrayList<>();

    /** A server (data) manager over the classpath plus the given data pack folders. */
    public MultiPackResourceManager(List<Path> packFolders) {
        this("data", packFolders);
    }

    /** @param type "data" for server data, "assets" for client resources */
    public MultiPackResourceManager(String type, List<Path> packFolders) {
        // Classpath roots are read first, then the given folders in list order. Minecraft's
        // manager reads only the packs it is handed and does no classpath scan, so here files from
        // any jar or folder on the classpath are visible.
        roots.addAll(classpathRoots(type));
        for (Path pack : packFolders) {
            Path root = pack.resolve(type);
            if (Files.isDirectory(root)) {
                roots.add(root);
            }
        }
    }

    private static List<Path> classpathRoots(String type) {
        List<Path> found = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> urls = (loader != null ? loader : MultiPackResourceManager.class.getClassLoader())
                .getResources(type);
            while (urls.hasMoreElements()) {
                URI uri = urls.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    FileSystem jar;
                    try {
                        jar = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException exists) {
                        jar = FileSystems.getFileSystem(uri);
                    }
                    found.add(jar.getPath("/" + type));
                } else {
                    found.add(Path.of(uri));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return found;
    }

    @Override public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (Path root : roots) {
            try (Stream<Path> children = Files.list(root)) {
                children.filter(Files::isDirectory).forEach(dir -> namespaces.add(name(dir)));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return namespaces;
    }

    @Override public Optional<Resource> getResource(ResourceLocation id) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            Path file = roots.get(i).resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) {
                // The pack id given here is the root path's text, where Minecraft gives the pack's
                // own id. Pack filter sections, which in Minecraft hide lower packs' files, are
                // not read.
                return Optional.of(new Resource(roots.get(i).toString(), file));
            }
        }
        return Optional.empty();
    }

    @Override public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path root : roots) {
            for (String namespace : namespaces(root)) {
                Path base = root.resolve(namespace);
                Path folder = base.resolve(path);
                if (!Files.isDirectory(folder)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(folder)) {
                    files.filter(Files::isRegularFile).forEach(file -> {
                        String relative = base.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                        if (ResourceLocation.validNamespace(namespace) && ResourceLocation.validPath(relative)) {
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, relative);
                            if (filter.test(id)) {
                                found.put(id, new Resource(root.toString(), file));
                            }
                        }
                    });
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        return found;
    }

    private static List<String> namespaces(Path root) {
        try (Stream<Path> children = Files.list(root)) {
            return children.filter(Files::isDirectory).map(MultiPackResourceManager::name).toList();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static String name(Path dir) {
        String name = dir.getFileName().toString();
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }
}
