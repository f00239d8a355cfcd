// Stand-in for Applied Energistics 2 (appeng.helpers.MemoryCardSettings, the stand-in's shared memory-card export/import of parts and block entities), written for this project from the calls the mod makes; not the real code.
package appeng.helpers;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.GenericStack;
import appeng.api.util.IConfigurableObject;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentMap;

/**
 * The settings every device shares: config manager values, priority and config (filter)
 * inventory, each for devices that have them.
 */
public final class MemoryCardSettings {
    private MemoryCardSettings() {}

    public static void export(Object device, DataComponentMap.Builder builder) {
        if (device instanceof IConfigurableObject configurable) {
            builder.set(AEComponents.EXPORTED_SETTINGS, configurable.getConfigManager().exportSettings());
        }
        if (device instanceof IPriorityHost priorityHost) {
            builder.set(AEComponents.EXPORTED_PRIORITY, priorityHost.getPriority());
        }
        if (device instanceof IConfigInvHost configHost) {
            builder.set(AEComponents.EXPORTED_CONFIG_INV, configHost.getConfig().toList());
        }
    }

    public static void importFrom(Object device, DataComponentMap input) {
        Map<String, String> settings = input.get(AEComponents.EXPORTED_SETTINGS);
        if (settings != null && device instanceof IConfigurableObject configurable) {
            configurable.getConfigManager().importSettings(settings);
        }
        Integer priority = input.get(AEComponents.EXPORTED_PRIORITY);
        if (priority != null && device instanceof IPriorityHost priorityHost) {
            priorityHost.setPriority(priority);
        }
        List<GenericStack> config = input.get(AEComponents.EXPORTED_CONFIG_INV);
        if (config != null && device instanceof IConfigInvHost configHost) {
            configHost.getConfig().readFromList(config);
        }
    }
}
