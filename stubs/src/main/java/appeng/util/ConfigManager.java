// Stand-in for Applied Energistics 2 (appeng.util.ConfigManager), written for this project from the calls the mod makes; not the real code.
package appeng.util;

import appeng.api.config.Setting;
import appeng.api.util.IConfigManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the current value of each registered setting; calls the listener whenever a value changes. */
public final class ConfigManager implements IConfigManager {
    private final Map<Setting<?>, Enum<?>> values = new LinkedHashMap<>();
    private final Runnable listener;

    public ConfigManager(Runnable listener) {
        this.listener = listener;
    }

    public <T extends Enum<T>> ConfigManager registerSetting(Setting<T> setting, T defaultValue) {
        values.put(setting, defaultValue);
        return this;
    }

    @Override
    public Collection<Setting<?>> getSettings() {
        return new ArrayList<>(values.keySet());
    }

    @Override
    public <T extends Enum<T>> T getSetting(Setting<T> setting) {
        if (!values.containsKey(setting)) {
            throw new IllegalArgumentException("Setting not registered: " + setting.getName());
        }
        return setting.getEnumClass().cast(values.get(setting));
    }

    @Override
    public <T extends Enum<T>> void putSetting(Setting<T> setting, T value) {
        if (!values.containsKey(setting)) {
            throw new IllegalArgumentException("Setting not registered: " + setting.getName());
        }
        if (values.put(setting, value) != value) {
            listener.run();
        }
    }

    @Override
    public Map<String, String> exportSettings() {
        Map<String, String> result = new LinkedHashMap<>();
        values.forEach((setting, value) -> result.put(setting.getName(), value.name()));
        return result;
    }

    @Override
    public void importSettings(Map<String, String> settings) {
        for (Setting<?> setting : getSettings()) {
            String valueName = settings.get(setting.getName());
            if (valueName != null) {
                importOne(setting, valueName);
            }
        }
    }

    private <T extends Enum<T>> void importOne(Setting<T> setting, String valueName) {
        T value = setting.valueOf(valueName);
        if (value != null) {
            putSetting(setting, value);
        }
    }
}
