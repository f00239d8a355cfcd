// Stand-in for Applied Energistics 2 (appeng.api.parts.IPartHost), written for this project from the calls the mod makes; not the real code.
package appeng.api.parts;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** A block that carries parts on its sides. */
public interface IPartHost {
    /** The part (or facade) on the side nearest to the world position inside the block. */
    SelectedPart selectPartWorld(Vec3 pos);

    IPart getPart(Direction side);

    /** Flags the host's contents as changed so they are saved. */
    void markForSave();

    /** Flags the host for a block update to clients. */
    void markForUpdate();
}
