// Stand-in for Minecraft (net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener), written for this project from the calls the mod makes; not the real code.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads every data/<namespace>/<directory>/**.json into a map keyed namespace:relative-path
 * (without the folder and the .json suffix). Files that fail to parse are logged and left out.
 */
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> result = new HashMap<>();
        String prefix = directory + "/";
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                path.substring(prefix.length(), path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                // An empty file parses to null here and is logged with "empty" and no exception,
                // then skipped; Minecraft's own loader throws a JsonParseException for it instead,
                // which its catch logs.
                if (json == null) {
                    LOGGER.error("Couldn't parse data file {} from {}: empty", id, file);
                } else if (result.putIfAbsent(id, json) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (IOException | JsonParseException | IllegalArgumentException exception) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, exception);
            }
        });
        return result;
    }
}
