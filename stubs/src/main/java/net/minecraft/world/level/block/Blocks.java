// Stand-in for Minecraft (net.minecraft.world.level.block.Blocks), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/** A few vanilla blocks, registered under minecraft ids in BuiltInRegistries.BLOCK. */
public final class Blocks {
    /**
     * Registers a few vanilla blocks under minecraft ids when the class first loads.
     */
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    /**
     * Stone, cobblestone, obsidian and iron block skip requiresCorrectToolForDrops here, which
     * Minecraft sets on them.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block GLASS = register("glass",
        new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50.0F, 1200.0F)));
    public static final Block IRON_BLOCK = register("iron_block",
        new Block(Properties.of().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().strength(100.0F)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().strength(100.0F)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
