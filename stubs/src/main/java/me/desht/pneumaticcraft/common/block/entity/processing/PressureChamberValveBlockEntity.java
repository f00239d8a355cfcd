// Stand-in for PneumaticCraft (PressureChamberValveBlockEntity), written for this project from the calls the mod makes; not the real code.
package me.desht.pneumaticcraft.common.block.entity.processing;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A pressure chamber valve. A chamber is a hollow cube of side 3 to 5 whose shell is made of
 * pressure chamber walls, glass, valves and interfaces (glass, valves and interfaces only on faces,
 * not edges) with air inside; once formed, every valve of it knows the chamber's size and corner.
 */
public class PressureChamberValveBlockEntity extends BlockEntity {
    private static final List<String> SHELL = List.of("pressure_chamber_wall", "pressure_chamber_glass", "pressure_chamber_valve", "pressure_chamber_interface");

    public int multiBlockSize;
    public BlockPos multiBlockCorner;

    public PressureChamberValveBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Looks for a chamber (largest first) with the valve at pos in its shell and forms it: sets the
     * size and corner of every valve in it. False when there is none. The stand-in forms the same
     * way whether or not this is the first check.
     */
    public static boolean checkIfProperlyFormed(Level level, BlockPos pos, boolean firstCheck) {
        if (!(level.getBlockEntity(pos) instanceof PressureChamberValveBlockEntity)) return false;
        for (int size = 5; size >= 3; size--) {
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    for (int z = 0; z < size; z++) {
                        BlockPos corner = pos.offset(-x, -y, -z);
                        List<PressureChamberValveBlockEntity> valves = chamber(level, corner, size);
                        if (valves != null && valves.stream().anyMatch(valve -> valve.getBlockPos().equals(pos))) {
                            for (PressureChamberValveBlockEntity valve : valves) {
                                valve.multiBlockSize = size;
                                valve.multiBlockCorner = corner;
                                valve.setChanged();
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** The valves of a chamber with that corner and size, or null when the blocks do not make one. */
    private static List<PressureChamberValveBlockEntity> chamber(Level level, BlockPos corner, int size) {
        List<PressureChamberValveBlockEntity> valves = new ArrayList<>();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    BlockPos at = corner.offset(x, y, z);
                    BlockState state = level.getBlockState(at);
                    int edges = (x == 0 || x == size - 1 ? 1 : 0) + (y == 0 || y == size - 1 ? 1 : 0) + (z == 0 || z == size - 1 ? 1 : 0);
                    if (edges == 0) {
                        if (!state.isAir()) return null;
                        continue;
                    }
                    var key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    if (!key.getNamespace().equals("pneumaticcraft") || !SHELL.contains(key.getPath())
                        || edges > 1 && !key.getPath().equals("pressure_chamber_wall")) return null;
                    if (level.getBlockEntity(at) instanceof PressureChamberValveBlockEntity valve) valves.add(valve);
                }
            }
        }
        return valves.isEmpty() ? null : valves;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("multiBlockSize", multiBlockSize);
        if (multiBlockCorner != null) tag.putLong("multiBlockCorner", multiBlockCorner.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        multiBlockSize = tag.getInt("multiBlockSize");
        multiBlockCorner = tag.contains("multiBlockCorner") ? BlockPos.of(tag.getLong("multiBlockCorner")) : null;
    }
}
