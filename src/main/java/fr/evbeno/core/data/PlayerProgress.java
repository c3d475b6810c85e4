package fr.evbeno.core.data;

import java.util.ArrayList;
import java.util.List;

/** Fiche de progression d'un joueur (une entree du JSON). */
public class PlayerProgress {
    /**
     * Gson fills records through the no-arg constructor, so these defaults also apply to fields
     * absent from the JSON.
     */
    public double pp = 0;
    public int prestige = 0;
    public long activePlaytimeTicks = 0;
    public int streak = 0;
    public String lastDailyDay = "";
    public int cyclePos = 0;
    public String equippedTitle = "";
    public String nameColor = "";
    public String menuTheme = "";
    public List<String> unlockedTitles = new ArrayList<>();
    public List<String> unlockedColors = new ArrayList<>();
    public List<String> unlockedThemes = new ArrayList<>();
    public List<String> badges = new ArrayList<>();
    public List<String> favorites = new ArrayList<>();
    public int lastRewardedRank = -1;
    public String name = "";                 // dernier pseudo connu
    public double points = 0;                // points AFK (boutique de rangs)
    public double afkSecondsToday = 0;       // credit AFK utilise ce jour
    public String afkDay = "";               // jour du credit (ISO, fuseau de la config AFK)
    public List<String> boughtTiers = new ArrayList<>();

    /** Points AFK entiers, arrondis vers le bas. */
    public long wholePoints() {
        return (long) Math.floor(points);
    }
}
