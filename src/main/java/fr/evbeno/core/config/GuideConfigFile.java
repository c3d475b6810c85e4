/*
 * Holds the beginner guide: a title and an ordered list of sections, each with a header, an item
 * icon and text lines using & colour codes. The fields are public with default values. defaults()
 * builds five starter sections through the private section() helper.
 */
package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Guide du debutant (theme : guide).
 * config/recraftcore/guide.json, edite par les admins.
 */
public class GuideConfigFile {

    public String title = "&2&lGuide du debutant";
    /**
     * Empty on a bare instance. Only defaults() fills it, appending sections in the order they are
     * written there.
     */
    public List<GuideSection> sections = new ArrayList<>();

    public static class GuideSection {
        public String header = "";
        public String icon = "minecraft:book";
        public List<String> lines = new ArrayList<>();
    }

    public static GuideConfigFile defaults() {
        GuideConfigFile c = new GuideConfigFile();
        c.sections.add(section("&ePremiers pas", "minecraft:grass_block",
                "&7Utilise &f/spawn&7 pour revenir au point de depart.",
                "&7Ouvre ce menu a tout moment avec &f/menu&7."));
        c.sections.add(section("&eSe teleporter", "minecraft:ender_pearl",
                "&7Definis ta maison avec &f/sethome&7 puis reviens avec &f/home&7.",
                "&7Rejoins un warp public depuis l'onglet &fWarps&7 du menu."));
        c.sections.add(section("&eGagner des recompenses", "minecraft:diamond",
                "&7Vote chaque jour via le bouton &fVoter&7 du menu.",
                "&7Fais le &fBingo&7 quotidien et ouvre tes &fReboxes&7."));
        c.sections.add(section("&eBesoin d'aide ?", "minecraft:oak_sign",
                "&7Rejoins le Discord depuis l'onglet &fInfos & liens&7.",
                "&7Le staff est la pour t'aider, n'hesite pas a demander !"));
        // This section passes a single line, since the varargs helper accepts any number of lines,
        // zero included.
        c.sections.add(section("&8A completer", "minecraft:writable_book",
                "&8Ajoute tes propres astuces dans &7config/recraftcore/guide.json&8."));
        return c;
    }

    private static GuideSection section(String header, String icon, String... lines) {
        GuideSection s = new GuideSection();
        s.header = header;
        s.icon = icon;
        // Arrays.asList returns a fixed-size list, so the lines are copied into an ArrayList to
        // let later code add or remove lines.
        s.lines = new ArrayList<>(Arrays.asList(lines));
        return s;
    }
}
