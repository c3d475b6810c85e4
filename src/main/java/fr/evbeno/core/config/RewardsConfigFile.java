/*
 * Describes a rewards menu: a title and sections, each with a header, an icon, an optional source
 * and file, and lines pairing an icon, a label and a chance text. defaults() builds three
 * sections. Everything here is data and holds no logic beyond construction.
 */
package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RewardsConfigFile {

    public String title = "&d&lRecompenses";
    public List<Section> sections = new ArrayList<>();

    public static class Section {
        public String header = "";
        public String icon = "minecraft:chest";

        public String source = "";
        public String file = "";
        public boolean showNothingChance = true;
        /**
         * Stays 0 unless set; among the defaults only the vote section sets it.
         */
        public int top = 0;

        public List<RewardLine> entries = new ArrayList<>();
    }

    public static class RewardLine {
        public String icon = "minecraft:paper";
        public String label = "";
        /**
         * Free text rather than a number: the defaults use percentages, "~" and period words such
         * as "Hebdo".
         */
        public String chance = "";

        public RewardLine() {}

        public RewardLine(String icon, String label, String chance) {
            this.icon = icon;
            this.label = label;
            this.chance = chance;
        }
    }

    public static RewardsConfigFile defaults() {
        RewardsConfigFile c = new RewardsConfigFile();

        Section chat = new Section();
        chat.header = "&bChatExpert &7- bonne reponse au quiz";
        chat.icon = "minecraft:writable_book";
        chat.source = "chatexpert";
        chat.file = "chatexpert/rewards.json";
        // Set explicitly here; the vote section keeps the same value from the field default.
        chat.showNothingChance = true;
        chat.entries.add(new RewardLine("minecraft:gold_ingot", "&f8 lingots d'or", "35%"));
        chat.entries.add(new RewardLine("minecraft:diamond", "&f3 diamants", "25%"));
        c.sections.add(chat);

        Section vote = new Section();
        vote.header = "&aVote &7- /vote (Rebox)";
        vote.icon = "minecraft:diamond";
        vote.source = "rebox_loot";
        vote.file = "rebox/loot/vote.json";
        // The vote section sets top to 15 and lists one fixed entry.
        vote.top = 15;
        vote.entries.add(new RewardLine("minecraft:iron_ingot", "&f64 lingots de fer", "~"));
        c.sections.add(vote);

        Section bingo = new Section();
        bingo.header = "&dDaily Bingo &7- paliers de serie";
        bingo.icon = "minecraft:map";
        // Source and file stay empty here, unlike the two sections above.
        bingo.source = "";
        // The entries list is replaced as a whole, wrapped in a new ArrayList so it stays
        // growable.
        bingo.entries = new ArrayList<>(Arrays.asList(
                new RewardLine("minecraft:map", "&fGrille quotidienne completee", "Quotidien"),
                new RewardLine("minecraft:filled_map", "&fMega-bingo hebdomadaire (5x5)", "Hebdo"),
                new RewardLine("minecraft:clock", "&fSerie de 7 jours", "Serie 7j")));
        c.sections.add(bingo);

        return c;
    }
}
