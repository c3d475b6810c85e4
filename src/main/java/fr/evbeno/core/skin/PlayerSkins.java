package fr.evbeno.core.skin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Donnees skin d'un joueur : equipement, possessions, grimoires, fragments
 * et roues d'emotes.
 */
public class PlayerSkins {

    public Map<String, String> equipped = new LinkedHashMap<>();

    /** Pseudo du joueur. */
    public String name = "";

    /** Skins possedes. */
    public Set<String> owned = new HashSet<>();

    /** Emotes possedees. */
    public Set<String> ownedEmotes = new HashSet<>();

    /** Auras possedees parmi {@link AuraRegistry}. */
    public Set<String> ownedAuras = new HashSet<>();

    /** Ancien compteur de grimoires, sans palier (cf. {@link #migrateBoxes}). */
    public int boxes = 0;

    /** Grimoires par palier (cle = id du palier, cf. {@link SkinBoxTier}). */
    public Map<String, Integer> boxesByTier = new LinkedHashMap<>();

    /** Fragments. */
    public int shards = 0;

    /** References des droits deja reclames, les plus anciennes en tete. */
    public LinkedHashSet<String> grants = new LinkedHashSet<>();

    /** Nombre de references de droits retenues. */
    public static final int GRANT_MEMORY = 64;

    /**
     * Reclame un droit. Faux si la reference a deja ete reclamee ; une
     * reference nulle ou vide est toujours acceptee.
     */
    public boolean claimGrant(String reference) {
        // Null or empty references are never stored, so they can be claimed any number of times.
        if (reference == null || reference.isEmpty()) return true;
        // The field is public and may be null, so it is recreated here.
        if (grants == null) grants = new LinkedHashSet<>();
        if (!grants.add(reference)) return false;

        // Oublie les plus anciennes au-dela de GRANT_MEMORY.
        Iterator<String> it = grants.iterator();
        while (grants.size() > GRANT_MEMORY && it.hasNext()) {
            it.next();
            it.remove();
        }
        return true;
    }

    public int pityCount = 0;

    /** Roues d'emotes, {@link #WHEEL_SLOTS} cases chacune. */
    public List<EmoteWheel> emoteWheels = new ArrayList<>();

    /** Index de la roue active. */
    public int activeWheel = 0;

    public static final int WHEEL_SLOTS = 8;

    /** Une roue d'emotes. */
    public static class EmoteWheel {
        /** Nom affiche. */
        public String name = "";
        /** Ids des emotes par case ; vide = case libre. */
        public List<String> slots = new ArrayList<>();
    }

    /** Roue active, creee au besoin. Elle porte toujours {@link #WHEEL_SLOTS} cases
     *  et {@code activeWheel} est ramene a un index valide. */
    public EmoteWheel wheel() {
        if (emoteWheels == null) emoteWheels = new ArrayList<>();
        if (emoteWheels.isEmpty()) {
            EmoteWheel w = new EmoteWheel();
            w.name = "Roue 1";
            emoteWheels.add(w);
        }
        // An out-of-range index is reset to 0, not clamped to the last wheel.
        if (activeWheel < 0 || activeWheel >= emoteWheels.size()) activeWheel = 0;
        EmoteWheel w = emoteWheels.get(activeWheel);
        if (w.slots == null) w.slots = new ArrayList<>();
        while (w.slots.size() < WHEEL_SLOTS) w.slots.add("");
        return w;
    }

    public boolean seeded = false;
    public int seedVersion = 0;

    /**
     * Set by SkinStore when the player's file could not be read: this record is a stand-in kept
     * in memory and is never written over the file. Transient, so Gson neither saves nor loads it.
     */
    public transient boolean readFailed = false;

    /** Grimoires d'un palier, jamais negatif. */
    public int boxes(String tier) {
        if (boxesByTier == null || tier == null) return 0;
        Integer n = boxesByTier.get(tier);
        // A stored negative count reads as 0.
        return n == null ? 0 : Math.max(0, n);
    }

    /** Ajoute (ou retire) des grimoires d'un palier ; le total ne descend pas sous 0. */
    public void addBoxes(String tier, int amount) {
        if (tier == null || amount == 0) return;
        if (boxesByTier == null) boxesByTier = new LinkedHashMap<>();
        // Each addition is floored at 0, so 2 + (-5) gives 0 and the entry stays in the map. For
        // an absent tier the amount is stored as given, even if negative, and the readers treat
        // that as 0.
        boxesByTier.merge(tier, amount, (a, b) -> Math.max(0, a + b));
    }

    /** Total tous paliers. */
    public int totalBoxes() {
        if (boxesByTier == null) return 0;
        int n = 0;
        for (Integer v : boxesByTier.values()) if (v != null && v > 0) n += v;
        return n;
    }

    /**
     * Verse l'ancien compteur {@code boxes} dans le palier {@code defaultTier}
     * puis le remet a zero.
     */
    public void migrateBoxes(String defaultTier) {
        // The map is created even when there is nothing to migrate.
        if (boxesByTier == null) boxesByTier = new LinkedHashMap<>();
        if (boxes <= 0) return;
        addBoxes(defaultTier, boxes);
        boxes = 0;
    }
}
