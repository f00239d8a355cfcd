// Stand-in for Mekanism and Mekanism Generators (registration of their blocks and items), written for this project from the calls the mod makes; not the real code.
package mekanism;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Function;

import mekanism.api.Upgrade;
import mekanism.common.block.prefab.BlockTile;
import mekanism.common.block.states.TransmitterType;
import mekanism.common.block.transmitter.BlockTransmitter;
import mekanism.common.content.network.transmitter.BufferedTransmitter;
import mekanism.common.content.network.transmitter.DiversionTransporter;
import mekanism.common.content.network.transmitter.LogisticalTransporter;
import mekanism.common.content.network.transmitter.LogisticalTransporterBase;
import mekanism.common.content.network.transmitter.Transmitter;
import mekanism.common.item.ItemUpgrade;
import mekanism.common.tile.TileEntityBoundingBlock;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.prefab.TileEntityMultiblock;
import mekanism.common.tile.transmitter.TileEntityTransmitter;
import mekanism.generators.common.tile.turbine.TileEntityTurbineRotor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Registers the Mekanism and Mekanism Generators blocks, block entity types and items the mod looks
 * up: a few machines, the upgrade items, the transmitters and every multiblock part its builder
 * layouts place.
 */
public final class StandIn {
    private static final Set<Upgrade> MACHINE_UPGRADES = EnumSet.of(Upgrade.SPEED, Upgrade.ENERGY, Upgrade.MUFFLING);
    private static boolean registered;

    private StandIn() {
    }

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        // machines: transmissions 0 energy, 2 chemicals, 3 items
        machine("enrichment_chamber", Set.of(0, 3), false, MACHINE_UPGRADES);
        machine("basic_enriching_factory", Set.of(0, 3), true, MACHINE_UPGRADES);
        machine("advanced_enriching_factory", Set.of(0, 3), true, MACHINE_UPGRADES);
        machine("chemical_injection_chamber", Set.of(0, 2, 3), false,
                EnumSet.of(Upgrade.SPEED, Upgrade.ENERGY, Upgrade.CHEMICAL, Upgrade.MUFFLING));
        for (Upgrade upgrade : Upgrade.values()) {
            BuiltInRegistries.ITEM.register(id("mekanism", "upgrade_" + upgrade.getSerializedName()),
                    new ItemUpgrade(upgrade, new Item.Properties()));
        }

        transmitter(id("mekanism", "basic_universal_cable"), TransmitterType.UNIVERSAL_CABLE, BufferedTransmitter::new);
        transmitter(id("mekanism", "basic_mechanical_pipe"), TransmitterType.MECHANICAL_PIPE, BufferedTransmitter::new);
        transmitter(id("mekanism", "basic_pressurized_tube"), TransmitterType.PRESSURIZED_TUBE, BufferedTransmitter::new);
        transmitter(id("mekanism", "basic_thermodynamic_conductor"), TransmitterType.THERMODYNAMIC_CONDUCTOR, BufferedTransmitter::new);
        transmitter(id("mekanism", "basic_logistical_transporter"), TransmitterType.LOGISTICAL_TRANSPORTER, LogisticalTransporter::new);
        transmitter(id("mekanism", "restrictive_transporter"), TransmitterType.RESTRICTIVE_TRANSPORTER, LogisticalTransporterBase::new);
        transmitter(id("mekanism", "diversion_transporter"), TransmitterType.DIVERSION_TRANSPORTER, DiversionTransporter::new);

