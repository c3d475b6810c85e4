/*
 * Versioned config for a season-goal screen: a title, names of a data file and of the keys used to
 * read live values, and sections made of lines that have an icon, a text and an optional click
 * action. The Versioned methods report the stored configVersion against VERSION 2, and a fresh
 * instance reports 0. defaults() builds three sections: how to take part, what it earns (from
 * rewardLines()), and command lines that run commands when clicked.
 */
package fr.evbeno.core.config;

import fr.evbeno.core.menu.ActionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeasonGoalConfigFile implements Versioned {

    public static final int VERSION = 2;

    @Override public int configVersion() { return configVersion; }
    @Override public int currentVersion() { return VERSION; }
    @Override public void setConfigVersion(int version) { this.configVersion = version; }

    public int configVersion = 0;

    public String title = "&d&lObjectif de saison";

    public boolean showLive = true;
    /**
     * These are plain names; this class only stores them, and the defaults do not change them.
     */
    public String liveFile = "servergoal_data.dat";
    public String liveListKey = "Contributions";
    public String liveIdKey = "Id";
    public String liveValueKey = "Points";
    public String liveBucketKey = "ServerBucket";
    public String serverGoalConfigFile = "servergoal.json";
    public boolean abbreviate = true;

    public List<Section> sections = new ArrayList<>();

    public static class Section {
        public String header = "";
        public String icon = "";
        public List<Line> lines = new ArrayList<>();

        public Section() {}

        public Section(String header, String icon) {
            this.header = header;
            this.icon = icon;
        }
    }

    public static class Line {
        public String icon = "";
        public String text = "";
        /**
         * Kept as a string; actionType() turns it into an ActionType.
         */
        public String action = "";
        public String value = "";
        /**
         * Empty in each default line.
         */
        public String right = "";

        public Line() {}

        /**
         * Leaves action empty, so actionType() returns NONE for these lines.
         */
        public Line(String icon, String text) {
            this.icon = icon;
            this.text = text;
        }

        public Line(String icon, String text, String action, String value,
                     String right) {
            this.icon = icon;
            this.text = text;
            this.action = action;
            this.value = value;
            this.right = right;
        }

        /**
         * Only "COMMAND", in any case, maps to COMMAND; any other value gives NONE. A null action
         * also gives NONE, because the constant is the receiver of equalsIgnoreCase.
         */
        public ActionType actionType() {
            return "COMMAND".equalsIgnoreCase(action)
                    ? ActionType.COMMAND
                    : ActionType.NONE;
        }
    }

    /** The lines of the rewards section, as the code ships them. */
    public static List<Line> rewardLines() {
        // Arrays.asList gives a fixed-size list, so callers that need to add lines copy it first,
        // as defaults() does.
        return Arrays.asList(
                new Line("minecraft:beacon",
                        "&fChaque palier debloque des recompenses pour tout le serveur."),
                new Line("minecraft:nether_star",
                        "&fLes premiers du classement deviennent &bVeteran&f et gagnent une etoile."));
    }

    public static SeasonGoalConfigFile defaults() {
        SeasonGoalConfigFile c = new SeasonGoalConfigFile();
        Section how = new Section("&6&lComment participer",
                "servergoal:evbeno_charger");
        how.lines = new ArrayList<>(Arrays.asList(
                new Line("servergoal:evbeno_charger",
                        "&fCraft un &eCollection Desk&f, puis livre-lui la commande."),
                new Line("minecraft:chest",
                        "&fDes objets, ou un Pokemon de ton equipe."),
                new Line("minecraft:clock",
                        "&fLe plus rapide gagne le plus de points.")));
        c.sections.add(how);

        Section tiers = new Section("&b&lCe que ca rapporte",
                "minecraft:beacon");
        // Copied into an ArrayList so the section's lines can grow.
        tiers.lines = new ArrayList<>(rewardLines());
        c.sections.add(tiers);

        Section cmds = new Section("&7Commandes",
                "minecraft:command_block");
        // Each command line has action "COMMAND", its command text in value with no leading slash,
        // and an empty right text.
        cmds.lines = new ArrayList<>(Arrays.asList(
                new Line("minecraft:paper",
                        "&fLa commande en cours", "COMMAND",
                        "servergoal commande", ""),
                new Line("minecraft:golden_apple",
                        "&fClassement", "COMMAND",
                        "servergoal top", ""),
                new Line("minecraft:shield",
                        "&fClassement par equipe", "COMMAND",
                        "servergoal teams", "")));
        c.sections.add(cmds);

        return c;
    }
}
