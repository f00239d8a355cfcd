// Stand-in for Applied Energistics 2 (appeng.blockentity.networking.CableBusBlockEntity), written for this project from the calls the mod makes; not the real code.
package appeng.blockentity.networking;

import appeng.api.parts.IFacadePart;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.SelectedPart;
import appeng.blockentity.AEBaseBlockEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A cable carrying at most one part and one facade (which covers the part) per side. */
public class CableBusBlockEntity extends AEBaseBlockEntity implements IPartHost {
    private final Map<Direction, IPart> parts = new EnumMap<>(Direction.class);
    private final Map<Direction, IFacadePart> facades = new EnumMap<>(Direction.class);

    public CableBusBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Places a new part of the item on the side (replacing any part there) and returns it. */
    public <P extends IPart> P addPart(IPartItem<P> item, Direction side) {
        P part = item.createPart();
        part.setPartHostInfo(side, this, this);
        parts.put(side, part);
        markForSave();
        return part;
    }

    /** Sets (null: removes) the facade of its side. */
    public void setFacade(Direction side, IFacadePart facade) {
        if (facade == null) {
            facades.remove(side);
        } else {
            facades.put(side, facade);
        }
        markForSave();
    }

    @Override
    public IPart getPart(Direction side) {
        return parts.get(side);
    }

    /**
     * Picks the side whose face the point is nearest to, measured from the block centre; a facade
     * on that side is hit before the part behind it.
     */
    @Override
    public SelectedPart selectPartWorld(Vec3 pos) {
        double dx = pos.x - getBlockPos().getX() - 0.5;
        double dy = pos.y - getBlockPos().getY() - 0.5;
        double dz = pos.z - getBlockPos().getZ() - 0.5;
        Direction side;
        if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz)) {
            side = dx < 0 ? Direction.WEST : Direction.EAST;
        } else if (Math.abs(dy) >= Math.abs(dz)) {
            side = dy < 0 ? Direction.DOWN : Direction.UP;
        } else {
            side = dz < 0 ? Direction.NORTH : Direction.SOUTH;
        }
        if (facades.containsKey(side)) {
            return new SelectedPart(facades.get(side), side);
        }
        IPart part = parts.get(side);
        return part == null ? new SelectedPart() : new SelectedPart(part, side);
    }

    @Override
    public void markForSave() {
        saveChanges();
    }
}
