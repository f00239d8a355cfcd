// Stand-in for Minecraft (net.minecraft.server.Bootstrap), written for this project from the calls the mod makes; not the real code.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** Registers the vanilla fluids, blocks, items and entity types (loading their classes), once. */
public final class Bootstrap {
    private static volatile boolean done;

    private Bootstrap() {
    }

    public static void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        DataComponents.bootstrap();
        Fluids.EMPTY.defaultFluidState();
        Blocks.AIR.defaultBlockState();
        EntityType.ZOMBIE.getCategory();
        Items.AIR.asItem();
    }
}
