/*
 * Holds the fixed tree of guide entries and the lookups a guide screen runs over it. Each Entry
 * names its parent by id, so ENTRIES stays flat, and browse rebuilds one tree level at a time by
 * filtering on that parent id. Entries with zero paragraphs act as groups. Visible text is never
 * stored here: title, summary and paragraphs are translation keys made from TEXT plus the entry
 * id. machines supplies the machine labels for a mod, taking BuilderClient's runtime list when
 * there is one and otherwise mapping built-in ids to labels.
 */
package com.torvanor.engineerstoolkit.guide;

import com.torvanor.engineerstoolkit.multiblock.BuilderClient;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Registry of player-visible documentation entries. Text is stored in language files
 * as numbered paragraphs.
 */
public final class GuideContent {
    /**
     * id doubles as the translation key segment. paragraphs is the count of numbered paragraph
     * keys. parent is the id of the enclosing group, or empty for a top-level entry, and it is
     * compared only as a plain string.
     */
    public record Entry(String id, int paragraphs, String parent) {
        /**
         * A zero paragraph count is the only thing that marks a group. browse drops groups from
         * search results, so a group appears only when navigating by parent.
         */
        public boolean group() {
            return paragraphs == 0;
        }

        /**
         * For id gadget this builds the key guide.engineerstoolkit.gadget.title, and it is
         * resolved only when the component is rendered or read.
         */
        public Component title() {
            return Component.translatable(TEXT + id + ".title");
        }

        public Component summary() {
            return Component.translatable(TEXT + id + ".summary");
        }

        /**
         * The key is .p plus the number, e.g. guide.engineerstoolkit.presets.p2. No bounds check
         * against paragraphs is made here, so callers choose the range.
         */
        public Component paragraph(int number) {
            return Component.translatable(TEXT + id + ".p" + number);
        }

