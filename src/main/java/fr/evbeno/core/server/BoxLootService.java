/*
 * Reads per-tier loot tables from JSON files in the config folder and turns each into entries that
 * carry a percentage chance. tiers() lists tier names from the file names. entries(tier) checks
 * the name, then returns the list stored in a static map keyed by tier, or calls read() again when
 * the file's last-modified time no longer matches the stored one. read() sums all weights in a
 * first pass, then builds the entries in a second pass and sorts them by descending chance.
 */
package fr.evbeno.core.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.EvbenoCore;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Acces a la table de loot d'une boite (config, lecture seule).
 *
 * <p>Format (config/rebox/loot/&lt;tier&gt;.json) : {@code {"entries":[{"item":"minecraft:diamond","weight":10,"min":1,"max":3}]}}</p>
 */
public final class BoxLootService {

    /** Une entree : l'item, son libelle, ses quantites, ses bonus et sa chance de sortir (en %). */
    public record Entry(String item, String label, int weight, int min, int max, List<String> bonus, double chance) {}

    /**
     * modified holds the file's last-modified time in milliseconds; entries() compares it with the
     * current value to decide whether to reread.
     */
    private record Cached(long modified, List<Entry> entries) {}

    /** Cache par tier : la table est relue automatiquement quand le fichier change. */
    private static final Map<String, Cached> CACHE = new HashMap<>();

    private BoxLootService() {}

    private static Path dir() {
        return FMLPaths.CONFIGDIR.get().resolve("rebox").resolve("loot");
    }

    /** Tiers disponibles (un fichier par tier). */
    public static List<String> tiers() {
        List<String> out = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir())) {
            files.filter(p -> p.getFileName().toString().endsWith(".json"))
                    .sorted()
                    .forEach(p -> {
                        String n = p.getFileName().toString();
                        // Strips the ".json" suffix, so "rare.json" lists as tier "rare"; the
                        // earlier sorted() orders tiers alphabetically by path.
                        out.add(n.substring(0, n.length() - ".json".length()));
                    });
        } catch (Exception ignored) {
            // dossier absent : aucun tier.
        }
        return out;
    }

    /** Entrees du tier, triees par chance decroissante, chances calculees sur le poids total. Cache + relecture auto. */
    public static List<Entry> entries(String tier) {
        // Names with path separators or ".." are refused, so the resolved file stays directly
        // inside the loot folder.
        if (tier == null || tier.isBlank() || tier.contains("/") || tier.contains("\\") || tier.contains("..")) {
            return List.of();
        }
        Path path = dir().resolve(tier + ".json");
        long modified;
        try {
            // A missing file throws here and yields an empty list without touching the cache.
            modified = Files.getLastModifiedTime(path).toMillis();
        } catch (Exception e) {
            return List.of();
        }
        Cached cached = CACHE.get(tier);
        if (cached != null && cached.modified() == modified) {
            return cached.entries();
        }
        List<Entry> entries = read(path);
        // Empty results from an unreadable file are cached too, so that file is not read again
        // until its timestamp changes.
        CACHE.put(tier, new Cached(modified, entries));
        return entries;
    }

    private static List<Entry> read(Path path) {
        List<Entry> out = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray array = root.has("entries") ? root.getAsJsonArray("entries") : new JsonArray();

            // The total includes entries later skipped for having no item, so kept chances can sum
            // below 100: weights 10 and 30 where the second lacks "item" give the first 10*100/40
            // = 25%.
            double total = 0;
            for (JsonElement element : array) {
                JsonObject o = element.getAsJsonObject();
                total += o.has("weight") ? o.get("weight").getAsDouble() : 0D;
            }
            // Returning early when the total is zero or negative keeps the chance division from
            // dividing by zero.
            if (total <= 0D) {
                return out;
            }

            for (JsonElement element : array) {
                JsonObject o = element.getAsJsonObject();
                String item = o.has("item") ? o.get("item").getAsString() : "";
                if (item.isEmpty()) {
                    continue;
                }
                int weight = o.has("weight") ? o.get("weight").getAsInt() : 0;
                int min = o.has("min") ? o.get("min").getAsInt() : 1;
                // When "max" is absent it defaults to min, so an entry with neither field gives
                // exactly 1.
                int max = o.has("max") ? o.get("max").getAsInt() : min;
                List<String> bonus = new ArrayList<>();
                if (o.has("alsoGive") && o.get("alsoGive").isJsonArray()) {
                    for (JsonElement b : o.getAsJsonArray("alsoGive")) {
                        bonus.add(b.getAsString());
                    }
                }
                String label = o.has("name") ? o.get("name").getAsString() : "";
                out.add(new Entry(item, label, weight, min, max, bonus, (weight * 100D) / total));
            }
        } catch (Exception e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Boites : table {} illisible ({}).", path.getFileName(), e.toString());
            return List.of();
        }
        // List.sort is stable, so entries with equal chances keep their file order.
        out.sort(Comparator.comparingDouble(Entry::chance).reversed());
        return out;
    }
}
