/*
 * Keeps named counters in memory and persists them as a JSON object in stats.json under the game
 * directory. inc bumps a counter, creating it at zero on first use, and snapshot copies the
 * current values into a key-sorted map, which is what save writes. load replaces every counter
 * with the file's contents and sets the loaded flag. save does nothing until load has run, so an
 * early save cannot overwrite the file with an empty map. reset clears the counters and then
 * saves.
 */
package fr.evbeno.core.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.evbeno.core.EvbenoCore;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Compteurs d'usage persistants, enregistres dans <code>stats.json</code>.
 * Les zones y comptent leurs declenchements sous <code>zone.&lt;id&gt;</code>.
 */
public final class UsageStats {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, Long>>() {
    }.getType();

    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();
    /**
     * Set only by load and checked by save; volatile so that every thread sees it once it is set.
     */
    private static volatile boolean loaded;

    private UsageStats() {
    }

    /** Ajoute un coup au compteur donne. */
    public static void inc(String key) {
        if (key == null || key.isEmpty()) {
            return;
        }
        // computeIfAbsent on the concurrent map creates a single AtomicLong per key even when
        // calls race, so no increment is lost.
        COUNTERS.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
    }

    /** Copie triee des compteurs. */
    public static Map<String, Long> snapshot() {
        TreeMap<String, Long> out = new TreeMap<>();
        for (Map.Entry<String, AtomicLong> e : COUNTERS.entrySet()) {
            out.put(e.getKey(), e.getValue().get());
        }
        return out;
    }

    /** Remet tout a zero et enregistre. */
    public static void reset() {
        COUNTERS.clear();
        save();
    }

    private static Path file() {
        return FMLPaths.GAMEDIR.get().resolve("recraftcore-data").resolve("stats.json");
    }

    public static synchronized void load() {
        COUNTERS.clear();
        Path p = file();
        if (Files.isRegularFile(p)) {
            try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                Map<String, Long> saved = GSON.fromJson(r, MAP_TYPE);
                if (saved != null) {
                    // A null count in the file is read as 0, and a file holding only JSON null
                    // leaves the counters empty.
                    saved.forEach((k, v) -> COUNTERS.put(k, new AtomicLong(v == null ? 0L : v.longValue())));
                }
            } catch (Exception e) {
                // loaded is still set below, so later saves write the current counters over this
                // file.
                EvbenoCore.LOGGER.warn("[EvbenoCore] stats.json illisible : {}", e.toString());
            }
        }
        loaded = true;
    }

    public static synchronized void save() {
        if (!loaded) {
            return;
        }
        Path p = file();
        try {
            // Creates the recraftcore-data folder on the first save.
            Files.createDirectories(p.getParent());
            try (Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
                GSON.toJson(snapshot(), w);
            }
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Ecriture de stats.json impossible : {}", e.toString());
        }
    }
}
