// Stand-in for Industrial Foregoing (com.buuz135.industrial.block.resourceproduction.tile.MaterialStoneWorkFactoryTile), written for this project from the calls the mod makes; not the real code.
package com.buuz135.industrial.block.resourceproduction.tile;

import com.buuz135.industrial.block.tile.IndustrialMachineTile;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.component.fluid.SidedFluidTankComponent;
import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps its generator recipe and the four chosen action ids (indexes into ACTION_RECIPES). */
public class MaterialStoneWorkFactoryTile extends IndustrialMachineTile<MaterialStoneWorkFactoryTile> {
    public static final StoneWorkAction[] ACTION_RECIPES = {
        new StoneWorkAction("none"), new StoneWorkAction("smelt"), new StoneWorkAction("crush"),
        new StoneWorkAction("grind"), new StoneWorkAction("split")
    };
    private static final String[] RECIPE_KEYS = {
        "MSWF_firstRecipeId", "MSWF_secondRecipeId", "MSWF_thirdRecipeId", "MSWF_fourthRecipeId"
    };

    private String generatorRecipe = "industrialforegoing:stonework_generate/cobblestone";
    private final int[] recipeIds = new int[4];

    public MaterialStoneWorkFactoryTile(BasicTileBlock<MaterialStoneWorkFactoryTile> base, BlockEntityType<?> type,
            BlockPos pos, BlockState state) {
        super(base, type, pos, state);
        addInventory(new SidedInventoryComponent<>("input", 1));
        addInventory(new SidedInventoryComponent<>("output", 6));
        addTank(new SidedFluidTankComponent<>("water", 2000));
        addTank(new SidedFluidTankComponent<>("lava", 2000));
    }

    public record StoneWorkAction(String name) {
    }

    public String getGeneratorRecipe() {
        return generatorRecipe;
    }

    public int getRecipeId(int index) {
        return recipeIds[index];
    }

    @Override
    protected Set<String> getAcceptedAugmentTypes() {
        return Set.of("Speed", "Efficiency", "Processing");
    }

    @Override
    public void saveSettings(Player player, CompoundTag tag) {
        super.saveSettings(player, tag);
        tag.putString("MSWF_generatorRecipe", generatorRecipe);
        for (int i = 0; i < RECIPE_KEYS.length; i++) {
            tag.putInt(RECIPE_KEYS[i], recipeIds[i]);
        }
    }

    @Override
    public void loadSettings(Player player, CompoundTag tag) {
        super.loadSettings(player, tag);
        if (tag.contains("MSWF_generatorRecipe", Tag.TAG_STRING)) {
            generatorRecipe = tag.getString("MSWF_generatorRecipe");
        }
        for (int i = 0; i < RECIPE_KEYS.length; i++) {
            if (tag.contains(RECIPE_KEYS[i], Tag.TAG_INT)) {
                recipeIds[i] = tag.getInt(RECIPE_KEYS[i]);
            }
        }
    }
}
