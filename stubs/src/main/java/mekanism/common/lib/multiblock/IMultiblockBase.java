// Stand-in for Mekanism (mekanism.common.lib.multiblock.IMultiblockBase), written for this project from the calls the mod makes; not the real code.
package mekanism.common.lib.multiblock;

/** A block entity that is a node of a multiblock structure. */
public interface IMultiblockBase {
}
