package fr.evbeno.core.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.util.DataFiles;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stockage des choix de chapitres du Guide des quetes et du mode de
 * reclamation (auto / manuelle) de chaque joueur. Un seul fichier,
 * {GameDir}/recraftcore-data/questguide.json. Les choix sont indexes par uuid.
 */
public final class QuestGuideStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static final class Holder {
        Map<String, Map<String, String>> players = new LinkedHashMap<>(); // uuid -> pisteId -> chapitreId
        Set<String> manualClaim = new LinkedHashSet<>();                  // uuid en reclamation manuelle (sinon auto)
    }

    /**
     * Loaded lazily on first use, then kept for the rest of the process and never re-read from
     * disk.
     */
    private static Holder data;

    private QuestGuideStore() {}

    private static Path file() {
        return ProgressionStore.dir().resolve("questguide.json");
    }

    /**
     * Reached only from synchronized methods, which keeps the lazy load single and the Holder
     * unshared.
     */
    private static Holder data() {
        if (data != null) return data;
        Holder h = null;
        Path path = file();
        if (Files.isRegularFile(path)) {
            try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                h = GSON.fromJson(r, Holder.class);
            } catch (Exception e) {
                EvbenoCore.LOGGER.error("[EvbenoCore] Quetes : lecture de questguide.json impossible : {}", e.toString());
                // Set aside, so the next save does not overwrite the stored choices.
                DataFiles.preserveBroken(path);
            }
        }
        // A missing or unreadable file, or null fields in the JSON, fall back to empty
        // collections, so callers never check for null.
        if (h == null) h = new Holder();
        if (h.players == null) h.players = new LinkedHashMap<>();
        if (h.manualClaim == null) h.manualClaim = new LinkedHashSet<>();
        return data = h;
    }

    /** Chapitres choisis par le joueur ({pisteId → chapitreId}). */
    public static synchronized Map<String, String> chosen(UUID uuid) {
        Map<String, String> m = data().players.get(uuid.toString());
        // Returns an immutable copy. Changes must go through set().
        return m == null ? Map.of() : Map.copyOf(m);
    }

    /** Ecrit ou efface (chapitreId vide) le choix d'une piste. Persiste aussitot. */
    public static synchronized void set(UUID uuid, String track, String chapter) {
        Map<String, String> m = data().players
                .computeIfAbsent(uuid.toString(), k -> new LinkedHashMap<>());
        if (chapter == null || chapter.isBlank()) {
            m.remove(track);
        } else {
            m.put(track, chapter);
        }
        // Players with no chosen chapter are dropped, so the file only lists players who made a
        // choice.
        if (m.isEmpty()) data().players.remove(uuid.toString());
        save();
    }

    /** Mode de reclamation du joueur : true = reclamation auto (defaut), false = manuelle. */
    public static synchronized boolean autoClaim(UUID uuid) {
        // Only players in manualClaim are manual, so unknown players get auto-claim.
        return !data().manualClaim.contains(uuid.toString());
    }

    public static synchronized void setAutoClaim(UUID uuid, boolean on) {
        if (on) {
            data().manualClaim.remove(uuid.toString());
        } else {
            data().manualClaim.add(uuid.toString());
        }
        save();
    }

    private static void save() {
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            // Every change rewrites the whole file from the in-memory Holder.
            Files.writeString(path, GSON.toJson(data()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Quetes : ecriture de questguide.json impossible : {}", e.toString());
        }
    }
}
