// Stand-in for Advanced AE (net.pedroksl.advanced_ae.common.definitions.AAESingletons, the stand-in's holder of Advanced AE's definitions), written for this project from the calls the mod makes; not the real code.
package net.pedroksl.advanced_ae.common.definitions;

import appeng.block.AEBaseEntityBlock;
import appeng.core.definitions.AEBlockEntities;
import appeng.core.definitions.BlockDefinition;
import appeng.core.definitions.ItemDefinition;
import appeng.crafting.pattern.EncodedPattern;

import com.mojang.serialization.Codec;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.pedroksl.advanced_ae.common.entities.QuantumCrafterEntity;

/** Advanced AE's quantum crafter, advanced processing pattern and data component types. */
public final class AAESingletons {
    private AAESingletons() {}

    /** Sides as a list of their 3D data values (0 down .. 5 east), in ascending order. */
    private static final Codec<Set<Direction>> SIDES = Codec.of(sides -> {
        ListTag list = new ListTag();
        sides.stream().sorted().forEach(side -> list.add(IntTag.valueOf(side.get3DDataValue())));
        return list;
    }, tag -> {
        Set<Direction> sides = EnumSet.noneOf(Direction.class);
        for (Tag side : (ListTag) tag) {
            sides.add(Direction.from3DDataValue(((NumericTag) side).getAsInt()));
        }
        return sides;
    });

    public static final DataComponentType<Set<Direction>> ALLOWED_OUTPUT_SIDES =
            DataComponentType.<Set<Direction>>builder().persistent(SIDES).build();
    public static final DataComponentType<EncodedPattern> ENCODED_ADV_PROCESSING_PATTERN =
            DataComponentType.<EncodedPattern>builder().persistent(EncodedPattern.CODEC).build();

    public static final ItemDefinition<Item> ADV_PROCESSING_PATTERN =
            new ItemDefinition<>(id("adv_processing_pattern"), new Item(new Item.Properties().stacksTo(1)));
    public static final BlockDefinition<AEBaseEntityBlock> QUANTUM_CRAFTER = new BlockDefinition<>(id("quantum_crafter"),
            new AEBaseEntityBlock(BlockBehaviour.Properties.of(), () -> AAESingletons.QUANTUM_CRAFTER_TYPE));
    public static final BlockEntityType<QuantumCrafterEntity> QUANTUM_CRAFTER_TYPE =
            AEBlockEntities.create(QuantumCrafterEntity::new, QUANTUM_CRAFTER.block());

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("advanced_ae", path);
    }
}
