/*
 * Reads the bundled emotes JSON into a static map keyed by id, kept in file order, and answers
 * catalogue lookups from it. load() clears the map and passes each element of the "emotes" array
 * to parse(). parse() uses str() and triple() to fill defaults for absent fields, and returns null
 * to skip an entry. The query methods only read the map that the last load() left behind.
 */
package fr.evbeno.core.emote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.skin.SkinRarity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogue des emotes, lu depuis la ressource {@code /assets/recraftcore/emotes/emotes.json} :
 *
 * <pre>{@code
 * "id": "aquatique", "name": "Aquatique", "rarity": "EPIC",
 * "length": 2.4, "loop": true, "hold": false,
 * "parts": {
 *   "right_arm": [ { "t": 0.0, "rot": [-1.2, 0, 0], "pos": [0,0,0] } ]
 * }
 * }</pre>
 *
 * Une entree avec {@code "available": false} est ignoree. Catalogue vide si la ressource est absente.
 */
public final class EmoteRegistry {
    private static final String FILE = "/assets/recraftcore/emotes/emotes.json";

    private static final Map<String, EmoteDefinition> BY_ID = new LinkedHashMap<>();

    private EmoteRegistry() {
    }

    public static synchronized void load() {
        // Clearing first means a reload drops emotes that are gone from the file. If parsing
        // throws midway, the entries already put stay in the map, so the catalogue is partial
        // rather than empty.
        BY_ID.clear();
        try (InputStream in = EmoteRegistry.class.getResourceAsStream(FILE)) {
            if (in == null) {
                EvbenoCore.LOGGER.info("[EvbenoCore] Aucune emote ({}).", FILE);
                return;
            }
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray arr = root.getAsJsonArray("emotes");
            // Without an "emotes" array this returns before the count is logged.
            if (arr == null) return;
            for (JsonElement el : arr) {
                EmoteDefinition def = parse(el.getAsJsonObject());
                // A repeated id replaces the earlier definition but keeps the earlier position,
                // since LinkedHashMap keeps insertion order on re-put.
                if (def != null) BY_ID.put(def.id(), def);
            }
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Emotes illisibles : {}", e.toString());
        }
        EvbenoCore.LOGGER.info("[EvbenoCore] Emotes chargees : {}.", BY_ID.size());
    }

    private static EmoteDefinition parse(JsonObject o) {
        String id = str(o, "id", null);
        if (id == null || id.isEmpty()) return null;
        // Only a JSON boolean false hides an entry; a string "false" or any other value leaves it
        // available.
        if (o.has("available") && o.get("available").isJsonPrimitive()
                && o.get("available").getAsJsonPrimitive().isBoolean()
                && !o.get("available").getAsBoolean()) return null;
        String name = str(o, "name", id);
        fr.evbeno.core.skin.SkinRarity rarity = fr.evbeno.core.skin.SkinRarity.byName(str(o, "rarity", "COMMON"));
        float length = o.has("length") ? o.get("length").getAsFloat() : 1f;
        boolean loop = o.has("loop") && o.get("loop").getAsBoolean();
        boolean hold = o.has("hold") && o.get("hold").getAsBoolean();
        Map<String, List<EmoteDefinition.Key>> parts = new LinkedHashMap<>();
        JsonObject bones = o.getAsJsonObject("parts");
        if (bones != null) {
            for (String part : bones.keySet()) {
                List<EmoteDefinition.Key> keys = new ArrayList<>();
                // A part whose value is not an array throws here. load() catches that, which stops
                // the remaining entries.
                for (JsonElement ke : bones.getAsJsonArray(part)) {
                    JsonObject k = ke.getAsJsonObject();
                    float[] rot = triple(k, "rot");
                    float[] pos = triple(k, "pos");
                    // A key without "t" is placed at time 0.
                    keys.add(new EmoteDefinition.Key(k.has("t") ? k.get("t").getAsFloat() : 0f,
                            rot[0], rot[1], rot[2], pos[0], pos[1], pos[2]));
                }
                // Keys are sorted by time because EmoteDefinition.sample walks them in order and
                // stops at the first later key. For example, times 1.0, 0.0 become 0.0, 1.0.
                keys.sort((a, b) -> Float.compare(a.time(), b.time()));
                // Parts with an empty key array are left out of the map.
                if (!keys.isEmpty()) parts.put(part, Collections.unmodifiableList(keys));
            }
        }
        return new EmoteDefinition(id, name, rarity, Math.max(0.05f, length), loop, hold,
                Collections.unmodifiableMap(parts));
    }

    private static float[] triple(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonArray()) {
            JsonArray a = o.getAsJsonArray(key);
            // Missing components default to 0, so [1.5] yields {1.5, 0, 0}; extra elements beyond
            // three are ignored.
            return new float[] { a.size() > 0 ? a.get(0).getAsFloat() : 0,
                    a.size() > 1 ? a.get(1).getAsFloat() : 0,
                    a.size() > 2 ? a.get(2).getAsFloat() : 0 };
        }
        return new float[] { 0, 0, 0 };
    }

    private static String str(JsonObject o, String key, String def) {
        // A JSON null counts as absent and returns the default.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    /** Definition connue, ou null si inconnue. */
    public static EmoteDefinition byId(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    /** Une emote portant cet id existe dans le catalogue courant. */
    public static boolean exists(String id) {
        return id != null && BY_ID.containsKey(id);
    }

    public static List<EmoteDefinition> all() {
        // Returns an unmodifiable snapshot, so later reloads do not change a list already handed
        // out.
        return List.copyOf(BY_ID.values());
    }

    public static List<String> idsByRarity(fr.evbeno.core.skin.SkinRarity rarity) {
        List<String> out = new ArrayList<>();
        // The ids come out in catalogue (file) order.
        for (EmoteDefinition d : BY_ID.values()) if (d.rarity() == rarity) out.add(d.id());
        return out;
    }

    public static int size() {
        return BY_ID.size();
    }
}
