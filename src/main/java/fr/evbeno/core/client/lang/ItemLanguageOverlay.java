package fr.evbeno.core.client.lang;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.evbeno.core.EvbenoCore;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Noms francais des objets et interfaces, servis quand le reglage « objets en francais » est
 * actif. Deux sources : la surcouche embarquee dans Evbeno, puis les fr_fr des autres packs
 * (fournis par ModFrenchLoader). */
public final class ItemLanguageOverlay {
    private ItemLanguageOverlay() {}

    private static final String RESOURCE = "/assets/recraftcore/lang_overlay/fr_fr.json";
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();

    /** Surcouche francaise embarquee. */
    private static Map<String, String> entries = Map.of();

    /** Entrees francaises reprises des lang/fr_fr.json des autres packs. Remplacees d'un bloc via
     * setModFrench. */
    private static volatile Map<String, String> modFrench = Map.of();

    /** Vrai si les noms francais doivent etre servis. */
    private static volatile boolean enabled = false;

    private static volatile boolean loaded = false;

    public static synchronized void load() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable resource is not retried and entries stays
        // empty.
        loaded = true;
        try (InputStream in = ItemLanguageOverlay.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Langue : aucune surcouche francaise dans {}.", RESOURCE);
                return;
            }
            Map<String, String> read = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), MAP_TYPE);
            // Raw entry count before filtering. 120 read and 117 kept logs "3 vide(s)".
            int vides = read == null ? 0 : read.size();
            entries = sansVides(read);
            vides -= entries.size();
            EvbenoCore.LOGGER.info("[EvbenoCore] Langue : {} entree(s) francaises chargees{}.",
                    entries.size(), vides > 0 ? " (" + vides + " vide(s) ignoree(s))" : "");
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Langue : surcouche illisible, on reste en anglais : {}", e.toString());
        }
    }

    /** Faut-il servir les noms en francais ? */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Active ou coupe le service des noms francais. N'agit pas sur les ressources deja chargees. */
    public static void setEnabled(boolean value) {
        // Only flips the flag. Names already resolved change only after a resource reload.
        enabled = value;
    }

    /** Remplace les entrees reprises des autres packs (les valeurs vides sont ecartees). */
    public static void setModFrench(Map<String, String> lu) {
        // The whole map is swapped in one volatile write, so readers see either the old set or the
        // new one, never a mix.
        modFrench = sansVides(lu);
    }

    /** Copie immuable sans cles nulles ni valeurs nulles ou blanches. */
    private static Map<String, String> sansVides(Map<String, String> lu) {
        if (lu == null || lu.isEmpty()) return Map.of();
        Map<String, String> out = new HashMap<>(lu.size());
        for (Map.Entry<String, String> e : lu.entrySet()) {
            // Nulls must go before Map.copyOf, which rejects null keys and values.
            if (e.getKey() == null || e.getValue() == null || e.getValue().isBlank()) continue;
            out.put(e.getKey(), e.getValue());
        }
        return Map.copyOf(out);
    }

    /** Texte francais de cette cle si on en connait un et que le reglage est actif, sinon null.
     * Cherche d'abord la surcouche embarquee, puis les entrees des autres packs. */
    public static String lookup(String key) {
        // Null means no French text for this key.
        if (!enabled) return null;
        // On the same key, the embedded overlay wins over other packs.
        String s = entries.get(key);
        if (s != null && !s.isBlank()) return s;
        s = modFrench.get(key);
        return (s != null && !s.isBlank()) ? s : null;
    }

    /** Nombre total d'entrees francaises (embarquees et reprises). */
    public static int size() {
        // A key present in both maps is counted twice.
        return entries.size() + modFrench.size();
    }

    /** Met la surcouche devant la table de langue du jeu : ses textes francais passent avant. A
     * refaire a chaque rechargement, qui remet une table neuve. */
    public static void serve() {
        Language base = Language.getInstance();
        if (base instanceof Served served) base = served.base;
        Language.inject(new Served(base));
    }

    /** La table du jeu, consultee apres la surcouche. */
    private static final class Served extends Language {
        private final Language base;

        Served(Language base) {
            this.base = base;
        }

        @Override
        public String getOrDefault(String key, String fallback) {
            String fr = lookup(key);
            return fr != null ? FormatPlaceholders.fix(fr) : base.getOrDefault(key, fallback);
        }

        @Override
        public boolean has(String key) {
            return lookup(key) != null || base.has(key);
        }

        @Override
        public boolean isDefaultRightToLeft() {
            return base.isDefaultRightToLeft();
        }

        @Override
        public FormattedCharSequence getVisualOrder(FormattedText text) {
            return base.getVisualOrder(text);
        }
    }
}
