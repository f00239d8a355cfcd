// Stand-in for Minecraft (net.minecraft.world.level.block.state.properties.Property), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/** A named block state property with a fixed list of possible values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract List<T> getPossibleValues();

    /** The text form of a value, as written in block state tags. */
    public abstract String getName(T value);

    /** The value with that text form, if there is one. */
    public Optional<T> getValue(String text) {
        return getPossibleValues().stream().filter(value -> getName(value).equals(text)).findFirst();
    }

    @Override public boolean equals(Object o) {
        return o instanceof Property<?> other && name.equals(other.name) && clazz == other.clazz
            && getPossibleValues().equals(other.getPossibleValues());
    }

    @Override public int hashCode() {
        return Objects.hash(name, clazz, getPossibleValues());
    }

    @Override public String toString() {
        return "Property{name=" + name + ", clazz=" + clazz + ", values=" + getPossibleValues() + "}";
    }
}
