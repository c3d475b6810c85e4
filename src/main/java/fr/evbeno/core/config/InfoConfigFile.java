/*
 * Describes the info-and-links menu: toggles for server figures (TPS, uptime, online players,
 * connected staff), free text lines, and clickable links with tooltips. defaults() leaves every
 * toggle at its field value. It sets two extra lines and appends four links through the link()
 * helper.
 */
package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contenu du menu "Infos & liens" (theme : infos).
 */
public class InfoConfigFile {

    public String title = "&9&lInfos & liens";
    public boolean showTps = true;
    public boolean showUptime = true;
    /** Nombre de joueurs en ligne. */
    public boolean showOnlinePlayers = true;
    /** Affiche aussi les membres du staff actuellement connectes. */
    public boolean showStaffOnline = true;
    /** Niveau de permission a partir duquel un joueur compte comme staff. */
    public int staffPermissionLevel = 2;
    /** Lignes libres affichees sous les infos. */
    public List<String> extraLines = new ArrayList<>();
    /**
     * Empty on a bare instance, so new InfoConfigFile() shows no links until defaults() or other
     * code adds some.
     */
    public List<SocialLink> links = new ArrayList<>();

    public static class SocialLink {
        public String label = "";
        public String icon = "minecraft:paper";
        public String url = "";
        public List<String> tooltip = new ArrayList<>();
    }

    public static InfoConfigFile defaults() {
        InfoConfigFile c = new InfoConfigFile();
        // Replaces the list rather than appending to it, so the defaults hold exactly these two
        // lines, in a resizable copy.
        c.extraLines = new ArrayList<>(Arrays.asList(
                "&7Site officiel : &fhttps://aurora.example",
                "&7Merci de faire vivre l'aventure Aurora !"));
        c.links.add(link("&9Discord", "minecraft:blue_dye", "https://discord.gg/example",
                "&7Rejoins la communaute sur Discord."));
        c.links.add(link("&aBoutique", "minecraft:emerald", "https://aurora.example/shop/categories/rangs",
                "&7Rangs et cosmetiques."));
        c.links.add(link("&eVoter", "minecraft:diamond", "https://aurora.example/vote",
                "&7Vote et gagne des recompenses."));
        c.links.add(link("&cEvenements", "minecraft:clock", "https://aurora.example/calendar",
                "&7Le calendrier des evenements."));
        return c;
    }

    private static SocialLink link(String label, String icon, String url, String... tips) {
        SocialLink l = new SocialLink();
        l.label = label;
        l.icon = icon;
        l.url = url;
        // The tooltip varargs are copied into an ArrayList because Arrays.asList cannot grow. A
        // call with no tips gives an empty list that can still be edited.
        l.tooltip = new ArrayList<>(Arrays.asList(tips));
        return l;
    }
}
