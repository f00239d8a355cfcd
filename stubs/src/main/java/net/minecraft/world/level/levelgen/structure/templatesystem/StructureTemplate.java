// Stand-in for Minecraft (net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A saved block structure in the vanilla template layout: size, palette, blocks (position,
 * palette index, optional block entity data) and entities.
 */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final ListTag entities = new ListTag();
    private ListTag extraPalettes;
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() {
        return size;
    }

    public List<StructureBlockInfo> blocks() {
        return blocks;
    }

    /** Reads the template layout; with several palettes the first is used for the blocks. */
    public void load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        entities.clear();
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = sizeTag.size() == 3 ? new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2)) : Vec3i.ZERO;
        ListTag palette;
        if (tag.contains("palettes", Tag.TAG_LIST)) {
            extraPalettes = tag.getList("palettes", Tag.TAG_LIST).copy();
            palette = extraPalettes.isEmpty() ? new ListTag() : extraPalettes.getList(0);
        } else {
            extraPalettes = null;
            palette = tag.getList("palette", Tag.TAG_COMPOUND);
        }
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            states.add(NbtUtils.readBlockState(blockLookup, palette.getCompound(i)));
        }
        ListTag blockList = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag block = blockList.getCompound(i);
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            int index = block.getInt("state");
            // A block whose palette index is out of range is dropped here; Minecraft's palette
            // gives air for an unknown index and keeps the block.
            if (pos.size() != 3 || index < 0 || index >= states.size()) {
                continue;
            }
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)),
                states.get(index), block.contains("nbt") ? block.getCompound("nbt") : null));
        }
        ListTag entityList = tag.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) {
            entities.add(entityList.getCompound(i).copy());
        }
    }

    public CompoundTag save(CompoundTag tag) {
        Map<BlockState, Integer> indices = new LinkedHashMap<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int index = indices.computeIfAbsent(info.state(), state -> indices.size());
            CompoundTag block = new CompoundTag();
            block.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            block.putInt("state", index);
            if (info.nbt() != null) {
                block.put("nbt", info.nbt().copy());
            }
            blockList.add(block);
        }
        // Palettes read from a file are written back as they were read, not rebuilt from the
        // current blocks; Minecraft writes every palette from its in-memory block lists.
        if (extraPalettes != null) {
            tag.put("palettes", extraPalettes.copy());
        } else {
            ListTag palette = new ListTag();
            indices.keySet().forEach(state -> palette.add(NbtUtils.writeBlockState(state)));
            tag.put("palette", palette);
        }
        tag.put("blocks", blockList);
        tag.put("entities", entities.copy());
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        // This stub always writes this one fixed number, while Minecraft writes the running game's
        // current data version.
        tag.putInt("DataVersion", 3955);
        return tag;
    }

    /** The cells holding the block, moved by the offset and turned by the settings' rotation. */
    public List<StructureBlockInfo> filterBlocks(BlockPos offset, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> found = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.state().is(block)) {
                BlockPos pos = transform(info.pos(), settings.getRotation(), settings.getRotationPivot()).offset(offset);
                found.add(new StructureBlockInfo(pos, info.state().rotate(settings.getRotation()), info.nbt()));
            }
        }
        return found;
    }

    private static BlockPos transform(BlockPos pos, Rotation rotation, BlockPos pivot) {
        int px = pivot.getX();
        int pz = pivot.getZ();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(px + pz - pos.getZ(), pos.getY(), pz - px + pos.getX());
            case CLOCKWISE_180 -> new BlockPos(2 * px - pos.getX(), pos.getY(), 2 * pz - pos.getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + pos.getZ(), pos.getY(), px + pz - pos.getX());
            default -> pos;
        };
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int value : values) {
            list.add(IntTag.valueOf(value));
        }
        return list;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
