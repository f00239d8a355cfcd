/*
 * Boots the host with no extra mods and checks that it registers exactly the expected content
 * under the engineerstoolkit namespace. The checks cover items, blocks, block entities, menus,
 * recipe serializers, network payloads, key mappings, configs and compatibility adapters. Sets are
 * compared where order does not matter, and lists where it does: the creative tab order and the
 * SERVER-then-CLIENT config order.
 */
package com.torvanor.engineerstoolkit.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** J1: the start registers the mod's content and one adapter for every declared mod. */
class ToolkitHostTest {
    /**
     * Keeps only paths in the mod's own namespace, so vanilla or other mods' entries never affect
     * the equality checks; for example, engineerstoolkit:spawn_blocker becomes spawn_blocker, and
     * two keys with the same path collapse into one.
     */
    private static Set<String> ids(Set<ResourceLocation> keys) {
        return keys.stream().filter(id -> id.getNamespace().equals("engineerstoolkit"))
                .map(ResourceLocation::getPath).collect(Collectors.toSet());
    }

    @Test
    void startRegistersEverything() throws Exception {
        var host = ToolkitHost.boot(List.of());
        assertEquals(Set.of("configuration_gadget", "multiblock_builder", "spawn_blocker", "mob_dna", "all_mob_dna"),
                ids(BuiltInRegistries.ITEM.keySet()));
        assertEquals(Set.of("spawn_blocker"), ids(BuiltInRegistries.BLOCK.keySet()));
        assertEquals(Set.of("spawn_blocker"), ids(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet()));
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("engineerstoolkit:engineers_toolkit"));
        // The tab's display list is filled by buildContents, so it must be built before
        // getDisplayItems is read, using the default feature flags and no operator items.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, null));
        assertEquals(List.of("configuration_gadget", "multiblock_builder", "spawn_blocker", "mob_dna", "all_mob_dna"),
                tab.getDisplayItems().stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList());
        assertEquals(Set.of("configuration_presets", "spawn_blocker"), ids(BuiltInRegistries.MENU.keySet()));
        assertEquals(Set.of("reset_spawn_blocker"), ids(BuiltInRegistries.RECIPE_SERIALIZER.keySet()));
        assertEquals(Set.of("edit_preset", "gadget_feedback", "builder_catalog", "builder_action", "builder_result",
                "builder_materials", "spawn_snapshot", "spawn_action"), ids(NetworkRegistry.payloadIds()));
        // Counting distinct names means two mappings sharing a name count once, so this asserts
        // seven different mappings.
        assertEquals(7, host.keyMappings().stream().map(KeyMapping::getName).distinct().count());
        assertEquals(List.of("SERVER", "CLIENT"),
                host.container().getConfigs().stream().map(config -> config.getType().toString()).toList());
        // Set.copyOf turns the adapter keys into a set, so a repeated adapter id would not change
        // the result.
        assertEquals(Set.of("ae2", "enderio_conduit", "enderio_machine", "functional_storage", "industrial_foregoing",
                "logistics_node", "mekanism_machine", "mekanism_transmitter", "mob_grinding_utils", "pipez",
                "sophisticated_storage", "spawn_blocker"), ids(Set.copyOf(ToolkitHost.adapters())));
    }
}
