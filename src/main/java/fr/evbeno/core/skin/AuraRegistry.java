package fr.evbeno.core.skin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.EvbenoCore;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogue des {@link SkinAura} charges depuis {@code auras.json}. Une aura
 * doit avoir un emetteur pour chacune des couches de {@link #ROLES}, sinon
 * elle est refusee (cf. {@link #parse}).
 */
public final class AuraRegistry {

    /** Les couches qu'une aura doit avoir. */
    private static final List<String> ROLES = List.of(
            "body", "fill", "ambient",
            "signature", "furniture");

    /** Plafond de particules par seconde d'une aura, apres {@link #DENSITY}. */
    private static final double TOTAL_RATE = 60.0;

    /** Facteur applique a la cadence de tous les emetteurs. */
    private static final double DENSITY = 0.5;

    private static final String FILE = "/assets/recraftcore/skin/auras.json";

    private static final Map<String, SkinAura> BY_ID = new LinkedHashMap<>();

    private AuraRegistry() {
    }

    /** Charge (ou recharge) le fichier. */
    public static synchronized void load() {
        // Cleared first so a reload drops removed auras. If reading fails partway, the auras
        // parsed before the error are kept.
        BY_ID.clear();
        try (InputStream in = AuraRegistry.class.getResourceAsStream(FILE)) {
            if (in == null) {
                EvbenoCore.LOGGER.info("[EvbenoCore] Aucune aura ({}).", FILE);
                return;
            }
            JsonObject root = JsonParser.parseReader(
                    new java.io.InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray arr = root.getAsJsonArray("auras");
            if (arr == null) return;
            for (var el : arr) {
                SkinAura aura = parse(el.getAsJsonObject());
                // A later duplicate id replaces the earlier aura but keeps its position in the
                // map.
                if (aura != null) BY_ID.put(aura.id(), aura);
            }
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Auras illisibles : {}", e.toString());
        }
        EvbenoCore.LOGGER.info("[EvbenoCore] Auras chargees : {}.", BY_ID.size());
    }

    private static SkinAura parse(JsonObject o) {
        String id = o.has("id") ? o.get("id").getAsString() : null;
        if (id == null || id.isEmpty()) return null;
        String name = o.has("name") ? o.get("name").getAsString() : id;
        // Rarity defaults to EPIC when absent.
        SkinRarity rarity = SkinRarity.byName(o.has("rarity") ? o.get("rarity").getAsString() : "EPIC");

        List<SkinEntry.Emitter> emitters = new ArrayList<>();
        JsonArray arr = o.getAsJsonArray("emitters");
        if (arr != null) {
            for (var el : arr) {
                // Read at scale 1.0; DENSITY and the cap are applied later in scaled().
                SkinEntry.Emitter e = SkinRegistry.readEmitter(el.getAsJsonObject(), id, 1.0);
                if (e != null) emitters.add(e);
            }
        }
        if (emitters.isEmpty()) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Aura {} sans emetteur, ignoree.", id);
            return null;
        }

        // Une aura a qui manque une couche est refusee.
        List<String> missing = new ArrayList<>();
        // Exact string match on role. Extra roles beyond ROLES are allowed.
        for (String role : ROLES) {
            boolean held = false;
            for (SkinEntry.Emitter e : emitters) {
                if (role.equals(e.role())) { held = true; break; }
            }
            if (!held) missing.add(role);
        }
        if (!missing.isEmpty()) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Aura {} : couche(s) manquante(s) {}, refusee.", id, missing);
            return null;
        }
        // Only logs, it never refuses the aura.
        warnOnSignatureDensity(id, emitters);

        emitters = scaled(id, emitters);

        // The emitter list is read-only once built.
        return new SkinAura(id, name, rarity, java.util.Collections.unmodifiableList(emitters));
    }

    /** Signale chaque couche body, fill ou ambient dont la cadence ne depasse
     *  pas celle de la signature. */
    private static void warnOnSignatureDensity(String id, List<SkinEntry.Emitter> emitters) {
        double signature = 0;
        for (SkinEntry.Emitter e : emitters) {
            // Compares against the fastest signature emitter.
            if ("signature".equals(e.role())) signature = Math.max(signature, e.rate());
        }
        if (signature <= 0) return;
        for (SkinEntry.Emitter e : emitters) {
            String role = e.role();
            if (("body".equals(role) || "fill".equals(role)
                    || "ambient".equals(role)) && e.rate() <= signature) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Aura {} : signature a {}/s, "
                        + "aussi dense que la couche {} ({}/s).", id, signature, role, e.rate());
            }
        }
    }

    /** Applique {@link #DENSITY} et tient l'aura sous {@link #TOTAL_RATE}, et le dit. La forme des couches reste la meme, seul le nombre baisse. */
    private static List<SkinEntry.Emitter> scaled(String id, List<SkinEntry.Emitter> emitters) {
        double total = 0;
        // Example: raw rates summing to 200 give a total of 100 after DENSITY, which is over 60.
        // The factor becomes 0.5 × 60/100 = 0.3, each rate is multiplied by 0.3, and the total
        // lands on 60.
        for (SkinEntry.Emitter e : emitters) total += e.rate() * DENSITY;
        double factor = DENSITY;
        if (total > TOTAL_RATE) {
            factor *= TOTAL_RATE / total;
            EvbenoCore.LOGGER.warn("[EvbenoCore] Aura {} : {} particules/s ramenees a {}.",
                    id, "%.1f".formatted(total), (int) TOTAL_RATE);
        }
        // With DENSITY at 0.5 the factor is at most 0.5, so a scaled copy is always made.
        if (factor == 1.0) return emitters;
        List<SkinEntry.Emitter> out = new ArrayList<>(emitters.size());
        for (SkinEntry.Emitter e : emitters) {
            out.add(new SkinEntry.Emitter(e.id(), e.role(), e.bone(),
                    e.anchorX(), e.anchorY(), e.anchorZ(), e.radius(), e.shape(),
                    e.colour(), e.motion(), e.size(), e.life(), e.rate() * factor,
                    e.note(), e.extra()));
        }
        return out;
    }

    public static SkinAura byId(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    public static boolean exists(String id) {
        return id != null && BY_ID.containsKey(id);
    }

    public static List<SkinAura> all() {
        // Snapshot copy, not affected by later reloads.
        return List.copyOf(BY_ID.values());
    }

    /** Ids des auras d'une rarete. */
    public static List<String> idsByRarity(SkinRarity rarity) {
        List<String> out = new ArrayList<>();
        for (SkinAura a : BY_ID.values()) if (a.rarity() == rarity) out.add(a.id());
        return out;
    }

    /** Taille du catalogue. */
    public static int size() {
        return BY_ID.size();
    }
}
