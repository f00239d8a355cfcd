// Stand-in for Mekanism (mekanism.common.lib.multiblock.FormationProtocol.FormationResult), written for this project from the calls the mod makes; not the real code.
package mekanism.common.lib.multiblock;

/** Whether a formation attempt succeeded, and why not. */
public record FormationResult(boolean formed, String resultText) {
    public boolean isFormed() {
        return formed;
    }

    public String getResultText() {
        return resultText;
    }
}
