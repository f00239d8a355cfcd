// Stand-in for Minecraft (net.minecraft.core.Registry), written for this project from the calls the mod makes; not the real code.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Maps ids to values and values to ids, in registration order. A registry made with a default id
 * answers lookups of unknown ids with the value registered under that id (as the block and item
 * registries answer with air).
 */
public class Registry<T> implements Iterable<T> {
    public static final ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Supplier<? extends T> defaultValue;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null, () -> null);
    }

    /**
     * A registry that answers unknown ids with the value under defaultId; until that is registered,
     * defaultValue gives it (the built-in registries pass e.g. {@code () -> Blocks.AIR}, which loads
     * and registers the vanilla blocks on first use).
     */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId, Supplier<? extends T> defaultValue) {
        this.key = key;
        this.defaultId = defaultId;
        this.defaultValue = defaultValue;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Registers the value under the id and returns it; registering the same pair again does nothing. */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        Holder.Reference<T> existing = byId.get(id);
        if (existing != null && existing.isBound()) {
            if (existing.value() == value) {
                return value;
            }
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.location() + ": " + value);
        }
        Holder.Reference<T> ref = existing != null ? existing : new Holder.Reference<>(ResourceKey.create(key, id), null);
        ref.bindValue(value);
        byId.put(id, ref);
        byValue.put(value, ref);
        byIndex.add(value);
        return value;
    }

    /** The value under the id, the default value when there is a default id, else null. */
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref != null && ref.isBound()) {
            return ref.value();
        }
        if (defaultId != null) {
            Holder.Reference<T> fallback = byId.get(defaultId);
            return fallback != null && fallback.isBound() ? fallback.value() : defaultValue.get();
        }
        return null;
    }

    public T get(ResourceKey<T> key) {
        return key == null ? null : get(key.location());
    }

    public Optional<T> getOptional(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref != null && ref.isBound() ? Optional.of(ref.value()) : Optional.empty();
    }

    public Optional<T> getOptional(ResourceKey<T> key) {
        return getOptional(key.location());
    }

    /** The id of the value; the default id (or null when there is none) for unregistered values. */
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    public int getId(T value) {
        return byIndex.indexOf(value);
    }

    public T byId(int index) {
        return index >= 0 && index < byIndex.size() ? byIndex.get(index) : null;
    }

    public boolean containsKey(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref != null && ref.isBound();
    }

    public boolean containsKey(ResourceKey<T> key) {
        return containsKey(key.location());
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
        for (Holder.Reference<T> ref : byId.values()) {
            if (ref.isBound()) {
                entries.put(ref.key(), ref.value());
            }
        }
        return entries.entrySet();
    }

    public int size() {
        return byIndex.size();
    }

    public Stream<T> stream() {
        return byIndex.stream();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byIndex).iterator();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref != null && ref.isBound() ? Optional.of(ref) : Optional.empty();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getHolder(key.location());
    }

    public Stream<Holder.Reference<T>> holders() {
        return byId.values().stream().filter(Holder.Reference::isBound);
    }

    /** Puts a registered value into a tag (what tag data files do in the game). */
    public void addToTag(TagKey<T> tag, T value) {
        Holder.Reference<T> ref = byValue.get(value);
        if (ref == null) {
            throw new IllegalArgumentException("Not registered in " + key.location() + ": " + value);
        }
        ref.bindTag(tag);
    }

    public List<T> getTagValues(TagKey<T> tag) {
        return holders().filter(ref -> ref.is(tag)).map(Holder.Reference::value).collect(Collectors.toList());
    }

    public HolderLookup.RegistryLookup<T> asLookup() {
        Registry<T> registry = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return registry.key;
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> elementKey) {
                return registry.getHolder(elementKey);
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return registry.holders();
            }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
