// Stand-in for Minecraft (net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Loads templates from data/<namespace>/structure/<path>.nbt (gzipped NBT) and keeps them. */
public class StructureTemplateManager {
    private final Supplier<ResourceManager> resources;
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();

    public StructureTemplateManager(Supplier<ResourceManager> resources) {
        this.resources = resources;
    }

    public Optional<StructureTemplate> get(ResourceLocation id) {
        return templates.computeIfAbsent(id, this::load);
    }

    public StructureTemplate getOrCreate(ResourceLocation id) {
        Optional<StructureTemplate> found = get(id);
        if (found.isPresent()) {
            return found.get();
        }
        StructureTemplate created = new StructureTemplate();
        templates.put(id, Optional.of(created));
        return created;
    }

    /**
     * The manager argument is ignored, so later loads still go through the supplier given to the
     * constructor; Minecraft stores the new manager before it clears the cache.
     */
    public void onResourceManagerReload(ResourceManager manager) {
        templates.clear();
    }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "structure/" + id.getPath() + ".nbt");
        Optional<Resource> resource = resources.get().getResource(file);
        if (resource.isEmpty()) {
            return Optional.empty();
        }
        try (InputStream input = resource.get().open()) {
            CompoundTag tag = NbtIo.readCompressed(input, NbtAccounter.unlimitedHeap());
            StructureTemplate template = new StructureTemplate();
            template.load(BuiltInRegistries.BLOCK.asLookup(), tag);
            return Optional.of(template);
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not read structure " + id, exception);
        }
    }
}
