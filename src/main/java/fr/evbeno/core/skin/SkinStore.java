package fr.evbeno.core.skin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.core.EvbenoCore;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Persistance des skins joueur : un fichier JSON par joueur.
 */
public final class SkinStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Map<UUID, PlayerSkins> PLAYERS = new ConcurrentHashMap<>();
    /** Une fiche a changé sans être écrite : le prochain autosave sur disque la flushera. */
    private static volatile boolean dirty = false;

    private SkinStore() {}

    /** Ancien contenu de skins.json (format unique), gardé uniquement pour la migration. */
    private static final class Holder { Map<String, PlayerSkins> players = new HashMap<>(); }

    private static Path dir() {
        return FMLPaths.GAMEDIR.get().resolve("recraftcore-data").resolve("skins");
    }

    private static Path file(UUID id) {
        return dir().resolve(id + ".json");
    }

    private static Path legacyFile() {
        return FMLPaths.GAMEDIR.get().resolve("recraftcore-data").resolve("skins.json");
    }

    public static synchronized void load() {
        // Clears the cache without writing it, so changes not yet saved are discarded.
        PLAYERS.clear();
        dirty = false;
        try {
            Files.createDirectories(dir());
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Dossier des skins impossible a creer : {}", e.toString());
            return;
        }
        migrateLegacy();
    }

    /** Migration unique de l'ancien skins.json monolithique vers un fichier par joueur. */
    private static void migrateLegacy() {
        Path old = legacyFile();
        if (!Files.isRegularFile(old)) return;
        int moved = 0;
        boolean failed = false;
        try (Reader r = Files.newBufferedReader(old, StandardCharsets.UTF_8)) {
            Holder h = GSON.fromJson(r, Holder.class);
            if (h != null && h.players != null) {
                for (Map.Entry<String, PlayerSkins> e : h.players.entrySet()) {
                    UUID id;
                    // Keys that are not UUIDs are dropped from the migration.
                    try { id = UUID.fromString(e.getKey()); }
                    catch (IllegalArgumentException bad) { continue; }
                    // Ne jamais écraser un fichier joueur déjà écrit (donnée plus récente).
                    if (Files.exists(file(id))) continue;
                    // A null entry still produces a file, so that player is later seeded from
                    // scratch rather than lost.
                    PlayerSkins p = e.getValue() != null ? e.getValue() : new PlayerSkins();
                    if (write(id, p)) moved++;
                    else failed = true;
                }
            }
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Migration de skins.json impossible : {}", e.toString());
            // The legacy file keeps its name, so the next load retries the migration. Existing
            // per-player files are skipped then.
            return;
        }
        if (failed) {
            // The legacy file keeps its name, so the next load retries the entries not yet written.
            EvbenoCore.LOGGER.warn("[EvbenoCore] Migration de skins.json incomplete, ancien fichier conserve.");
            return;
        }
        try {
            // Renamed even when some entries were skipped. moved counts only
            // successful writes.
            Files.move(old, old.resolveSibling("skins.json.migre"));
        } catch (Exception e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Ancien skins.json non renomme : {}", e.toString());
        }
        EvbenoCore.LOGGER.info("[EvbenoCore] Skins : {} joueur(s) migre(s) vers un fichier par joueur.", moved);
    }

    /** Rareté des skins donnés au premier palier de cadeaux. */
    private static final SkinRarity STARTER_RARITY = SkinRarity.COMMON;
    /** Dernier palier de cadeaux appliqué aux fiches. */
    private static final int SEED_VERSION = 2;
    private static final java.util.List<String> SEED_2_SKINS = java.util.List.of(
            "toolbelt", "music_box", "chain_shackles", "bubble_wand", "pocket_watch");
    private static final java.util.List<String> SEED_2_AURAS = java.util.List.of("frost_energy");
    private static final java.util.List<String> SEED_2_EMOTES = java.util.List.of(
            "wave", "sit", "thumbs_up", "nod_yes", "shake_no");

    /** Récupère (ou crée vide) la fiche d'un joueur, et garantit les champs non nuls + cadeaux des paliers. */
    public static PlayerSkins get(UUID id) {
        // computeIfAbsent : lecture disque faite UNE SEULE fois même si plusieurs
        // threads le demandent en même temps hors verrou. ensureSeeded ensuite, hors map, sur la fiche.
        PlayerSkins p = PLAYERS.computeIfAbsent(id, SkinStore::read);
        // Runs on every call, not only on first load, so tier gifts also reach records already
        // cached. It runs outside computeIfAbsent because seeding can trigger save(), which walks
        // PLAYERS.
        ensureSeeded(p);
        return p;
    }

    /** Lit la fiche depuis disque — SANS mutation de la map (appelé via computeIfAbsent). */
    private static PlayerSkins read(UUID id) {
        Path path = file(id);
        if (Files.isRegularFile(path)) {
            try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                PlayerSkins p = GSON.fromJson(r, PlayerSkins.class);
                if (p != null) return p;
            } catch (Exception e) {
                // Fichier illisible : NE PAS le réinitialiser (on l'écraserait au prochain save) — fiche
                // jetable en mémoire, marquée readFailed pour que rien ne soit jamais écrit par-dessus.
                EvbenoCore.LOGGER.error("[EvbenoCore] Skins de {} illisibles, fiche NON ecrasee : {}", id, e.toString());
                PlayerSkins broken = new PlayerSkins();
                broken.readFailed = true;
                return broken;
            }
        }
        // Reached when no file exists or when Gson returns null, as it does for an empty file. The
        // fresh record must be marked dirty or the next autosave would skip it.
        dirty = true; // nouvelle fiche à persister
        return new PlayerSkins();
    }

    private static boolean write(UUID id, PlayerSkins p) {
        // save and flush both go through here, so an unreadable file is never replaced by an empty
        // in-memory record.
        if (p.readFailed) return false; // ne jamais écraser un fichier qu'on n'a pas su lire
        try {
            Files.createDirectories(dir());
            try (Writer w = Files.newBufferedWriter(file(id), StandardCharsets.UTF_8)) {
                GSON.toJson(p, w);
            }
            return true;
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Ecriture des skins de {} impossible : {}", id, e.toString());
            return false;
        }
    }

    /** Sauvegarde complète de toutes les fiches chargées. */
    public static synchronized void save() {
        for (Map.Entry<UUID, PlayerSkins> e : PLAYERS.entrySet()) write(e.getKey(), e.getValue());
        dirty = false;
    }

    /** Autosave : ne touche le disque que si une fiche a réellement changé (disque idle sinon). */
    public static void saveIfDirty() {
        if (dirty) save();
    }

    /** Marque les skins comme modifiés. */
    public static void markDirty() {
        dirty = true;
    }

    /** Libère la fiche d'un joueur déconnecté après écriture synchrone. */
    public static void flush(UUID id) {
        PlayerSkins p = PLAYERS.remove(id);
        if (p != null) write(id, p);
    }

    /** LIBÈRE la fiche sans l'écrire. */
    public static void evict(UUID id) {
        // Changes made since the last save are dropped, and the dirty flag does not bring them
        // back.
        PLAYERS.remove(id);
    }

    private static void ensureSeeded(PlayerSkins p) {
        if (p.owned == null) p.owned = new HashSet<>();
        if (p.equipped == null) p.equipped = new LinkedHashMap<>();
        if (p.ownedEmotes == null) p.ownedEmotes = new HashSet<>();
        if (p.ownedAuras == null) p.ownedAuras = new HashSet<>();
        // Les joueurs d'une version antérieure (seeded, sans seedVersion) sont au niveau 1.
        int done = p.seeded ? Math.max(p.seedVersion, 1) : p.seedVersion;
        if (done >= SEED_VERSION) return;
        // Paliers manquants appliqués dans l'ordre.
        if (done < 1) {
            p.owned.addAll(SkinRegistry.idsByRarity(STARTER_RARITY));
        }
        if (done < 2) {
            p.owned.addAll(SEED_2_SKINS);
            p.ownedAuras.addAll(SEED_2_AURAS);
            p.ownedEmotes.addAll(SEED_2_EMOTES);
        }
        // Un item équipé mais non possédé est déséquipé.
        p.equipped.values().removeIf(skinId -> !p.owned.contains(skinId) && !p.ownedAuras.contains(skinId));
        p.seeded = true;           // compat sauvegarde
        p.seedVersion = SEED_VERSION;
        // saveIfDirty then writes every loaded record, not only this one, while holding the class
        // lock.
        markDirty();     // ces cadeaux sont écrits tout de suite pour ne pas
        saveIfDirty();   // être perdus en cas de crash entre deux autosaves
    }
}
