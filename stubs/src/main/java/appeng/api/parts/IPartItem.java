// Stand-in for Applied Energistics 2 (appeng.api.parts.IPartItem), written for this project from the calls the mod makes; not the real code.
package appeng.api.parts;

import net.minecraft.world.level.ItemLike;

/** The item of a part; placing it on a cable bus creates the part. */
public interface IPartItem<P extends IPart> extends ItemLike {
    P createPart();
}
