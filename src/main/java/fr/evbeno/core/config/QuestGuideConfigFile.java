/*
 * Versioned config listing guide tracks and hint texts keyed by id. The three Versioned methods
 * report the stored configVersion and the constant VERSION, so a fresh instance reports 0 against
 * 3. defaults() builds three tracks and one hint, and track(String) finds a track by id.
 */
package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuestGuideConfigFile implements Versioned {

    public static final int VERSION = 3;

    @Override public int configVersion() { return configVersion; }
    @Override public int currentVersion() { return VERSION; }
    @Override public void setConfigVersion(int version) { this.configVersion = version; }

    public int configVersion = 0;

    public boolean enabled = true;

    public boolean autoClaimRewards = true;

    public List<Track> tracks = new ArrayList<>();

    /**
     * LinkedHashMap keeps hints in the order they were put.
     */
    public Map<String, String> hints = new LinkedHashMap<>();

    public static class Track {
        public String id = "";
        public String title = "";
        public List<String> chapters = new ArrayList<>();
        public String group = "";
        public List<String> choices = new ArrayList<>();
    }

    private static final String COBBLEMON = "52E24F4D0DDFF37E";
    private static final String SERIES_TRAINERS = "21FB9D458E942C6D";
    private static final String TECH = "2B51AC12041E3F89";

    public static QuestGuideConfigFile defaults() {
        QuestGuideConfigFile c = new QuestGuideConfigFile();
        c.tracks.add(track("cobblemon", "&c&lCobblemon", COBBLEMON,
                List.of(), List.of(COBBLEMON, SERIES_TRAINERS)));
        c.tracks.add(track("nouveau_depart", "&b&lNouveau départ",
                "", List.of("mainquestline_part_1"), List.of()));
        c.tracks.add(track("tech", "&6&lTech", TECH, List.of(), List.of()));
        c.hints.put("270BEFADE842144B", "Appuie sur M pour choisir ton Pokémon de départ.");
        return c;
    }

    /**
     * Chapters and choices are copied into new ArrayLists because the List.of values passed in are
     * immutable; the copies can be changed later.
     */
    private static Track track(String id, String title, String group,
                                List<String> chapters, List<String> choices) {
        Track t = new Track();
        t.id = id;
        t.title = title;
        t.group = group;
        t.chapters = new ArrayList<>(chapters);
        t.choices = new ArrayList<>(choices);
        return t;
    }

    /**
     * Match is exact and case-sensitive, unlike the lookups in the other config classes; null
     * entries are skipped, and a null list or id returns null.
     */
    public Track track(String id) {
        if (tracks == null || id == null) return null;
        for (Track t : tracks) {
            if (t != null && id.equals(t.id)) return t;
        }
        return null;
    }
}
