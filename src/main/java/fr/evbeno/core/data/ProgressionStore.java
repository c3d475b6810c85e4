package fr.evbeno.core.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.core.EvbenoCore;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Stockage JSON de la progression.
 * Fichier unique : {GameDir}/recraftcore-data/progression.json
 * {
 *   "players": { "<uuid>": { ...champs de PlayerProgress... } }
 * }
 */
public final class ProgressionStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Concurrent map because get() runs outside the synchronized methods and may race with load or
     * save.
     */
    private static final Map<UUID, PlayerProgress> PLAYERS = new ConcurrentHashMap<>();
    private static volatile boolean dirty = false;
    private static volatile boolean loaded = false;

    private ProgressionStore() {}

    private static final class Holder {
        Map<String, PlayerProgress> players = new HashMap<>();
    }

    public static Path dir() {
        return FMLPaths.GAMEDIR.get().resolve("recraftcore-data");
    }

    private static Path file() {
        return dir().resolve("progression.json");
    }

    public static synchronized void load() {
        // Cleared first so a reload drops players that are no longer in the file.
        PLAYERS.clear();
        Path path = file();
        if (Files.isRegularFile(path)) {
            try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                Holder h = GSON.fromJson(r, Holder.class);
                if (h != null && h.players != null) {
                    for (Map.Entry<String, PlayerProgress> e : h.players.entrySet()) {
                        try {
                            // A null record in the JSON still keeps the player, with a blank
                            // record.
                            PlayerProgress p = e.getValue() != null ? e.getValue() : new PlayerProgress();
                            // Keys that are not UUIDs throw here and are skipped one by one.
                            PLAYERS.put(UUID.fromString(e.getKey()), p);
                        } catch (IllegalArgumentException ignored) {}
                    }
                }
            } catch (Exception e) {
                EvbenoCore.LOGGER.error("[EvbenoCore] Lecture de progression.json impossible : {}", e.toString());
                loaded = false;
                return;
            }
        }
        // Not reached after a read error, so save never writes the in-memory map over the
        // unreadable file.
        loaded = true;
        dirty = false;
        EvbenoCore.LOGGER.info("[EvbenoCore] Progression chargee ({} joueur(s)).", PLAYERS.size());
    }

    public static synchronized void save() {
        if (!loaded) return; // ne jamais ecraser un fichier non charge
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            Holder h = new Holder();
            dirty = false;
            for (Map.Entry<UUID, PlayerProgress> e : PLAYERS.entrySet()) {
                h.players.put(e.getKey().toString(), e.getValue());
            }
            // dirty is cleared before the snapshot, so changes made during the write set it again.
            // Any failure sets it back to true, so saveIfDirty tries again later.
            try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(h, w);
            }
        } catch (Exception e) {
            dirty = true;
            EvbenoCore.LOGGER.error("[EvbenoCore] Ecriture de progression.json impossible : {}", e.toString());
        }
    }

    public static void saveIfDirty() {
        if (dirty) save();
    }

    public static void markDirty() {
        dirty = true;
    }

    /** Fiche existante ou creee a la volee (sera persistee au prochain save). */
    public static PlayerProgress get(UUID id) {
        // A first lookup marks the store dirty, so a newly created record is written by the next
        // saveIfDirty.
        return PLAYERS.computeIfAbsent(id, k -> {
            dirty = true;
            return new PlayerProgress();
        });
    }
}
