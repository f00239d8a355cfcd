// Stand-in for Immersive Engineering (MultiblockHandler), written for this project from the calls the mod makes; not the real code.
package blusunrize.immersiveengineering.api.multiblocks;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The registered multiblocks, and the event posted before one is formed. */
public final class MultiblockHandler {
    private static final List<IMultiblock> MULTIBLOCKS = new ArrayList<>();

    private MultiblockHandler() {
    }

    public static synchronized void registerMultiblock(IMultiblock multiblock) {
        if (getByUniqueName(multiblock.getUniqueName()) != null) throw new IllegalArgumentException("Duplicate multiblock " + multiblock.getUniqueName());
        MULTIBLOCKS.add(multiblock);
    }

    public static synchronized List<IMultiblock> getMultiblocks() {
        return List.copyOf(MULTIBLOCKS);
    }

    /** The multiblock with that unique name, or null. */
    public static synchronized IMultiblock getByUniqueName(ResourceLocation name) {
        return MULTIBLOCKS.stream().filter(multiblock -> multiblock.getUniqueName().equals(name)).findFirst().orElse(null);
    }

    /** Posts the formation event on the game bus; a listener may cancel the formation. */
    public static MultiblockFormEvent postMultiblockFormationEvent(Player player, IMultiblock multiblock, BlockPos clickedBlock, ItemStack hammer) {
        return NeoForge.EVENT_BUS.post(new MultiblockFormEvent(player, multiblock, clickedBlock, hammer));
    }

    /** A structure that a player forms by using a tool on its trigger block. */
    public interface IMultiblock {
        ResourceLocation getUniqueName();

        Vec3i getSize(Level level);

        /** The non-air blocks, positioned in the structure's own coordinates. */
        List<StructureTemplate.StructureBlockInfo> getStructure(Level level);

        /** Where the trigger block sits in the structure's coordinates. */
        BlockPos getTriggerOffset();

        Component getDisplayName();

        /** Forms the structure whose trigger block is at pos, facing side; false when it is not built right. */
        boolean createStructure(Level level, BlockPos pos, Direction side, Player player);
    }

    public static class MultiblockFormEvent extends Event implements ICancellableEvent {
        private final Player player;
        private final IMultiblock multiblock;
        private final BlockPos clickedBlock;
        private final ItemStack hammer;

        public MultiblockFormEvent(Player player, IMultiblock multiblock, BlockPos clickedBlock, ItemStack hammer) {
            this.player = player;
            this.multiblock = multiblock;
            this.clickedBlock = clickedBlock;
            this.hammer = hammer;
        }

        public Player getPlayer() {
            return player;
        }

        public IMultiblock getMultiblock() {
            return multiblock;
        }

        public BlockPos getClickedBlock() {
            return clickedBlock;
        }

        public ItemStack getHammer() {
            return hammer;
        }
    }
}
