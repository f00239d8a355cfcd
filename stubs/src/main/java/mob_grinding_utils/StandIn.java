// Stand-in for Mob Grinding Utils (its registrations), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Registers the blocks, their block entity types and the upgrade items under mob_grinding_utils ids. */
public final class StandIn {
    private static boolean registered;

    private StandIn() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        for (ModBlocks.BlockReg<?> reg : ModBlocks.all()) {
            BuiltInRegistries.BLOCK.register(id(reg.name()), reg.getBlock());
            if (reg.getTileEntityType() != null) {
                BuiltInRegistries.BLOCK_ENTITY_TYPE.register(id(reg.name()), reg.getTileEntityType());
            }
        }
        ModItems.all().forEach((name, item) -> BuiltInRegistries.ITEM.register(id(name), item));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mob_grinding_utils", path);
    }
}
