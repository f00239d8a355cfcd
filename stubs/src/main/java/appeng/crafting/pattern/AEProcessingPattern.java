// Stand-in for Applied Energistics 2 (appeng.crafting.pattern.AEProcessingPattern), written for this project from the calls the mod makes; not the real code.
package appeng.crafting.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A decoded pattern that is not a crafting-table recipe. */
public class AEProcessingPattern implements IPatternDetails {
    private final GenericStack[] inputs;
    private final GenericStack[] outputs;

    public AEProcessingPattern(EncodedPattern encoded) {
        this.inputs = condense(encoded.inputs());
        this.outputs = condense(encoded.outputs());
    }

    /** Drops empty entries and merges entries with the same key. */
    private static GenericStack[] condense(List<GenericStack> stacks) {
        Map<AEKey, Long> amounts = new LinkedHashMap<>();
        stacks.stream().filter(Objects::nonNull).forEach(stack -> amounts.merge(stack.what(), stack.amount(), Long::sum));
        return amounts.entrySet().stream().map(e -> new GenericStack(e.getKey(), e.getValue())).toArray(GenericStack[]::new);
    }

    @Override
    public GenericStack[] getInputs() {
        return inputs.clone();
    }

    @Override
    public GenericStack[] getOutputs() {
        return outputs.clone();
    }
}
