// Stand-in for Applied Energistics 2 (appeng.api.util.IConfigurableObject), written for this project from the calls the mod makes; not the real code.
package appeng.api.util;

public interface IConfigurableObject {
    IConfigManager getConfigManager();
}
