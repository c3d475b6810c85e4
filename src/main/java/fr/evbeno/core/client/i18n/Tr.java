package fr.evbeno.core.client.i18n;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.lang.ClientLangPrefs;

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
 * Traduction de secours vers l'anglais pour les textes ecrits en dur en francais. Lit
 * /assets/recraftcore/i18n/en.json (ressource embarquee) :
 * <pre>
 * { "exact":   { "Quitter le jeu": "Quit Game", ... },
 *   "phrases": [ ["Demander de l'aide", "Request help"], ... ] }
 * </pre>
 * <ul>
 *   <li>{@code exact} : correspondance EXACTE de la chaîne (prioritaire).</li>
 *   <li>{@code phrases} : remplacements par sous-chaîne, appliqués dans l'ordre
 *       quand aucune correspondance exacte.</li>
 * </ul>
 * Le dictionnaire est lu une seule fois : les tables sont construites dans des variables
 * locales sous le verrou de la classe, puis remplacees en bloc avant que le drapeau volatile
 * ne passe a vrai, si bien qu'un autre thread voit soit les tables vides, soit les tables finies.
 *
 * La langue suit le choix en jeu (ClientLangPrefs.modLanguage) : "fr" laisse tel quel, "en"
 * traduit, "auto" suit la langue de Minecraft.
 */
public final class Tr {
    private Tr() {}

    private static volatile boolean loaded = false;
    private static Map<String, String> exact = new LinkedHashMap<>();
    private static List<String[]> phrases = new ArrayList<>();

    /** Traduit {@code s} si l'anglais est demande, sinon renvoie tel quel. */
    public static String t(String s) {
        // Null and empty strings come back unchanged. The language check runs before loading, so
        // the dictionary is never read while French is active.
        if (s == null || s.isEmpty() || !isEnglish()) return s;
        ensureLoaded();
        String hit = exact.get(s);
        // An exact match wins outright. Fragment replacement only runs when the whole string is
        // not listed.
        if (hit != null) return hit;
        if (phrases.isEmpty()) return s;
        String out = s;
        // Fragments apply in file order, each on the previous output. With ["Quete","Quest"]
        // listed before ["Quete du jour","Daily quest"], the second never matches, so list longer
        // fragments first.
        for (String[] p : phrases) out = out.replace(p[0], p[1]);
        return out;
    }

    /**
     * Decide a chaque appel (plutot qu'au chargement) pour suivre un changement de langue en cours
     * de session. Toute erreur renvoie false (francais).
     */
    public static boolean isEnglish() {
        try {
            String mode = ClientLangPrefs.modLanguage();
            if (ClientLangPrefs.FR.equals(mode)) return false;
            if (ClientLangPrefs.EN.equals(mode)) return true;
            // "auto" : suivre la langue choisie dans Minecraft.
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.getLanguageManager() == null) return false;
            String sel = mc.getLanguageManager().getSelected();
            // Only the prefix is compared, so "en_us" and "en_gb" both give English.
            return sel != null && sel.toLowerCase(Locale.ROOT).startsWith("en");
        } catch (Exception e) {
            return false;
        }
    }

    /** Charge le dictionnaire une seule fois (idempotent). */
    private static void ensureLoaded() {
        // Double-checked: loaded is volatile and written after exact and phrases, so a thread that
        // sees true also sees the filled maps.
        if (loaded) return;
        synchronized (Tr.class) {
            if (loaded) return;
            Map<String, String> ex = new LinkedHashMap<>();
            List<String[]> ph = new ArrayList<>();
            try (InputStream in = Tr.class.getResourceAsStream("/assets/recraftcore/i18n/en.json")) {
                if (in != null) {
                    JsonObject root = JsonParser.parseReader(
                            new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (root.has("exact") && root.get("exact").isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e
                                : root.getAsJsonObject("exact").entrySet()) {
                            // A value that is not a JSON primitive makes getAsString() throw,
                            // which ends the whole load in the catch below.
                            ex.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                    if (root.has("phrases") && root.get("phrases").isJsonArray()) {
                        for (JsonElement el : root.getAsJsonArray("phrases")) {
                            if (!el.isJsonArray()) continue;
                            JsonArray pair = el.getAsJsonArray();
                            // Pairs with fewer than two elements are skipped, and elements past
                            // the second are ignored.
                            if (pair.size() >= 2) {
                                ph.add(new String[]{pair.get(0).getAsString(), pair.get(1).getAsString()});
                            }
                        }
                    }
                }
            } catch (Exception e) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Dictionnaire de traduction illisible : {}", e.toString());
            }
            // Set even after a failure: entries read before the error are kept, and the file is
            // never read again this session.
            exact = ex;
            phrases = ph;
            loaded = true;
        }
    }
}
