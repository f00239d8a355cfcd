// Stand-in for Applied Energistics 2 (appeng.api.crafting.IPatternDetails), written for this project from the calls the mod makes; not the real code.
package appeng.api.crafting;

import appeng.api.stacks.GenericStack;

/** A decoded pattern. */
public interface IPatternDetails {
    /** The inputs, one per distinct key with the summed amount. */
    GenericStack[] getInputs();

    GenericStack[] getOutputs();
}
