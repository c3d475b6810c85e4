package fr.evbeno.core.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.core.EvbenoCore;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Possession des titres par joueur — {@code titles.json} dans le dossier de
 * {@link ProgressionStore}, sauvegarde a chaque mutation.
 *
 * Un joueur possede des titres et en porte un seul.
 */
public final class TitleStore {
    /**
     * HTML escaping is off, so '&' colour codes and accented text stay readable in the file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Garde-robe d'un joueur : ce qu'il possede + ce qu'il porte. */
    public static final class Wardrobe {
        /** Dernier pseudo connu. */
        public String name = "";
        /** Ids des titres possedes (sans couleur), dans l'ordre d'acquisition. */
        public List<String> owned = new ArrayList<>();
        /** Id du titre porte ; vide = aucun. */
        public String worn = "";
    }

    /**
     * This mirrors the top-level JSON shape {"players": {uuid: wardrobe}}.
     */
    private static final class Holder {
        Map<String, Wardrobe> players = new LinkedHashMap<>();
    }

    /**
     * Keyed by UUID string. Every access goes through a synchronized method, which locks on the
     * class.
     */
    private static final Map<String, Wardrobe> PLAYERS = new LinkedHashMap<>();
    private static volatile boolean loaded;

    private TitleStore() {
    }

    private static Path file() {
        return ProgressionStore.dir().resolve("titles.json");
    }

    /** Chargement ; les sauvegardes restent ignorees tant qu'il n'a pas eu lieu. */
    public static synchronized void load() {
        // The map is cleared first, so a reload drops players removed from the file. If parsing
        // fails, the map stays empty.
        PLAYERS.clear();
        Path path = file();
        if (Files.isRegularFile(path)) {
            try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                Holder h = GSON.fromJson(r, Holder.class);
                if (h != null && h.players != null) PLAYERS.putAll(h.players);
            } catch (Exception e) {
                EvbenoCore.LOGGER.error("[EvbenoCore] Lecture de titles.json impossible : {}", e.toString());
                loaded = false;
                return;
            }
        }
        // Set when the file is missing or was read, not after a read failure, so a later mutation
        // writes the in-memory state over the file only when that state came from it.
        loaded = true;
        EvbenoCore.LOGGER.info("[EvbenoCore] Titres : {} garde-robe(s) chargee(s).", PLAYERS.size());
    }

    public static synchronized void save() {
        // Before load, saves are dropped, so an empty map never replaces stored wardrobes.
        if (!loaded) return;
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            Holder h = new Holder();
            h.players.putAll(PLAYERS);
            try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(h, w);
            }
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Ecriture de titles.json impossible : {}", e.toString());
        }
    }

    private static Wardrobe get(UUID uuid) {
        // This creates the entry on demand and is used only by mutators. Readers use PLAYERS.get,
        // so a lookup adds nothing.
        return PLAYERS.computeIfAbsent(uuid.toString(), k -> new Wardrobe());
    }

    // ----- Lecture -----

    public static synchronized List<String> owned(UUID uuid) {
        Wardrobe w = PLAYERS.get(uuid.toString());
        // The result is an immutable snapshot, so callers cannot change the stored list.
        return w == null ? List.of() : List.copyOf(w.owned);
    }

    public static synchronized boolean owns(UUID uuid, String titleId) {
        Wardrobe w = PLAYERS.get(uuid.toString());
        // The match is exact and case-sensitive, unlike revoke.
        return w != null && w.owned.contains(titleId);
    }

    /** Titre porte (id sans couleur, vide = aucun). */
    public static synchronized String worn(UUID uuid) {
        Wardrobe w = PLAYERS.get(uuid.toString());
        return w == null ? "" : w.worn;
    }

    // ----- Mutations (sauvegarde immediate) -----

    /**
     * Ajoute un titre s'il n'est pas possede et met a jour le pseudo connu.
     * Retourne false si le titre etait deja possede.
     */
    public static synchronized boolean own(UUID uuid, String name, String titleId) {
        Wardrobe w = get(uuid);
        if (name != null && !name.isEmpty()) w.name = name;
        // The save still happens here so that an updated name is persisted.
        if (w.owned.contains(titleId)) {
            save();
            return false;
        }
        w.owned.add(titleId);
        save();
        return true;
    }

    /** Fixe le titre porte (vide ou null pour retirer). */
    public static synchronized void setWorn(UUID uuid, String titleId) {
        Wardrobe w = get(uuid);
        // Ownership is not checked. Any id, including one not owned, can be worn.
        w.worn = titleId == null ? "" : titleId;
        save();
    }

    /** Resultat d'un retrait administratif. */
    public enum Revoked { NOT_OWNED, REMOVED, REMOVED_WORN }

    /** Retire un titre de la garde-robe, et du titre porte s'il l'etait. */
    public static synchronized Revoked revoke(UUID uuid, String titleId) {
        Wardrobe w = PLAYERS.get(uuid.toString());
        if (w == null) return Revoked.NOT_OWNED;
        // Every case-insensitive match is removed.
        boolean removed = w.owned.removeIf(id -> id.equalsIgnoreCase(titleId));
        if (!removed) return Revoked.NOT_OWNED;
        // The worn title is compared ignoring case, consistent with the removal above.
        boolean wasWorn = titleId.equalsIgnoreCase(w.worn);
        if (wasWorn) w.worn = "";
        save();
        return wasWorn ? Revoked.REMOVED_WORN : Revoked.REMOVED;
    }
}