        /**
         * Searches the title and summary resolved in the current language, plus the raw parent id,
         * case-insensitively with Locale.ROOT and with the query trimmed. Example: the query " Mek
         * " becomes "mek" and matches mekanism_config through its parent id mod_mekanism. A
         * whitespace-only query strips to empty and matches everything, but browse never calls
         * this for a blank query.
         */
        public boolean matches(String query) {
            return (title().getString() + " " + summary().getString() + " " + parent)
                    .toLowerCase(Locale.ROOT).contains(query.strip().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Shared prefix of every guide translation key; each Entry method appends the id and a suffix.
     */
    public static final String TEXT = "guide.engineerstoolkit.";

    /**
     * List order matters: find falls back to the first element, and browse keeps this order for
     * both tree levels and search hits. Groups nest up to three deep: top groups with an empty
     * parent, per-mod groups under mods, and addon groups under another mod group, such as
     * mod_mekanismgenerators under mod_mekanism or mod_extendedae under mod_ae2.
     */
    public static final List<Entry> ENTRIES = List.of(
            new Entry("config_group", 0, ""), new Entry("gadget", 5, "config_group"),
            new Entry("presets", 4, "config_group"), new Entry("items", 5, "config_group"),
            new Entry("pipes", 4, "config_group"), new Entry("me", 6, "config_group"),
            new Entry("help", 6, "config_group"),
            new Entry("builder_group", 0, ""), new Entry("builder", 4, "builder_group"),
            new Entry("spawn_group", 0, ""), new Entry("spawn_blocker", 7, "spawn_group"),
            new Entry("spawn_dna", 5, "spawn_group"), new Entry("spawn_bulk", 4, "spawn_group"),
            new Entry("mods", 0, ""),
            new Entry("mod_logisticsnetworks", 0, "mods"),
            new Entry("logisticsnetworks", 1, "mod_logisticsnetworks"),
            new Entry("logisticsnetworks_config", 4, "mod_logisticsnetworks"),
            new Entry("logisticsnetworks_builder", 1, "mod_logisticsnetworks"),
            new Entry("mod_mekanism", 0, "mods"),
            new Entry("mekanism", 4, "mod_mekanism"),
            new Entry("mekanism_config", 4, "mod_mekanism"),
            new Entry("mekanism_builder", 1, "mod_mekanism"),
            new Entry("mod_mekanismgenerators", 0, "mod_mekanism"),
            new Entry("mekanismgenerators", 1, "mod_mekanismgenerators"),
            new Entry("mekanismgenerators_config", 1, "mod_mekanismgenerators"),
            new Entry("mekanismgenerators_builder", 1, "mod_mekanismgenerators"),
            new Entry("mod_mekanism_extras", 0, "mod_mekanism"),
            new Entry("mekanism_extras", 1, "mod_mekanism_extras"),
            new Entry("mekanism_extras_config", 1, "mod_mekanism_extras"),
            new Entry("mekanism_extras_builder", 1, "mod_mekanism_extras"),
            new Entry("mod_ae2", 0, "mods"),
            new Entry("ae2", 4, "mod_ae2"), new Entry("ae2_config", 4, "mod_ae2"),
            new Entry("ae2_builder", 1, "mod_ae2"),
            new Entry("mod_pipez", 0, "mods"), new Entry("pipez", 4, "mod_pipez"),
            new Entry("pipez_config", 4, "mod_pipez"), new Entry("pipez_builder", 1, "mod_pipez"),
            new Entry("mod_enderio", 0, "mods"), new Entry("enderio", 4, "mod_enderio"),
            new Entry("enderio_config", 4, "mod_enderio"), new Entry("enderio_builder", 1, "mod_enderio"),
            new Entry("mod_industrialforegoing", 0, "mods"),
            new Entry("industrialforegoing", 4, "mod_industrialforegoing"),
            new Entry("industrialforegoing_config", 4, "mod_industrialforegoing"),
            new Entry("industrialforegoing_builder", 1, "mod_industrialforegoing"),
            new Entry("mod_mobgrindingutils", 0, "mods"),
            new Entry("mobgrindingutils", 5, "mod_mobgrindingutils"),
            new Entry("mobgrindingutils_config", 5, "mod_mobgrindingutils"),
            new Entry("mobgrindingutils_builder", 1, "mod_mobgrindingutils"),
            new Entry("mod_sophisticatedstorage", 0, "mods"),
            new Entry("sophisticatedstorage", 1, "mod_sophisticatedstorage"),
            new Entry("sophisticatedstorage_config", 1, "mod_sophisticatedstorage"),
            new Entry("sophisticatedstorage_builder", 1, "mod_sophisticatedstorage"),
            new Entry("mod_functionalstorage", 0, "mods"),
            new Entry("functionalstorage", 1, "mod_functionalstorage"),
            new Entry("functionalstorage_config", 1, "mod_functionalstorage"),
            new Entry("functionalstorage_builder", 1, "mod_functionalstorage"),
            new Entry("mod_immersiveengineering", 0, "mods"),
            new Entry("immersiveengineering", 1, "mod_immersiveengineering"),
            new Entry("immersiveengineering_config", 1, "mod_immersiveengineering"),
            new Entry("immersiveengineering_builder", 1, "mod_immersiveengineering"),
            new Entry("mod_pneumaticcraft", 0, "mods"),
            new Entry("pneumaticcraft", 1, "mod_pneumaticcraft"),
            new Entry("pneumaticcraft_config", 1, "mod_pneumaticcraft"),
            new Entry("pneumaticcraft_builder", 1, "mod_pneumaticcraft"),
            new Entry("mod_extendedae", 0, "mod_ae2"),
            new Entry("extendedae", 1, "mod_extendedae"), new Entry("extendedae_config", 1, "mod_extendedae"),
            new Entry("extendedae_builder", 1, "mod_extendedae"),
            new Entry("mod_advanced_ae", 0, "mod_ae2"),
            new Entry("advanced_ae", 1, "mod_advanced_ae"), new Entry("advanced_ae_config", 1, "mod_advanced_ae"),
            new Entry("advanced_ae_builder", 1, "mod_advanced_ae"),
            new Entry("mod_megacells", 0, "mod_ae2"),
            new Entry("megacells", 1, "mod_megacells"), new Entry("megacells_config", 1, "mod_megacells"),
            new Entry("megacells_builder", 1, "mod_megacells"),
            new Entry("mod_merequester", 0, "mod_ae2"),
            new Entry("merequester", 1, "mod_merequester"), new Entry("merequester_config", 1, "mod_merequester"),
            new Entry("merequester_builder", 1, "mod_merequester"),
            new Entry("mod_appflux", 0, "mod_ae2"),
            new Entry("appflux", 1, "mod_appflux"), new Entry("appflux_config", 1, "mod_appflux"),
            new Entry("appflux_builder", 1, "mod_appflux"),
            new Entry("mod_appliedpneumatics", 0, "mod_ae2"),
            new Entry("appliedpneumatics", 1, "mod_appliedpneumatics"),
            new Entry("appliedpneumatics_config", 1, "mod_appliedpneumatics"),
            new Entry("appliedpneumatics_builder", 1, "mod_appliedpneumatics"),
            new Entry("mod_appliede", 0, "mod_ae2"),
            new Entry("appliede", 1, "mod_appliede"), new Entry("appliede_config", 1, "mod_appliede"),
            new Entry("appliede_builder", 1, "mod_appliede"),
            new Entry("mod_appliedsoul", 0, "mod_ae2"),
            new Entry("appliedsoul", 1, "mod_appliedsoul"), new Entry("appliedsoul_config", 1, "mod_appliedsoul"),
            new Entry("appliedsoul_builder", 1, "mod_appliedsoul"),
            new Entry("mod_soulplied_energistics", 0, "mod_ae2"),
            new Entry("soulplied_energistics", 1, "mod_soulplied_energistics"),
            new Entry("soulplied_energistics_config", 1, "mod_soulplied_energistics"),
            new Entry("soulplied_energistics_builder", 1, "mod_soulplied_energistics"),
            new Entry("mod_aeinfinitybooster", 0, "mod_ae2"),
            new Entry("aeinfinitybooster", 1, "mod_aeinfinitybooster"),
            new Entry("aeinfinitybooster_config", 1, "mod_aeinfinitybooster"),
            new Entry("aeinfinitybooster_builder", 1, "mod_aeinfinitybooster"),
            new Entry("mod_industrialforegoingsouls", 0, "mod_industrialforegoing"),
            new Entry("industrialforegoingsouls", 1, "mod_industrialforegoingsouls"),
            new Entry("industrialforegoingsouls_config", 1, "mod_industrialforegoingsouls"),
            new Entry("industrialforegoingsouls_builder", 1, "mod_industrialforegoingsouls"));

    // Reviewed machine ids used when no runtime machine list is available.
    private static final Map<String, List<String>> REVIEWED = Map.ofEntries(
            Map.entry("immersiveengineering", List.of(
                    "immersiveengineering:alloy_smelter",
                    "immersiveengineering:arcfurnace",
                    "immersiveengineering:assembler",
                    "immersiveengineering:auto_workbench",
                    "immersiveengineering:blast_furnace",
                    "immersiveengineering:bottling_machine",
                    "immersiveengineering:bucket_wheel",
                    "immersiveengineering:chunk_loader",
                    "immersiveengineering:coke_oven",
                    "immersiveengineering:crusher",
                    "immersiveengineering:diesel_generator",
                    "immersiveengineering:excavator",
                    "immersiveengineering:fermenter",
                    "immersiveengineering:improved_blast_furnace",
                    "immersiveengineering:lightning_rod",
                    "immersiveengineering:metal_press",
                    "immersiveengineering:mixer",
                    "immersiveengineering:radio_tower",
                    "immersiveengineering:refinery",
                    "immersiveengineering:sawmill",
                    "immersiveengineering:sheetmetal_tank",
                    "immersiveengineering:shelf",
                    "immersiveengineering:silo",
                    "immersiveengineering:squeezer",
                    "immersiveengineering:imported/structure/multiblocks/excavator_full.nbt")),
            Map.entry("mekanism", List.of("mekanism:dynamic_tank", "mekanism:induction_matrix", "mekanism:boiler", "mekanism:thermal_evaporation", "mekanism:sps")),
            Map.entry("mekanism_extras", List.of("mekanism_extras:reinforced_matrix", "mekanism_extras:naquadah_reactor")),
            Map.entry("mekanismgenerators", List.of("mekanismgenerators:fission_reactor", "mekanismgenerators:fusion_reactor", "mekanismgenerators:industrial_turbine")),
            Map.entry("pneumaticcraft", List.of("pneumaticcraft:pressure_chamber")));

    /** Returns localized machine labels from runtime definitions or reviewed ids. */
    public static List<Component> machines(String mod) {
        // Any non-null runtime list from BuilderClient wins, even an empty one. Only null falls
        // through to the built-in ids.
        List<Component> live = BuilderClient.guideMachines(mod);
        if (live != null) return live;
        // A mod with no built-in ids yields an empty list. Each id is turned into a label by one
        // of the three rules below.
        return REVIEWED.getOrDefault(mod, List.of()).stream().<Component>map(id -> {
            // Keeps the part after the first colon. With no colon, indexOf gives -1 and the whole
            // id is kept.
            String path = id.substring(id.indexOf(':') + 1);
            // The rules are checked in order. An imported/ path gets a fixed English literal. Any
            // pneumaticcraft id shares one builder key. Every other id becomes
            // multiblock.engineerstoolkit.<path>, e.g. mekanism:sps becomes
            // multiblock.engineerstoolkit.sps, so ids from different mods with the same path share
            // one key.
            return path.startsWith("imported/") ? Component.literal("Excavator (full blueprint)")
                : id.startsWith("pneumaticcraft:") ? Component.translatable("builder.engineerstoolkit.pressure_chamber")
                : Component.translatable("multiblock.engineerstoolkit." + path);
        }).toList();
    }

    private GuideContent() {}

    /** Finds an entry, falling back to the first registered entry. */
    public static Entry find(String id) {
        // A linear scan returns the first entry whose id is equal. An unknown or null id gets
        // config_group, the first element, so callers always receive an entry.
        return ENTRIES.stream().filter(entry -> entry.id().equals(id)).findFirst().orElse(ENTRIES.getFirst());
    }

    /**
     * Shows a navigable tree by default and flattens matching entries while a
     * query is present.
     */
    public static List<Entry> browse(String group, String query) {
        // With a blank query this returns the direct children of group in list order; for example,
        // group "" gives config_group, builder_group, spawn_group and mods. With a non-blank
        // query, group is ignored, zero-paragraph groups are dropped, and every matching leaf
        // across the whole tree is returned.
        return ENTRIES.stream().filter(entry -> query.isBlank()
                ? entry.parent().equals(group)
                : !entry.group() && entry.matches(query)).toList();
    }
}
