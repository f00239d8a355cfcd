// Stand-in for Sophisticated Storage (StandIn), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedstorage;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeItemBase;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;
import net.p3pp3rf1y.sophisticatedcore.upgrades.alchemy.AlchemyUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.compacting.CompactingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.compression.CompressionUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.cooking.AutoCookingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.crafting.CraftingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.feeding.FeedingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.filter.FilterUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox.JukeboxUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.magnet.MagnetUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pickup.PickupUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pump.PumpUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.stack.StackUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.stonecutter.StonecutterUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.voiding.VoidUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.xppump.XpPumpUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedstorage.block.ChestBlock;
import net.p3pp3rf1y.sophisticatedstorage.block.LimitedBarrelBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockBase;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.WoodStorageBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.item.StorageTierUpgradeItem;
import net.p3pp3rf1y.sophisticatedstorage.upgrades.hopper.HopperUpgradeWrapper;

/**
 * Registers the Sophisticated Storage blocks of every tier ([tier_]barrel, chest, shulker_box and
 * limited_[tier_]barrel_1..4, each with a block entity type of the same id), the tier upgrade items
 * (<from>_to_<to>_tier_upgrade) and the upgrade modules the mod looks up.
 */
public final class StandIn {
    public static final List<String> TIERS = List.of("basic", "copper", "iron", "gold", "diamond", "netherite");
    /**
     * These per-tier slot counts are fixed in this stub, whereas Sophisticated Storage reads each
     * storage type's inventory and upgrade slot counts from its server config, so they can differ
     * there.
     */
    private static final int[] INVENTORY_SLOTS = {27, 45, 54, 81, 108, 132};
    private static final int[] UPGRADE_SLOTS = {1, 1, 2, 3, 4, 5};
    private static final int ANY = Integer.MAX_VALUE;
    private static boolean registered;

    private StandIn() {
    }

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        for (int tier = 0; tier < TIERS.size(); tier++) {
            String prefix = tier == 0 ? "" : TIERS.get(tier) + "_";
            int slots = INVENTORY_SLOTS[tier];
            int upgrades = UPGRADE_SLOTS[tier];
            block(prefix + "barrel", new StorageBlockBase(props(), "barrel", tier, slots, upgrades, WoodStorageBlockEntity::new));
            block(prefix + "chest", new ChestBlock(props(), tier, slots, upgrades));
            block(prefix + "shulker_box", new StorageBlockBase(props(), "shulker_box", tier, slots, upgrades, StorageBlockEntity::new));
            for (int count = 1; count <= 4; count++) {
                block("limited_" + prefix + "barrel_" + count,
                    new StorageBlockBase(props(), "limited_barrel_" + count, tier, count, upgrades, LimitedBarrelBlockEntity::new));
            }
            for (int to = tier + 1; to < TIERS.size(); to++) {
                item(TIERS.get(tier) + "_to_" + TIERS.get(to) + "_tier_upgrade", new StorageTierUpgradeItem(new Item.Properties(), tier, to));
            }
        }
        module("pickup_upgrade", ANY, (s, u, c) -> new PickupUpgradeWrapper(s, u, c, 9));
        module("advanced_pickup_upgrade", ANY, (s, u, c) -> new PickupUpgradeWrapper(s, u, c, 16));
        module("filter_upgrade", ANY, (s, u, c) -> new FilterUpgradeWrapper(s, u, c, 9));
        module("advanced_filter_upgrade", ANY, (s, u, c) -> new FilterUpgradeWrapper(s, u, c, 16));
        module("magnet_upgrade", ANY, (s, u, c) -> new MagnetUpgradeWrapper(s, u, c, 9));
        module("advanced_magnet_upgrade", ANY, (s, u, c) -> new MagnetUpgradeWrapper(s, u, c, 16));
        module("feeding_upgrade", ANY, (s, u, c) -> new FeedingUpgradeWrapper(s, u, c, 9));
        module("advanced_feeding_upgrade", ANY, (s, u, c) -> new FeedingUpgradeWrapper(s, u, c, 16));
        module("compacting_upgrade", ANY, (s, u, c) -> new CompactingUpgradeWrapper(s, u, c, 9));
        module("advanced_compacting_upgrade", ANY, (s, u, c) -> new CompactingUpgradeWrapper(s, u, c, 16));
        module("void_upgrade", ANY, (s, u, c) -> new VoidUpgradeWrapper(s, u, c, 9));
        module("advanced_void_upgrade", ANY, (s, u, c) -> new VoidUpgradeWrapper(s, u, c, 16));
        for (String cooking : List.of("smelting", "smoking", "blasting")) {
            module(cooking + "_upgrade", 1, UpgradeWrapperBase::new);
            module("auto_" + cooking + "_upgrade", 1, AutoCookingUpgradeWrapper::new);
        }
        module("crafting_upgrade", 1, CraftingUpgradeWrapper::new);
        module("stonecutter_upgrade", 1, StonecutterUpgradeWrapper::new);
        module("jukebox_upgrade", 1, JukeboxUpgradeWrapper::new);
        module("advanced_jukebox_upgrade", 1, JukeboxUpgradeWrapper::new);
        module("pump_upgrade", 1, (s, u, c) -> new PumpUpgradeWrapper(s, u, c, 1));
        module("advanced_pump_upgrade", 1, (s, u, c) -> new PumpUpgradeWrapper(s, u, c, 4));
        module("xp_pump_upgrade", 1, XpPumpUpgradeWrapper::new);
        module("hopper_upgrade", ANY, (s, u, c) -> new HopperUpgradeWrapper(s, u, c, 9));
        module("advanced_hopper_upgrade", ANY, (s, u, c) -> new HopperUpgradeWrapper(s, u, c, 16));
        module("alchemy_upgrade", 1, (s, u, c) -> new AlchemyUpgradeWrapper(s, u, c, 1));
        module("advanced_alchemy_upgrade", 1, (s, u, c) -> new AlchemyUpgradeWrapper(s, u, c, 4));
        module("compression_upgrade", 1, CompressionUpgradeWrapper::new);
        for (String stack : List.of("1", "1_plus", "2", "3", "4", "5")) {
            module("stack_upgrade_tier_" + stack, ANY, StackUpgradeWrapper::new);
        }
    }

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of().strength(2.5F);
    }

    private static void block(String name, StorageBlockBase block) {
        BuiltInRegistries.registerEntityBlock(ResourceLocation.fromNamespaceAndPath("sophisticatedstorage", name), block, false);
    }

    private static <W extends IUpgradeWrapper> void module(String name, int perStorage, UpgradeType.Factory<W> factory) {
        item(name, new UpgradeItemBase<>(new Item.Properties().stacksTo(1), new UpgradeType<>(factory), perStorage));
    }

    private static void item(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("sophisticatedstorage", name), item);
    }
}
