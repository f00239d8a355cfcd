// Stand-in for Mob Grinding Utils (mob_grinding_utils.ModBlocks), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils;

import java.util.List;
import mob_grinding_utils.blocks.BlockDragonMuffler;
import mob_grinding_utils.blocks.BlockEnderInhibitorOn;
import mob_grinding_utils.blocks.BlockWitherMuffler;
import mob_grinding_utils.blocks.BlockXPTap;
import mob_grinding_utils.blocks.TileBlock;
import mob_grinding_utils.tile.TileEntityAbsorptionHopper;
import mob_grinding_utils.tile.TileEntityFan;
import mob_grinding_utils.tile.TileEntityMGUSpawner;
import mob_grinding_utils.tile.TileEntitySaw;
import mob_grinding_utils.tile.TileEntityXPSolidifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The blocks (registered by mob_grinding_utils.StandIn under their names), with their block entity types. */
public final class ModBlocks {
    /**
     * Blocks and their block entity types are built as soon as this class loads, and they stay
     * unregistered until StandIn.register runs. The mod instead creates them through NeoForge
     * deferred registers during registration.
     */
    public static final BlockReg<TileBlock> FAN = tile("fan", new TileBlock(props(), TileEntityFan::new));
    public static final BlockReg<TileBlock> SAW = tile("saw", new TileBlock(props(), TileEntitySaw::new));
    public static final BlockReg<TileBlock> ABSORPTION_HOPPER =
            tile("absorption_hopper", new TileBlock(props(), TileEntityAbsorptionHopper::new));
    public static final BlockReg<TileBlock> ENTITY_SPAWNER =
            tile("entity_spawner", new TileBlock(props(), TileEntityMGUSpawner::new));
    public static final BlockReg<TileBlock> XPSOLIDIFIER =
            tile("xpsolidifier", new TileBlock(props(), TileEntityXPSolidifier::new));
    public static final BlockReg<BlockXPTap> XP_TAP = tile("xp_tap", new BlockXPTap(props()));
    public static final BlockReg<BlockDragonMuffler> DRAGON_MUFFLER =
            new BlockReg<>("dragon_muffler", new BlockDragonMuffler(props()), null);
    public static final BlockReg<BlockWitherMuffler> WITHER_MUFFLER =
            new BlockReg<>("wither_muffler", new BlockWitherMuffler(props()), null);
    public static final BlockReg<BlockEnderInhibitorOn> ENDER_INHIBITOR_ON =
            new BlockReg<>("ender_inhibitor_on", new BlockEnderInhibitorOn(props()), null);
    public static final BlockReg<BlockEnderInhibitorOn> ENDER_INHIBITOR_OFF =
            new BlockReg<>("ender_inhibitor_off", new BlockEnderInhibitorOn(props()), null);

    private ModBlocks() {
    }

    public static List<BlockReg<?>> all() {
        return List.of(FAN, SAW, ABSORPTION_HOPPER, ENTITY_SPAWNER, XPSOLIDIFIER, XP_TAP, DRAGON_MUFFLER,
                WITHER_MUFFLER, ENDER_INHIBITOR_ON, ENDER_INHIBITOR_OFF);
    }

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of();
    }

    private static <B extends TileBlock> BlockReg<B> tile(String name, B block) {
        return new BlockReg<>(name, block, BlockEntityType.Builder.of(block.getFactory(), block).build(null));
    }

    /** A block with its registry name and, for blocks with a block entity, its block entity type. */
    public record BlockReg<B extends Block>(String name, B block, BlockEntityType<?> tileEntityType) {
        public B getBlock() {
            return block;
        }

        public BlockEntityType<?> getTileEntityType() {
            return tileEntityType;
        }
    }
}
