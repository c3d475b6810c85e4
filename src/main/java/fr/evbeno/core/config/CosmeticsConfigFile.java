/*
 * Holds the cosmetic catalogue as four lists (titles, name colours, menu themes and badges), each
 * entry inheriting the three unlock thresholds of Unlock. defaults() builds the shipped catalogue
 * through one small factory per kind, and every factory takes the thresholds in the same order:
 * rank, prestige, streak.
 */
package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * config/cosmetics.json, cosmetiques debloques par la progression.
 *
 * Chaque cosmetique porte trois conditions de deblocage :
 * - {@code unlockRank} : index du rang requis (-1 = jamais par le rang) ;
 * - {@code unlockPrestige} : prestiges requis (0 = aucun) ;
 * - {@code unlockStreak} : jours de serie requis (0 = aucun).
 */
public class CosmeticsConfigFile {

    /**
     * These lists start empty. A parsed cosmetics.json starts from this constructor, so a key
     * missing from the file leaves that list empty instead of filling it with the catalogue from
     * defaults().
     */
    public List<Title> titles = new ArrayList<>();
    public List<NameColor> colors = new ArrayList<>();
    public List<MenuTheme> themes = new ArrayList<>();
    public List<Badge> badges = new ArrayList<>();

    /** Conditions de deblocage partagees par toute recompense cosmetique. */
    public static class Unlock {
        /**
         * Rank uses -1 to mean never by rank, while prestige and streak use 0 for no requirement.
         * A new entry therefore reads as: never by rank, no prestige needed, no streak needed.
         */
        public int unlockRank = -1;
        public int unlockPrestige = 0;
        public int unlockStreak = 0;
    }

    public static class Title extends Unlock {
        public String id = "", display = "";
    }

    public static class NameColor extends Unlock {
        public String id = "", name = "";
        /**
         * Colour code in the same &-prefixed form used by the display texts.
         */
        public String code = "&f";
    }

    public static class MenuTheme extends Unlock {
        public String id = "", name = "";
        /** Couleur d'accent en 0xRRGGBB. */
        public int accent = 0xB57BFF;
    }

    /** Un badge affichable, distinct du titre. {@code icon} = id de l'item d'icone. */
    public static class Badge extends Unlock {
        public String id = "", icon = "minecraft:paper", name = "", description = "";
    }

    public static CosmeticsConfigFile defaults() {
        CosmeticsConfigFile c = new CosmeticsConfigFile();
        // The rank thresholds of the titles rise entry by entry (4, 5, 10, 15, 17, 19). The last
        // two titles set rank to -1 and depend instead on one prestige or on a seven-day streak.
        c.titles = new ArrayList<>(Arrays.asList(
            title("aventurier", "&f[Aventurier]", 4, 0, 0),
            title("artisan", "&a[Artisan]", 5, 0, 0),
            title("expert", "&9[Expert]", 10, 0, 0),
            title("champion", "&d[Champion]", 15, 0, 0),
            title("legende", "&6[Legende]", 17, 0, 0),
            title("immortel", "&4[Immortel]", 19, 0, 0),
            title("prestige", "&d[Prestige \u2726]", -1, 1, 0),
            title("assidu", "&b[Assidu]", -1, 0, 7)));
        c.colors = new ArrayList<>(Arrays.asList(
            color("blanc", "Blanc", "&f", -1, 0, 0),
            color("vert", "Vert", "&a", 5, 0, 0),
            color("cyan", "Cyan", "&b", 9, 0, 0),
            color("bleu", "Bleu", "&9", 10, 0, 0),
            color("violet", "Violet", "&5", 13, 0, 0),
            color("or", "Or", "&6", 16, 0, 0),
            color("rouge", "Rouge", "&c", 18, 0, 0),
            color("prestige", "Prestige", "&d", -1, 1, 0)));
        c.themes = new ArrayList<>(Arrays.asList(
            theme("violet", "Violet Neon", 0xB57BFF, -1, 0, 0),
            theme("emeraude", "Emeraude", 0x44CC77, 5, 0, 0),
            theme("cyan", "Cyan", 0x2FC6C6, 9, 0, 0),
            theme("or", "Or", 0xF6A31F, 16, 0, 0),
            theme("rouge", "Braise", 0xFF5A3C, 18, 0, 0),
            theme("prestige", "Prestige", 0xFF6AD5, -1, 1, 0)));
        // assidu7 and assidu30 differ only in their streak threshold (7 and 30 days). Both set
        // rank to -1, so rank progress alone does not grant them under that convention.
        c.badges = new ArrayList<>(Arrays.asList(
            badge("artisan", "minecraft:iron_pickaxe", "Artisan", "Atteindre le rang Artisan.", 5, 0, 0),
            badge("immortel", "minecraft:nether_star", "Immortel", "Atteindre le rang Immortel.", 19, 0, 0),
            badge("prestige", "minecraft:end_crystal", "Prestige", "Faire au moins un Prestige.", -1, 1, 0),
            badge("assidu7", "minecraft:diamond", "Serie de 7", "Serie de connexion de 7 jours.", -1, 0, 7),
            badge("assidu30", "minecraft:emerald_block", "Serie de 30", "Serie de connexion de 30 jours.", -1, 0, 30)));
        return c;
    }

    /**
     * The three trailing ints are rank, prestige and streak, in that order. Swapping them still
     * compiles but moves a threshold to another condition; for example, title(x, d, 0, 7, 0) would
     * ask for seven prestiges.
     */
    private static Title title(String id, String display, int rank, int prestige, int streak) {
        Title t = new Title();
        t.id = id; t.display = display; t.unlockRank = rank; t.unlockPrestige = prestige; t.unlockStreak = streak; return t;
    }

    private static NameColor color(String id, String name, String code, int rank, int prestige, int streak) {
        NameColor n = new NameColor();
        n.id = id; n.name = name; n.code = code; n.unlockRank = rank; n.unlockPrestige = prestige; n.unlockStreak = streak; return n;
    }

    private static MenuTheme theme(String id, String name, int accent, int rank, int prestige, int streak) {
        MenuTheme m = new MenuTheme();
        m.id = id; m.name = name; m.accent = accent; m.unlockRank = rank; m.unlockPrestige = prestige; m.unlockStreak = streak; return m;
    }

    private static Badge badge(String id, String icon, String name, String desc, int rank, int prestige, int streak) {
        Badge b = new Badge();
        b.id = id; b.icon = icon; b.name = name; b.description = desc;
        b.unlockRank = rank; b.unlockPrestige = prestige; b.unlockStreak = streak; return b;
    }
}
