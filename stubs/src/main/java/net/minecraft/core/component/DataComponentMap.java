// Stand-in for Minecraft (net.minecraft.core.component.DataComponentMap), written for this project from the calls the mod makes; not the real code.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** An immutable map from component types to values, in insertion order. */
public final class DataComponentMap implements Iterable<TypedDataComponent<?>> {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

    /** Encodes as a compound from each type's registry id to its encoded value. */
    public static final Codec<DataComponentMap> CODEC = new Codec<>() {
        @Override
        public DataResult<Tag> encodeTag(DataComponentMap map) {
            CompoundTag out = new CompoundTag();
            // Unlike the game, whose codec leaves transient components out when saving a map, this
            // stub fails the whole encode with an error as soon as the map holds a type without a
            // codec.
            for (TypedDataComponent<?> entry : map) {
                DataResult<Tag> encoded = encodeEntry(entry);
                if (encoded.isError()) {
                    return encoded;
                }
                out.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.type()).toString(), encoded.getOrThrow());
            }
            return DataResult.success(out);
        }

        @Override
        public DataResult<DataComponentMap> decodeTag(Tag tag) {
            if (!(tag instanceof CompoundTag compound)) {
                return DataResult.error(() -> "Not a compound: " + tag);
            }
            Builder builder = builder();
            for (String key : compound.getAllKeys()) {
                ResourceLocation id = ResourceLocation.tryParse(key);
                DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                if (type == null || type.codec() == null) {
                    return DataResult.error(() -> "No persistent component type " + key);
                }
                DataResult<?> value = type.codec().decodeTag(compound.get(key));
                if (value.isError()) {
                    return DataResult.error(() -> key + ": " + value.error().orElseThrow().message());
                }
                builder.setUnchecked(type, value.getOrThrow());
            }
            return DataResult.success(builder.build());
        }
    };

    private final Map<DataComponentType<?>, Object> values;

    private DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = values;
    }

    private static <T> DataResult<Tag> encodeEntry(TypedDataComponent<T> entry) {
        if (entry.type().codec() == null) {
            return DataResult.error(() -> "Transient component " + entry.type());
        }
        return entry.type().codec().encodeTag(entry.value());
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    public Set<DataComponentType<?>> keySet() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Stream<TypedDataComponent<?>> stream() {
        return values.entrySet().stream().map(e -> new TypedDataComponent(e.getKey(), e.getValue()));
    }

    @Override
    public Iterator<TypedDataComponent<?>> iterator() {
        return stream().iterator();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentMap other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "{" + String.join(", ", stream().map(e -> e.type() + "=>" + e.value()).toList()) + "}";
    }

    /** Collects entries; setting null removes a type. */
    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            return setUnchecked(type, value);
        }

        Builder setUnchecked(DataComponentType<?> type, Object value) {
            if (value == null) {
                values.remove(type);
            } else {
                values.put(type, value);
            }
            return this;
        }

        public Builder addAll(DataComponentMap map) {
            map.values.forEach(this::setUnchecked);
            return this;
        }

        public DataComponentMap build() {
            // This stub always keeps insertion order; the game keeps it only for small maps and
            // moves larger ones into a hash map, so results that depend on entry order here may
            // not hold in the game.
            return values.isEmpty() ? EMPTY : new DataComponentMap(new LinkedHashMap<>(values));
        }
    }
}
