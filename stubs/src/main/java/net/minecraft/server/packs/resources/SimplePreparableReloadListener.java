// Stand-in for Minecraft (net.minecraft.server.packs.resources.SimplePreparableReloadListener), written for this project from the calls the mod makes; not the real code.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload in two steps: prepare reads the resources, apply takes the result in. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override public final void reload(ResourceManager manager) {
        apply(prepare(manager, ProfilerFiller.EMPTY), manager, ProfilerFiller.EMPTY);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
