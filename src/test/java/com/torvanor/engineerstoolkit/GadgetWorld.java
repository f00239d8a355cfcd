package com.torvanor.engineerstoolkit;

import static com.torvanor.engineerstoolkit.testing.Play.host;

import com.torvanor.engineerstoolkit.api.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.api.ToolkitApi;
import com.torvanor.engineerstoolkit.testing.Play;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The booted host, a plain machine block (with a block entity no built-in adapter knows) and a
 * player's gestures with the gadget, shared by the gadget tests.
 */
public final class GadgetWorld {
    /** Machine blocks: "machine" for data-pack definitions, "api_machine" for the API adapter. */
    public static final Map<String, Block> MACHINES = Map.of("machine", machine("machine"),
            "api_machine", machine("api_machine"));

    /** Where the rival adapter also claims whatever block stands there. */
    public static final BlockPos RIVAL_POS = new BlockPos(6000, 64, 40);

    static {
        ToolkitApi.register(new ApiMachineAdapter());
        ToolkitApi.register(new ApiMachineAdapter() {
            @Override public ResourceLocation id() {
                return ResourceLocation.fromNamespaceAndPath("toolkittest", "rival");
            }

            @Override public boolean supports(UseOnContext context) {
                return context.getClickedPos().equals(RIVAL_POS);
            }
        });
    }

    private GadgetWorld() {}

    /**
     * An adapter added through the public API: copies an api_machine's priority and pastes it
     * clamped to 0..10, reporting each point over 10 as an issue.
     */
    public static class ApiMachineAdapter implements ConfigurationAdapter {
        @Override public ResourceLocation id() {
            return ResourceLocation.fromNamespaceAndPath("toolkittest", "api_machine");
        }

        @Override public boolean supports(UseOnContext context) {
            return context.getLevel().getBlockState(context.getClickedPos()).is(MACHINES.get("api_machine"));
        }

        @Override public CompoundTag copy(UseOnContext context) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Priority", ((Machine) context.getLevel().getBlockEntity(context.getClickedPos())).priority);
            return tag;
        }

        @Override public void paste(UseOnContext context, CompoundTag settings) {
            int priority = settings.getInt("Priority");
            for (int over = 11; over <= priority; over++) GadgetFeedback.issue(Component.literal("priority " + over + " > 10"));
            ((Machine) context.getLevel().getBlockEntity(context.getClickedPos())).priority = Math.min(10, priority);
        }

        @Override public List<String> describe(CompoundTag settings) {
            return List.of("Priority: " + settings.getInt("Priority"));
        }
    }

    /** A block entity holding a mode, an auto-eject flag and a priority, saved as top-level keys. */
    public static final class Machine extends BlockEntity {
        public String mode = "IDLE";
        public boolean autoEject;
        public int priority;

        Machine(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

        @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            tag.putString("Mode", mode);
            tag.putBoolean("AutoEject", autoEject);
            tag.putInt("Priority", priority);
        }

        @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            priority = tag.getInt("Priority");
            autoEject = tag.getBoolean("AutoEject");
            // A jammed machine refuses the load half-way, after taking the other values.
            if (tag.getString("Mode").equals("JAM")) throw new IllegalStateException("jammed");
            mode = tag.getString("Mode");
        }
    }

    private static Block machine(String name) {
        host();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("toolkittest", name);
        BlockEntityType<?>[] type = new BlockEntityType<?>[1];
        class MachineBlock extends Block implements EntityBlock {
            MachineBlock() {
                super(BlockBehaviour.Properties.of());
            }

            @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return new Machine(type[0], pos, state);
            }
        }
        Block block = BuiltInRegistries.BLOCK.register(id, new MachineBlock());
        type[0] = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(id,
                BlockEntityType.Builder.of(((EntityBlock) block)::newBlockEntity, block).build(null));
        return block;
    }

    /** Places a machine block and returns its block entity. */
    public static Machine place(String name, BlockPos pos) {
        return Play.place(pos, MACHINES.get(name));
    }

    /** Uses the held item looking straight up from high above x = 6000, then puts the player back. */
    public static void useInAir(ServerPlayer player, boolean sneak) {
        Vec3 was = player.position();
        float pitch = player.getXRot();
        player.setPos(6000.5, 300, 0.5);
        player.setXRot(-90);
        player.setShiftKeyDown(sneak);
        try {
            ServerPlayerGameMode.useItem(player, InteractionHand.MAIN_HAND);
        } finally {
            player.setShiftKeyDown(false);
            player.setPos(was);
            player.setXRot(pitch);
        }
    }

    /** Runs the mod's reload listeners over the given data pack folders, as the host does on start. */
    public static void reload(Path... packs) {
        Play.reloadListeners(new MultiPackResourceManager(List.of(packs)));
    }

    /** A data pack folder holding the given files (path under data/ to content). */
    public static Path pack(Map<String, String> files) {
        try {
            Path pack = Files.createTempDirectory("toolkit-pack");
            for (var file : files.entrySet()) {
                Path path = pack.resolve("data").resolve(file.getKey());
                Files.createDirectories(path.getParent());
                Files.writeString(path, file.getValue());
            }
            return pack;
        } catch (IOException failed) {
            throw new UncheckedIOException(failed);
        }
    }
}
