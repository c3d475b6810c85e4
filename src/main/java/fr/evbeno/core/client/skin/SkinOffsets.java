package fr.evbeno.core.client.skin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.skin.SkinEntry;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Surcouche de calage des cosmetiques permettant un affinage en jeu.
 *
 * La valeur d'un decalage ({@code x,y,z}) et l'echelle viennent du manifeste.
 * On applique un override local manuel par cosmetique et par ancre, sans modifier le manifeste.
 *
 * Les corrections sont sauvegardees en JSON local sous {@code recraftcore-data/skin-offsets.json}
 * dans le dossier du jeu.
 */
public final class SkinOffsets {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** id du cosmetique -> ancre -> {x, y, z} en blocs. */
    private static final Map<String, Map<String, double[]>> OFFSETS = new LinkedHashMap<>();

    /** id du cosmetique -> echelle manuelle. */
    private static final Map<String, Double> SCALES = new LinkedHashMap<>();

    private static volatile boolean loaded;

    private SkinOffsets() {}

    private static Path file() {
        // The folder is created by save when absent; load treats a missing file as no overrides.
        return FMLPaths.GAMEDIR.get().resolve("recraftcore-data").resolve("skin-offsets.json");
    }

    /** Charge les calages manuels depuis le disque. Idempotent. */
    public static synchronized void load() {
        if (loaded) return;
        // The flag is set before reading, so a missing or unreadable file is never retried. After
        // a failure the maps keep whatever was read before it.
        loaded = true;
        Path path = file();
        if (!Files.isRegularFile(path)) return;

        try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // A root that is not a JSON object throws and ends in the warning below.
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            JsonObject entries = root.getAsJsonObject("entries");
            if (entries == null) return;
            for (String id : entries.keySet()) {
                JsonObject e = entries.getAsJsonObject(id);
                // A scale is kept even when the entry has no usable anchors.
                if (e.has("scale")) SCALES.put(id, e.get("scale").getAsDouble());
                JsonObject anchors = e.getAsJsonObject("anchors");
                if (anchors == null) continue;
                Map<String, double[]> byAnchor = new LinkedHashMap<>();
                for (String anchor : anchors.keySet()) {
                    JsonArray arr = anchors.getAsJsonArray(anchor);
                    // Arrays shorter than three values are dropped; extra values are ignored.
                    if (arr.size() >= 3)
                        byAnchor.put(anchor, new double[] {
                                arr.get(0).getAsDouble(), arr.get(1).getAsDouble(), arr.get(2).getAsDouble()
                        });
                }
                if (!byAnchor.isEmpty()) OFFSETS.put(id, byAnchor);
            }
            EvbenoCore.LOGGER.info("[EvbenoCore] Calages manuels charges : {} cosmetique(s).", OFFSETS.size());
        } catch (Exception e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Calages manuels illisibles : {}", e.toString());
        }
    }

    /** Sauvegarde les calages manuels dans {@code recraftcore-data/} du dossier du jeu. */
    @Nullable
    public static synchronized Path save() {
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            root.addProperty("_note",
                    "Calage manuel des cosmetiques. Un decalage par ancre, en blocs, applique avant l'echelle. "
                            + "Ces valeurs remplacent celles du manifeste.");
            JsonObject entries = new JsonObject();
            for (var e : OFFSETS.entrySet()) {
                JsonObject entry = new JsonObject();
                Double scale = SCALES.get(e.getKey());
                if (scale != null) entry.addProperty("scale", round(scale));
                JsonObject anchors = new JsonObject();
                for (var a : e.getValue().entrySet()) {
                    JsonArray arr = new JsonArray();
                    for (double v : a.getValue()) arr.add(round(v));
                    anchors.add(a.getKey(), arr);
                }
                entry.add("anchors", anchors);
                entries.add(e.getKey(), entry);
            }
            for (var s : SCALES.entrySet()) {
                if (OFFSETS.containsKey(s.getKey())) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("scale", round(s.getValue()));
                entry.add("anchors", new JsonObject());
                entries.add(s.getKey(), entry);
            }
            root.add("entries", entries);

            try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            // Returns the written path, or null once the error has been logged.
            return path;
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Ecriture des calages impossible : {}", e.toString());
            return null;
        }
    }

    /**
     * Keeps five decimals, e.g. 0.1234567 is written as 0.12346.
     */
    private static double round(double v) { return Math.round(v * 100000d) / 100000d; }

    /** Offset effectif d'une ancre : manuel s'il existe, sinon celui du manifeste. */
    public static double[] offset(SkinEntry entry, String anchor) {
        load();
        Map<String, double[]> byAnchor = OFFSETS.get(entry.id());
        double[] manual = byAnchor == null ? null : byAnchor.get(anchor);
        // A manual value is the stored array itself, so changing the returned array changes the
        // override.
        return manual != null ? manual : entry.offsetFor(anchor);
    }

    /** Echelle effective : manuelle si elle existe, sinon celle du manifeste. */
    public static double scale(SkinEntry entry) {
        load();
        Double manual = SCALES.get(entry.id());
        return manual != null ? manual : entry.scale();
    }

    /** Le calage de cette ancre est-il un override manuel local ? */
    public static boolean isManual(SkinEntry entry, String anchor) {
        load();
        Map<String, double[]> byAnchor = OFFSETS.get(entry.id());
        return byAnchor != null && byAnchor.containsKey(anchor);
    }

    /** Ajoute un delta a l'offset et le fige en override local. */
    public static void nudge(SkinEntry entry, String anchor, double dx, double dy, double dz) {
        // Even a zero delta copies the manifest value into a local override.
        double[] cur = offset(entry, anchor);
        set(entry, anchor, cur[0] + dx, cur[1] + dy, cur[2] + dz);
    }

    /** Fixe l'offset en override local. */
    public static void set(SkinEntry entry, String anchor, double x, double y, double z) {
        // Loading first means a later load cannot replace this edit with the disk value.
        load();
        // Edits stay in memory until save is called.
        OFFSETS.computeIfAbsent(entry.id(), k -> new LinkedHashMap<>())
               .put(anchor, new double[] { x, y, z });
    }

    /** Multiplie l'echelle du cosmetique par un facteur. */
    public static void scaleBy(SkinEntry entry, double factor) {
        load();
        // Clamped to 0.05..4.0 starting from the effective scale: 3.0 times 2 gives 4.0, 0.1 times
        // 0.25 gives 0.05.
        double next = Math.max(0.05, Math.min(4.0, scale(entry) * factor));
        SCALES.put(entry.id(), next);
    }

    /** Efface le calage manuel d'une ancre : revient au manifeste. */
    public static void reset(SkinEntry entry, String anchor) {
        load();
        Map<String, double[]> byAnchor = OFFSETS.get(entry.id());
        if (byAnchor != null) {
            byAnchor.remove(anchor);
            // Dropping the empty map keeps isManual and count accurate.
            if (byAnchor.isEmpty()) OFFSETS.remove(entry.id());
        }
    }

    /** Efface tous les calages manuels et l'echelle manuelle du cosmetique. */
    public static void resetAll(SkinEntry entry) {
        load();
        OFFSETS.remove(entry.id());
        SCALES.remove(entry.id());
    }

    /** Nombre de cosmetiques avec au moins un override manuel. */
    public static int count() {
        load();
        return OFFSETS.size();
    }
}
