// Stand-in for Minecraft (net.minecraft.server.packs.resources.ResourceManager), written for this project from the calls the mod makes; not the real code.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

/** The files of the loaded packs, by id (namespace:path below the data or assets folder). */
public interface ResourceManager {
    Set<String> getNamespaces();

    /** The top-most pack's file with that id. */
    Optional<Resource> getResource(ResourceLocation id);

    default Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    /** Every file below the folder (in every namespace) whose id passes the filter; upper packs win. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
