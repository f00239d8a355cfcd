// Stand-in for Applied Energistics 2 (appeng.crafting.pattern.AECraftingPattern), written for this project from the calls the mod makes; not the real code.
package appeng.crafting.pattern;

/** A decoded crafting-table pattern; it reads its grid the same way as a processing pattern. */
public class AECraftingPattern extends AEProcessingPattern {
    public AECraftingPattern(EncodedPattern encoded) {
        super(encoded);
    }
}
