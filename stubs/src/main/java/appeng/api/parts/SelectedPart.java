// Stand-in for Applied Energistics 2 (appeng.api.parts.SelectedPart), written for this project from the calls the mod makes; not the real code.
package appeng.api.parts;

import net.minecraft.core.Direction;

/** What a point on a cable bus hits: a part, a facade, or nothing (both null). */
public class SelectedPart {
    public final IPart part;
    public final IFacadePart facade;
    public final Direction side;

    public SelectedPart() {
        this(null, null, null);
    }

    public SelectedPart(IPart part, Direction side) {
        this(part, null, side);
    }

    public SelectedPart(IFacadePart facade, Direction side) {
        this(null, facade, side);
    }

    private SelectedPart(IPart part, IFacadePart facade, Direction side) {
        this.part = part;
        this.facade = facade;
        this.side = side;
    }
}