        // multiblock parts; a null structure kind joins any structure
        part("mekanism", "dynamic_tank", "dynamic_tank", true, false);
        part("mekanism", "dynamic_valve", "dynamic_tank", true, false);
        part("mekanism", "induction_casing", "induction_matrix", true, false);
        part("mekanism", "induction_port", "induction_matrix", true, false);
        for (String tier : new String[] {"basic", "advanced", "elite", "ultimate"}) {
            part("mekanism", tier + "_induction_cell", "induction_matrix", false, false);
            part("mekanism", tier + "_induction_provider", "induction_matrix", false, false);
        }
        part("mekanism", "boiler_casing", "boiler", true, false);
        part("mekanism", "boiler_valve", "boiler", true, false);
        part("mekanism", "superheating_element", "boiler", false, false);
        part("mekanism", "pressure_disperser", null, false, false);
        part("mekanism", "thermal_evaporation_block", "thermal_evaporation", true, false);
        part("mekanism", "thermal_evaporation_controller", "thermal_evaporation", true, true);
        part("mekanism", "thermal_evaporation_valve", "thermal_evaporation", true, false);
        part("mekanism", "sps_casing", "sps", true, false);
        part("mekanism", "sps_port", "sps", true, false);
        part("mekanism", "supercharged_coil", "sps", false, true);
        part("mekanism", "structural_glass", null, false, false);
        tileBlock(id("mekanism", "bounding_block"), false, TileEntityBoundingBlock::new, false);

        part("mekanismgenerators", "fission_reactor_casing", "fission_reactor", true, false);
        part("mekanismgenerators", "fission_reactor_port", "fission_reactor", true, false);
        part("mekanismgenerators", "fission_fuel_assembly", "fission_reactor", false, false);
        part("mekanismgenerators", "control_rod_assembly", "fission_reactor", false, false);
        part("mekanismgenerators", "reactor_glass", null, false, false);
        part("mekanismgenerators", "fusion_reactor_frame", "fusion_reactor", true, false);
        part("mekanismgenerators", "fusion_reactor_controller", "fusion_reactor", true, false);
        part("mekanismgenerators", "fusion_reactor_port", "fusion_reactor", true, false);
        part("mekanismgenerators", "laser_focus_matrix", "fusion_reactor", true, true);
        part("mekanismgenerators", "turbine_casing", "industrial_turbine", true, false);
        part("mekanismgenerators", "turbine_valve", "industrial_turbine", true, false);
        part("mekanismgenerators", "turbine_vent", "industrial_turbine", true, false);
        tileBlock(id("mekanismgenerators", "turbine_rotor"), false, TileEntityTurbineRotor::new, true);
        part("mekanismgenerators", "rotational_complex", "industrial_turbine", false, false);
        part("mekanismgenerators", "electromagnetic_coil", "industrial_turbine", false, false);
        part("mekanismgenerators", "saturating_condenser", "industrial_turbine", false, false);
        tileBlock(id("mekanismgenerators", "advanced_solar_generator"), true,
                (type, pos, state) -> new TileEntityMekanism(type, pos, state, Set.of(0), true, false, Set.of()), true);
        BuiltInRegistries.ITEM.register(id("mekanismgenerators", "turbine_blade"), new Item(new Item.Properties()));
    }

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    private static void machine(String path, Set<Integer> transmissions, boolean factory, Set<Upgrade> upgrades) {
        tileBlock(id("mekanism", path), true,
                (type, pos, state) -> new TileEntityMekanism(type, pos, state, transmissions, true, factory, upgrades), true);
    }

    /** A multiblock node block of the given structure kind (null: shared by all kinds). */
    public static void part(String namespace, String path, String structureKind, boolean canBeMaster, boolean facing) {
        tileBlock(id(namespace, path), facing,
                (type, pos, state) -> new TileEntityMultiblock(type, pos, state, structureKind, canBeMaster), true);
    }

    /** Registers a tile block, its block entity type (same id) and, when asked, its block item. */
    public static BlockTile tileBlock(ResourceLocation id, boolean facing, BlockTile.TileFactory factory, boolean withItem) {
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of().strength(3.5F);
        BlockTile block = facing ? new BlockTile.Facing(properties, factory) : new BlockTile(properties, factory);
        block.setTileType(BuiltInRegistries.registerEntityBlock(id, block, withItem));
        return block;
    }

    /** Registers a transmitter block, its block entity type (same id) and its item. */
    public static void transmitter(ResourceLocation id, TransmitterType type,
            Function<TileEntityTransmitter, Transmitter<?, ?, ?>> factory) {
        BlockTransmitter block = new BlockTransmitter(BlockBehaviour.Properties.of().strength(1F).noOcclusion(), type, factory);
        block.setTileType(BuiltInRegistries.registerEntityBlock(id, block, true));
    }
}
