/*
 * Writes a compatibility report for the multiblock builder. At common setup it logs the sorted ids
 * of all loaded mods. When the server starts, and on each datapack sync aimed at every player, it
 * rebuilds the overworld catalogue and groups the catalogue entries under the mod that owns them.
 * It adds the template import outcomes and writes everything as pretty-printed JSON under the game
 * directory's logs folder. Any exception during a scan is logged as a warning and not rethrown, so
 * a failed report never stops startup or a reload.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforgespi.language.IModInfo;

/** Server-side compatibility report and builder-blueprint discovery. */
public final class BuilderDiscovery {
    private BuilderDiscovery() {}

    public static void inventory(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> LogUtils.getLogger().info("Toolkit startup detected loaded mods: {}",
                ModList.get().getMods().stream().map(m -> m.getModId()).sorted().toList()));
    }

    public static void started(ServerStartedEvent event) { scan(event.getServer()); }

    public static void reloaded(OnDatapackSyncEvent event) {
        // A null player means the sync goes to the whole player list, as after a reload. Syncs for
        // a single joining player are skipped, so one reload produces one scan rather than one per
        // player.
        if (event.getPlayer() == null) scan(event.getPlayerList().getServer());
    }

    private static void scan(MinecraftServer server) {
        try {
            Map<ResourceLocation, MultiblockDefinition> catalogue = MultiblockCatalog.forLevel(server.overworld());
            CatalogChunks.packets(catalogue.values(), new CompoundTag());
            JsonObject report = new JsonObject();
            report.addProperty("catalogueEntries", catalogue.size());
            JsonArray mods = new JsonArray();
            // Mods are sorted by id so the report lists them in a stable order between runs.
            for (IModInfo mod : ModList.get().getMods().stream().sorted(Comparator.comparing(m -> m.getModId())).toList()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", mod.getModId());
                entry.addProperty("version", mod.getVersion().toString());
                JsonArray machines = new JsonArray();
                // An entry is matched to a mod only by exact equality of its modId with the mod
                // id. A mod with no matches keeps an empty machines array and gets the cautionary
                // status text.
                catalogue.values().stream().filter(d -> d.modId().equals(mod.getModId()))
                        .forEach(d -> machines.add(d.id().toString()));
                entry.add("machines", machines);
                entry.addProperty("status", machines.isEmpty()
                        ? "No compatible blueprint discovered; this does not mean the mod has no multiblocks"
                        : "Compatible catalogue entries available");
                mods.add(entry);
            }
            report.add("loadedMods", mods);
            JsonArray imports = new JsonArray();
            for (BuilderTemplateImports.Outcome outcome : BuilderTemplateImports.outcomes()) {
                JsonObject item = new JsonObject();
                item.addProperty("resource", outcome.resource());
                item.addProperty("status", outcome.status());
                item.addProperty("reason", outcome.reason());
                imports.add(item);
            }
            report.add("templateImports", imports);
            // The path is resolved against the game directory, so the report always lands in
            // logs/toolkit-multiblock-discovery.json beside the game's own logs.
            Path path = FMLPaths.GAMEDIR.get().resolve("logs/toolkit-multiblock-discovery.json");
            // Creates the logs folder first, so writeString does not fail when that folder does
            // not exist yet.
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(report));
            LogUtils.getLogger().info("Toolkit discovery checked {} loaded mods; {} compatible multiblocks cached. Coverage: {}", mods.size(), catalogue.size(), path);
        } catch (Exception ex) {
            LogUtils.getLogger().warn("Toolkit startup catalogue discovery failed", ex);
        }
    }
}
