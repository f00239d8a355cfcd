// Stand-in for Ender IO (registration of its blocks, items, components and conduits), written for this project from the calls the mod makes; not the real code.
package com.enderio;

import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.content.capacitors.CapacitorItem;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.type.energy.EnergyConduitConnectionConfig;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduitConnectionConfig;
import com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig;
import com.enderio.enderio.content.conduits.type.redstone.RedstoneConduitConnectionConfig;
import com.enderio.enderio.content.filters.FilterItem;
import com.enderio.enderio.content.filters.redstone.DoubleRedstoneChannel;
import com.enderio.enderio.content.filters.redstone.RedstoneCountFilter;
import com.enderio.enderio.content.filters.redstone.RedstoneTimerFilter;
import com.enderio.enderio.content.machines.alloy.AlloySmelterBlockEntity;
import com.enderio.enderio.content.machines.capacitor_bank.CapacitorBankBlockEntity;
import com.enderio.enderio.foundation.block.EIOEntityBlock;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.legacy.LegacyPoweredMachineBlockEntity;
import com.enderio.enderio.foundation.inventory.MachineInventoryLayout;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.modded_conduits.common.modules.mekanism.chemical.ChemicalConduitConnectionConfig;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Registers what the mod looks up from Ender IO: its data components, the conduits (item, fluid in
 * two tiers, energy in two tiers, redstone, chemical), the conduit bundle block, a few machines, the
 * capacitors and the filter items; adds Ender IO's sneak-click listener for capacitor banks.
 */
public final class StandIn {
    private static boolean registered;

    private StandIn() {
    }

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerInteractEvent.RightClickBlock.class,
                CapacitorBankBlockEntity::onRightClickBlock);
        EIODataComponents.register();

        ConduitType<ItemConduitConnectionConfig> item = new ConduitType<>(ItemConduitConnectionConfig.TYPE);
        ConduitType<FluidConduitConnectionConfig> fluid = new ConduitType<>(FluidConduitConnectionConfig.TYPE);
        ConduitType<EnergyConduitConnectionConfig> energy = new ConduitType<>(EnergyConduitConnectionConfig.TYPE);
        ConduitType<RedstoneConduitConnectionConfig> redstone = new ConduitType<>(RedstoneConduitConnectionConfig.TYPE);
        ConduitType<ChemicalConduitConnectionConfig> chemical = new ConduitType<>(ChemicalConduitConnectionConfig.TYPE);
        EnderIORegistries.CONDUIT.register(id("item"), new Conduit<>(item, 1));
        EnderIORegistries.CONDUIT.register(id("fluid"), new Conduit<>(fluid, 1));
        EnderIORegistries.CONDUIT.register(id("pressurized_fluid"), new Conduit<>(fluid, 2));
        EnderIORegistries.CONDUIT.register(id("energy"), new Conduit<>(energy, 1));
        EnderIORegistries.CONDUIT.register(id("enhanced_energy"), new Conduit<>(energy, 2));
        EnderIORegistries.CONDUIT.register(id("redstone"), new Conduit<>(redstone, 1));
        EnderIORegistries.CONDUIT.register(id("chemical"), new Conduit<>(chemical, 1));

        block("conduit", false, ConduitBundleBlockEntity::new, false);
        block("alloy_smelter", true, AlloySmelterBlockEntity::new, true);
        block("sag_mill", true, (type, pos, state) -> new PoweredMachineBlockEntity(type, pos, state, new MachineInventoryLayout(5, 4)), true);
        block("painting_machine", true, (type, pos, state) -> new LegacyPoweredMachineBlockEntity(type, pos, state, new MachineInventoryLayout(3, 2)), true);
        block("basic_capacitor_bank", false, CapacitorBankBlockEntity::new, true);

        capacitor("basic_capacitor", 1);
        capacitor("double_layer_capacitor", 2);
        capacitor("octadic_capacitor", 3);

        for (String name : new String[] {"basic_item_filter", "advanced_item_filter", "big_item_filter", "big_advanced_item_filter"}) {
            filter(name, EIODataComponents.ITEM_FILTER, null);
        }
        filter("limited_item_filter", EIODataComponents.LIMITED_ITEM_FILTER, null);
        filter("basic_fluid_filter", EIODataComponents.FLUID_FILTER, null);
        filter("basic_chemical_filter", EIODataComponents.CHEMICAL_FILTER, null);
        for (String logic : new String[] {"and", "nand", "or", "nor", "xor", "xnor"}) {
            filter("redstone_" + logic + "_filter", EIODataComponents.REDSTONE_FILTER_DOUBLE_CHANNEL,
                    new DoubleRedstoneChannel(DyeColor.RED, DyeColor.BLUE));
        }
        filter("redstone_counting_filter", EIODataComponents.REDSTONE_COUNT_FILTER,
                new RedstoneCountFilter.Component(DyeColor.RED, 1, 0, false));
        filter("redstone_timer_filter", EIODataComponents.REDSTONE_TIMER_FILTER, new RedstoneTimerFilter.Component(0, 20));
        for (String name : new String[] {"redstone_not_filter", "redstone_sensor_filter", "redstone_toggle_filter"}) {
            filter(name, null, null);
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("enderio", path);
    }

    private static void block(String path, boolean facing, EIOEntityBlock.Factory factory, boolean withItem) {
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of().strength(2.5F);
        EIOEntityBlock block = facing ? new EIOEntityBlock.Facing(properties, factory) : new EIOEntityBlock(properties, factory);
        block.setBlockEntityType(BuiltInRegistries.registerEntityBlock(id(path), block, withItem));
    }

    private static void capacitor(String path, float base) {
        BuiltInRegistries.ITEM.register(id(path), new CapacitorItem(new CapacitorData(base, Map.of()), new Item.Properties()));
    }

    private static <T> void filter(String path, DataComponentType<T> component, T defaultValue) {
        BuiltInRegistries.ITEM.register(id(path), new FilterItem<>(component, defaultValue, new Item.Properties().stacksTo(1)));
    }
}
