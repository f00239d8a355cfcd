// Stand-in for Applied Energistics 2 (appeng.parts.p2p.P2PTunnelPart), written for this project from the calls the mod makes; not the real code.
package appeng.parts.p2p;

import appeng.api.parts.IPartItem;
import appeng.parts.AEBasePart;

/** A point-to-point tunnel end (the stand-in tunnels carry nothing). */
public abstract class P2PTunnelPart<T extends P2PTunnelPart<T>> extends AEBasePart {
    protected P2PTunnelPart(IPartItem<?> partItem) {
        super(partItem);
    }
}
