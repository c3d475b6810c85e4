/*
 * Holds the news page: a title, a flag for announcing recent entries when a player joins, and an
 * ordered list of entries. Each entry carries free date text, an icon, a title and text lines.
 * defaults() replaces the list with two starter entries whose dates are left empty.
 */
package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Journal des nouveautes (theme : news).
 */
public class NewsConfigFile {

    public String title = "&b&lNouvelles";
    /** Annonce les nouveautes recentes a la connexion. */
    public boolean announceLatestOnJoin = false;
    public List<Entry> entries = new ArrayList<>();

    public static class Entry {
        /** Date affichee. */
        public String date = "";
        public String icon = "minecraft:paper";
        public String title = "";
        public List<String> lines = new ArrayList<>();

        public Entry() {}
        /**
         * The lines list is stored as given, not copied, so later changes to the caller's list
         * also show in the entry.
         */
        public Entry(String date, String icon, String title, List<String> lines) {
            this.date = date; this.icon = icon; this.title = title; this.lines = lines;
        }
    }

    public static NewsConfigFile defaults() {
        NewsConfigFile c = new NewsConfigFile();
        // Each default entry gets its own ArrayList of lines, so one entry's text can be edited
        // without touching the other.
        c.entries = new ArrayList<>(Arrays.asList(
                new Entry("", "minecraft:experience_bottle", "&aSysteme de progression", new ArrayList<>(Arrays.asList(
                        "&7Gagne des rangs en jouant, reclame ta recompense",
                        "&7quotidienne et debloque des cosmetiques !",
                        "&7Ouvre &f/menu &7pour tout decouvrir."))),
                new Entry("", "minecraft:writable_book", "&eEdite cette page", new ArrayList<>(Arrays.asList(
                        "&7Cette page se configure dans &fnews.json&7.",
                        "&7Ajoute tes annonces et patch notes ici.")))
        ));
        return c;
    }
}
