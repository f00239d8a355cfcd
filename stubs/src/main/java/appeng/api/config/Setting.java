// Stand-in for Applied Energistics 2 (appeng.api.config.Setting), written for this project from the calls the mod makes; not the real code.
package appeng.api.config;

import java.util.EnumSet;
import java.util.Set;

/** A named device option whose value is one constant of an enum. */
public final class Setting<T extends Enum<T>> {
    private final String name;
    private final Class<T> enumClass;

    public Setting(String name, Class<T> enumClass) {
        this.name = name;
        this.enumClass = enumClass;
    }

    public String getName() {
        return name;
    }

    public Set<T> getValues() {
        return EnumSet.allOf(enumClass);
    }

    public Class<T> getEnumClass() {
        return enumClass;
    }

    /** The constant with this name, or null when the setting has no such value. */
    public T valueOf(String valueName) {
        for (T value : getValues()) {
            if (value.name().equals(valueName)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
