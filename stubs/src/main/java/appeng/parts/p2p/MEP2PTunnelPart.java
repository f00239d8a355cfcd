// Stand-in for Applied Energistics 2 (appeng.parts.p2p.MEP2PTunnelPart), written for this project from the calls the mod makes; not the real code.
package appeng.parts.p2p;

import appeng.api.parts.IPartItem;

public class MEP2PTunnelPart extends P2PTunnelPart<MEP2PTunnelPart> {
    public MEP2PTunnelPart(IPartItem<?> partItem) {
        super(partItem);
    }
}
