// Stand-in for Applied Energistics 2 (appeng.helpers.IConfigInvHost), written for this project from the calls the mod makes; not the real code.
package appeng.helpers;

import appeng.helpers.externalstorage.GenericStackInv;

public interface IConfigInvHost {
    GenericStackInv getConfig();
}
