/*
 * Loads the particle emitter specs once, when the class initializes, from a JSON resource into a
 * map keyed by name that keeps file order. names() lists those keys in that order, get() looks one
 * up, and all() gives a read-only view. A missing or unreadable file yields an empty map, so every
 * lookup returns null.
 */
package fr.evbeno.core.particle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.evbeno.core.EvbenoCore;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Comportement des emetteurs de particules, lu dans
 * {@code assets/recraftcore/skin/particle_specs.json}.
 */
public final class SkinParticleSpecs {

    /**
     * Gson fills these public fields from each JSON entry, so a key left out of the file keeps the
     * default set here.
     */
    public static final class Spec {
        public int frames = 1;

        public boolean loop = false;
        /** {@code "sequence"} ou {@code "random"}. */
        public String pick = "sequence";

        public boolean isRandom() {
            // Any other value, including null, counts as sequence.
            return "random".equals(pick);
        }

        public int width = 32;
        public int height = 32;

        public String note = "";
    }

    private static final Map<String, Spec> SPECS = load();
    /**
     * Must stay after SPECS, whose value it copies when the class initializes.
     */
    private static final List<String> NAMES = List.copyOf(SPECS.keySet());

    private SkinParticleSpecs() {
    }

    private static Map<String, Spec> load() {
        String path = "/assets/recraftcore/skin/particle_specs.json";
        try (InputStream in = SkinParticleSpecs.class.getResourceAsStream(path)) {
            if (in == null) {
                EvbenoCore.LOGGER.info("[EvbenoCore] Aucune spec de particules : aucun emetteur.");
                return new LinkedHashMap<>();
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Map<String, Spec> m = new Gson().fromJson(r,
                        new TypeToken<LinkedHashMap<String, Spec>>() {
                        }.getType());
                // An empty file makes Gson return null, which becomes an empty map here.
                return m == null ? new LinkedHashMap<>() : m;
            }
        } catch (Exception e) {
            // Parse and read errors are only logged, so a bad file leaves no emitters instead of
            // failing class initialization.
            EvbenoCore.LOGGER.error("[EvbenoCore] particle_specs.json illisible : {}", e.toString());
            return new LinkedHashMap<>();
        }
    }

    public static List<String> names() {
        return NAMES;
    }

    public static Spec get(String name) {
        return name == null ? null : SPECS.get(name);
    }

    public static java.util.Map<String, Spec> all() {
        return java.util.Collections.unmodifiableMap(SPECS);
    }
}
