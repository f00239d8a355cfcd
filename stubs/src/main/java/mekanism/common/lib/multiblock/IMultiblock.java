// Stand-in for Mekanism (mekanism.common.lib.multiblock.IMultiblock), written for this project from the calls the mod makes; not the real code.
package mekanism.common.lib.multiblock;

/** A multiblock node that can hold the structure's data and lead its formation. */
public interface IMultiblock<T extends MultiblockData> extends IMultiblockBase {
    boolean canBeMaster();

    T getMultiblock();

    Structure getStructure();
}
