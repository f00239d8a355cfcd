// Stand-in for Applied Energistics 2 (appeng.api.util.IConfigManager), written for this project from the calls the mod makes; not the real code.
package appeng.api.util;

import appeng.api.config.Setting;

import java.util.Collection;
import java.util.Map;

/** The enum settings of one device. */
public interface IConfigManager {
    Collection<Setting<?>> getSettings();

    <T extends Enum<T>> T getSetting(Setting<T> setting);

    <T extends Enum<T>> void putSetting(Setting<T> setting, T value);

    /** Setting name to value name, for every setting the device has. */
    Map<String, String> exportSettings();

    /** Sets each named setting the device has to the named value; unknown names and values are skipped. */
    void importSettings(Map<String, String> settings);
}
