// Stand-in for ME Requester (com.almostreliable.merequester.StandIn, the stand-in's registration entry point), written for this project from the calls the mod makes; not the real code.
package com.almostreliable.merequester;

import appeng.block.AEBaseEntityBlock;
import appeng.core.definitions.AEBlockEntities;
import appeng.core.definitions.BlockDefinition;

import com.almostreliable.merequester.requester.RequestManager;
import com.almostreliable.merequester.requester.RequesterBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Registers the requester (block, item, block entity type) and the exported-requests data component type. */
public final class StandIn {
    private StandIn() {}

    public static final BlockDefinition<AEBaseEntityBlock> REQUESTER = new BlockDefinition<>(
            ResourceLocation.fromNamespaceAndPath("merequester", "requester"),
            new AEBaseEntityBlock(BlockBehaviour.Properties.of(), () -> StandIn.REQUESTER_TYPE));
    public static final BlockEntityType<RequesterBlockEntity> REQUESTER_TYPE =
            AEBlockEntities.create(RequesterBlockEntity::new, REQUESTER.block());

    private static boolean registered;

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(
                ResourceLocation.fromNamespaceAndPath("merequester", "exported_requests"), RequestManager.EXPORTED_REQUESTS);
        BuiltInRegistries.BLOCK.register(REQUESTER.id(), REQUESTER.block());
        BuiltInRegistries.ITEM.register(REQUESTER.id(), REQUESTER.asItem());
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(REQUESTER.id(), REQUESTER_TYPE);
    }
}
