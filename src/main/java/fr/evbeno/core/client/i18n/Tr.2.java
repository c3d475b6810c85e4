/*
 * Translates the client menu's French strings to English at run time when the game language starts
 * with "en", using a table read once from a bundled JSON resource. t() checks the language first,
 * then triggers the one-time load, then tries an exact lookup before applying every substring
 * replacement in order. The tables are built in local variables under the class lock and swapped
 * in whole before the volatile flag is set, so other threads see either the empty defaults or the
 * finished tables.
 */
package fr.evbeno.core.client.i18n;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.EvbenoCore;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Traduction des textes français du menu client vers l'anglais.
 *
 * <p>{@code t(fr)} renvoie la version anglaise de la chaîne si le jeu est en
 * anglais. La table est lue depuis la ressource
 * {@code assets/recraftcore/i18n/en.json}.</p>
 *
 * <p>Format de {@code en.json} :</p>
 * <pre>
 * { "exact":   { "Quitter le jeu": "Quit Game", ... },
 *   "phrases": [ ["Demander de l'aide", "Request help"], ... ] }
 * </pre>
 * <ul>
 *   <li>{@code exact} : correspondance EXACTE de la chaîne (prioritaire).</li>
 *   <li>{@code phrases} : remplacements par sous-chaîne, appliqués dans l'ordre
 *       quand aucune correspondance exacte.</li>
 * </ul>
 */
public final class Tr {

    private static final Gson GSON = new Gson();
    /**
     * Volatile so a thread that sees true here also sees the maps assigned just before it in
     * ensureLoaded().
     */
    private static volatile boolean loaded = false;
    private static Map<String, String> exact = new LinkedHashMap<>();
    private static List<String[]> phrases = new ArrayList<>();

    private Tr() {}

    /** Traduit {@code s} si le jeu est en anglais, sinon le rend inchangé. */
    public static String t(String s) {
        // Null and empty input are returned unchanged, and a non-English game returns before the
        // dictionary is ever loaded.
        if (s == null || s.isEmpty() || !isEnglish()) return s;
        ensureLoaded();
        String hit = exact.get(s);
        if (hit != null) return hit;
        // With no phrase pairs, a string that has no exact entry is returned as is.
        if (phrases.isEmpty()) return s;
        String out = s;
        // Pairs run in list order, each on the previous result, so a later pair can match text
        // produced by an earlier one.
        for (String[] p : phrases) {
            out = out.replace(p[0], p[1]);
        }
        return out;
    }

    /** Vrai si la langue du jeu est l'anglais (en_*). */
    public static boolean isEnglish() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.getLanguageManager() == null) return false;
            String sel = mc.getLanguageManager().getSelected();
            // For example "en_us" gives true and "fr_fr" false; any exception while reading the
            // language also gives false.
            return sel != null && sel.toLowerCase(Locale.ROOT).startsWith("en");
        } catch (Exception ignored) {
            return false;
        }
    }

    private static void ensureLoaded() {
        if (loaded) return;
        synchronized (Tr.class) {
            // Second check inside the lock, so two threads racing past the first check load the
            // file only once.
            if (loaded) return;
            Map<String, String> ex = new LinkedHashMap<>();
            List<String[]> ph = new ArrayList<>();
            try (InputStream in = Tr.class.getResourceAsStream("/assets/recraftcore/i18n/en.json")) {
                if (in != null) {
                    JsonObject root = JsonParser.parseReader(
                            new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (root.has("exact") && root.get("exact").isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("exact").entrySet()) {
                            // A value that is not a JSON primitive makes getAsString() throw,
                            // which ends the whole load in the catch below.
                            ex.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                    if (root.has("phrases") && root.get("phrases").isJsonArray()) {
                        for (JsonElement el : root.getAsJsonArray("phrases")) {
                            if (!el.isJsonArray()) continue;
                            JsonArray pair = el.getAsJsonArray();
                            // Entries that are not arrays or have fewer than two elements are
                            // skipped; elements past the second are ignored.
                            if (pair.size() >= 2) {
                                ph.add(new String[]{pair.get(0).getAsString(), pair.get(1).getAsString()});
                            }
                        }
                    }
                }
            } catch (Exception e) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Dictionnaire de traduction illisible : {}", e.toString());
            }
            // Runs even after a missing resource or a read error, so pairs read before a failure
            // are kept and loading is never retried.
            exact = ex;
            phrases = ph;
            loaded = true;
        }
    }
}
