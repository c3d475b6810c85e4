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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * French text for the quest book, served at render time.
 *
 * <p>Two tables are kept: one with the marked names translated to French, one
 * with them left in English. {@link #translate(String)} picks between them
 * following {@link ItemLanguageOverlay}'s toggle.</p>
 */
public final class QuestTextFrench {

    /**
     * The leading slash makes these paths absolute from the classpath root.
     */
    private static final String QUESTS = "/assets/recraftcore/quest_fr/quests.json";
    private static final String NAMES  = "/assets/recraftcore/quest_fr/names.json";

    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();

    /** {@code ⟦nom⟧} markings, resolved against the {@link #NAMES} table. */
    private static final Pattern MARKER = Pattern.compile("⟦([^⟧]*)⟧");

    /** raw text -> French line, marked names kept as written. */
    private static Map<String, String> englishNames = Map.of();
    /** raw text -> French line, marked names translated. */
    private static Map<String, String> frenchNames = Map.of();

    /**
     * Set and read from different threads without a lock, hence volatile. The other fields are
     * guarded by load()'s lock.
     */
    private static volatile boolean enabled;
    private static boolean loaded;

    private QuestTextFrench() {}

    /**
     * Runs once. loaded is set before reading, so a missing or unreadable file is not retried and
     * leaves both tables empty.
     */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        Map<String, String> quests = read(QUESTS);
        Map<String, String> names  = read(NAMES);
        Map<String, String> english = new HashMap<>(quests.size());
        Map<String, String> french  = new HashMap<>(quests.size());
        for (Map.Entry<String, String> e : quests.entrySet()) {
            String value = e.getValue();
            // Null keys and blank values are skipped, so translate() returns those lines raw.
            if (e.getKey() == null || value == null || value.isBlank()) continue;
            english.put(e.getKey(), resolve(value, null));
            french.put(e.getKey(), resolve(value, names));
        }
        // Both tables are built in full and only then published as immutable copies.
        englishNames = Map.copyOf(english);
        frenchNames = Map.copyOf(french);
        // The second count is the size of the names table, not the number of markers replaced.
        EvbenoCore.LOGGER.info("[EvbenoCore] Quests: {} French line(s), {} translated name(s).",
                english.size(), names.size());
    }

    private static Map<String, String> read(String resource) {
        try (InputStream in = QuestTextFrench.class.getResourceAsStream(resource)) {
            if (in == null) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Quests: {} is missing.", resource);
                return Map.of();
            }
            Map<String, String> m = new Gson()
                    .fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), MAP_TYPE);
            // Gson yields null for an empty file.
            return m == null ? Map.of() : m;
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Quests: {} is unreadable: {}", resource, e.toString());
            return Map.of();
        }
    }

    /** Replaces each marker with its entry in {@code names}, or with the bare
     *  name when {@code names} is null or has no entry for it. */
    private static String resolve(String value, Map<String, String> names) {
        Matcher m = MARKER.matcher(value);
        StringBuilder out = new StringBuilder(value.length());
        while (m.find()) {
            String name = m.group(1);
            String replacement = names == null ? name : names.getOrDefault(name, name);
            // quoteReplacement keeps '$' or '\' in a name from being read as a group reference.
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Raw text -> the table matching the current language, following the same
     * French/English toggle as items. Untranslated lines are returned untouched.
     */
    public static String translate(String raw) {
        if (!enabled || raw == null) return raw;
        // The table is picked on every call, so flipping the item toggle takes effect on the next
        // render.
        Map<String, String> table = ItemLanguageOverlay.isEnabled() ? frenchNames : englishNames;
        String s = table.get(raw);
        return s == null ? raw : s;
    }

    public static int size() {
        return englishNames.size();
    }
}
