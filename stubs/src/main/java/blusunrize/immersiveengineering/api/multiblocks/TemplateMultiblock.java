// Stand-in for Immersive Engineering (TemplateMultiblock), written for this project from the calls the mod makes; not the real code.
package blusunrize.immersiveengineering.api.multiblocks;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.HashSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * A multiblock laid out by a structure template (data/<namespace>/structure/<path>.nbt, named by
 * the unique name) with its trigger block at a given offset. Forming checks that every non-air
 * template block stands in the world, turned to the side given, and records the formed trigger.
 */
public class TemplateMultiblock implements MultiblockHandler.IMultiblock {
    private final ResourceLocation uniqueName;
    private final BlockPos triggerOffset;
    private final Map<Level, Set<BlockPos>> formed = new WeakHashMap<>();

    public TemplateMultiblock(ResourceLocation uniqueName, BlockPos triggerOffset) {
        this.uniqueName = uniqueName;
        this.triggerOffset = triggerOffset;
    }

    /** The template and the state of its trigger block (air when the template has none there). */
    public record TemplateData(StructureTemplate template, BlockState triggerState) {
    }

    public TemplateData getTemplate(Level level) {
        if (!(level instanceof ServerLevel server)) throw new IllegalStateException("Templates are read on the server");
        StructureTemplate template = server.getStructureManager().get(uniqueName)
            .orElseThrow(() -> new IllegalStateException("Missing multiblock template " + uniqueName));
        BlockState trigger = template.blocks().stream().filter(info -> info.pos().equals(triggerOffset))
            .map(StructureTemplate.StructureBlockInfo::state).findFirst().orElse(Blocks.AIR.defaultBlockState());
        return new TemplateData(template, trigger);
    }

    @Override
    public ResourceLocation getUniqueName() {
        return uniqueName;
    }

    @Override
    public Vec3i getSize(Level level) {
        return getTemplate(level).template().getSize();
    }

    @Override
    public List<StructureTemplate.StructureBlockInfo> getStructure(Level level) {
        return getTemplate(level).template().blocks().stream().filter(info -> !info.state().isAir()).toList();
    }

    @Override
    public BlockPos getTriggerOffset() {
        return triggerOffset;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("desc." + uniqueName.getNamespace() + ".info.multiblock." + uniqueName.getPath().replace('/', '.'));
    }

    /** The side is where the structure's south (its +z) faces: SOUTH means unturned. */
    @Override
    public boolean createStructure(Level level, BlockPos pos, Direction side, Player player) {
        Rotation rotation = null;
        for (Rotation candidate : Rotation.values()) {
            if (candidate.rotate(Direction.SOUTH) == side) rotation = candidate;
        }
        if (rotation == null) return false;
        for (StructureTemplate.StructureBlockInfo info : getStructure(level)) {
            BlockPos at = pos.offset(info.pos().subtract(triggerOffset).rotate(rotation));
            if (level.getBlockState(at).getBlock() != info.state().getBlock()) return false;
        }
        formed.computeIfAbsent(level, key -> new HashSet<>()).add(pos.immutable());
        return true;
    }

    /** The trigger positions of the structures formed in the level. */
    public Set<BlockPos> getFormed(Level level) {
        return Collections.unmodifiableSet(formed.getOrDefault(level, Set.of()));
    }
}
