// Stand-in for Minecraft (net.minecraft.server.MinecraftServer), written for this project from the calls the mod makes; not the real code.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The server as plain state: its levels, its player list, the data resources, a tick counter and
 * a spawn protection radius (0 = none).
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Path serverDirectory;
    private ResourceManager resourceManager = new MultiPackResourceManager(List.of());
    private int tickCount;
    private int spawnProtectionRadius;
    private BlockPos spawnPos = BlockPos.ZERO;
    private boolean running = true;

    public MinecraftServer() {
        this(Path.of("."));
    }

    public MinecraftServer(Path serverDirectory) {
        Bootstrap.bootStrap();
        this.serverDirectory = serverDirectory;
        // The server runs in the game directory, where mods write their files (logs/, config/).
        FMLPaths.loadAbsolutePaths(serverDirectory);
    }

    /** Called by the ServerLevel constructor. */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager manager) {
        resourceManager = manager;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Advances the tick counter, the level times and the players' cooldowns by one tick, and syncs open menus. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.setGameTime(level.getGameTime() + 1);
        }
        playerList.getPlayers().forEach(player -> {
            player.tickCount++;
            player.getCooldowns().tick();
            player.containerMenu.broadcastChanges();
        });
    }

    public void setSpawnProtection(BlockPos center, int radius) {
        spawnPos = center;
        spawnProtectionRadius = radius;
    }

    public int getSpawnProtectionRadius() {
        return spawnProtectionRadius;
    }

    /** True within the radius around the spawn in the overworld, for players below permission level 2. */
    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {
        if (spawnProtectionRadius <= 0 || level.dimension() != Level.OVERWORLD || player.hasPermissions(2)) {
            return false;
        }
        int dx = Math.abs(pos.getX() - spawnPos.getX());
        int dz = Math.abs(pos.getZ() - spawnPos.getZ());
        return Math.max(dx, dz) <= spawnProtectionRadius;
    }

    public boolean isSameThread() {
        return true;
    }

    /** Runs the task now (everything runs on one thread here). */
    public void execute(Runnable task) {
        task.run();
    }

    public boolean isRunning() {
        return running;
    }

    public void halt(boolean waitForShutdown) {
        running = false;
    }
}
