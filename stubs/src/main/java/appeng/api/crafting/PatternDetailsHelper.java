// Stand-in for Applied Energistics 2 (appeng.api.crafting.PatternDetailsHelper), written for this project from the calls the mod makes; not the real code.
package appeng.api.crafting;

import appeng.crafting.pattern.AECraftingPattern;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.crafting.pattern.EncodedPattern;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** Decodes pattern items: each pattern item is registered with the component that holds its encoding. */
public final class PatternDetailsHelper {
    private PatternDetailsHelper() {}

    private record Kind(DataComponentType<EncodedPattern> component, boolean crafting) {}

    private static final Map<Item, Kind> KINDS = new HashMap<>();

    public static synchronized void registerPatternItem(ItemLike item, DataComponentType<EncodedPattern> component,
            boolean crafting) {
        KINDS.put(item.asItem(), new Kind(component, crafting));
    }

    /**
     * The pattern a registered pattern item encodes, or null when the stack is no pattern item, lacks
     * its component, or encodes no input or no output.
     */
    public static IPatternDetails decodePattern(ItemStack stack, Level level) {
        Kind kind;
        synchronized (PatternDetailsHelper.class) {
            kind = KINDS.get(stack.getItem());
        }
        EncodedPattern encoded = kind == null ? null : stack.get(kind.component());
        if (encoded == null || encoded.inputs().stream().noneMatch(Objects::nonNull)
                || encoded.outputs().stream().noneMatch(Objects::nonNull)) {
            return null;
        }
        return kind.crafting() ? new AECraftingPattern(encoded) : new AEProcessingPattern(encoded);
    }
}
