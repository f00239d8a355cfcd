// Stand-in for Minecraft (net.minecraft.server.level.ServerLevel), written for this project from the calls the mod makes; not the real code.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** The server side of a dimension; it adds itself to its server. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final StructureTemplateManager structureManager;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.structureManager = new StructureTemplateManager(server::getResourceManager);
        server.addLevel(this);
    }

    @Override public MinecraftServer getServer() {
        return server;
    }

    @Override public ServerLevel getLevel() {
        return this;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    @Override public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /** Spawn protection and the world border decide. */
    @Override public boolean mayInteract(Player player, BlockPos pos) {
        return !server.isUnderSpawnProtection(this, pos, player) && getWorldBorder().isWithinBounds(pos);
    }
}
