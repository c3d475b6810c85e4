/*
 * Loads a JSON skin manifest from the classpath into two static lookup tables, one keyed by id and
 * one grouped by slot, and then serves read-only snapshots of them. load() first rebuilds the
 * rarity override table, then hands each manifest entry to parse(), which fills a default for
 * every absent field and delegates particle emitters to parseEmitter/readExtra and membrane panels
 * to parseMembrane. Entries that parse to null are counted as skipped, and a repeated id keeps its
 * first occurrence. The maps are shared static state written inside the synchronized load(); the
 * query methods read them without taking the lock.
 */
package fr.evbeno.core.skin;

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
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds static state only; the private constructor blocks instances, so every caller shares one
 * registry.
 */
public final class SkinRegistry {

    private static final Gson GSON = new Gson();
    private static final String MANIFEST = "/assets/recraftcore/skin/manifest.json";

    /**
     * A LinkedHashMap keeps manifest order, so all(), allIds() and idsByRarity() list skins in the
     * order the manifest declares them.
     */
    private static final Map<String, SkinEntry> BY_ID = new LinkedHashMap<>();
    /**
     * Each list keeps manifest order within its slot, and only slots with at least one parsed
     * entry get a key.
     */
    private static final Map<SkinSlot, List<SkinEntry>> BY_SLOT = new EnumMap<>(SkinSlot.class);
    /**
     * Volatile so isLoaded(), which does not synchronize, sees the write made inside load(); it
     * becomes true even when the manifest is absent or unreadable.
     */
    private static volatile boolean loaded;

    private SkinRegistry() { }

    public static synchronized void load() {
        // Clearing first makes a second call replace the registry rather than merge into it; if
        // reading fails partway, only the entries parsed before the failure remain.
        BY_ID.clear();
        BY_SLOT.clear();
        // Must run before the entry loop, because parse() consults RARITY_OVERRIDES for every
        // entry.
        loadRarityOverrides();
        int skipped = 0;

        try (InputStream in = SkinRegistry.class.getResourceAsStream(MANIFEST)) {
            if (in == null) {
                EvbenoCore.LOGGER.info("[EvbenoCore] Aucun manifeste de skins ({}) : registre vide.", MANIFEST);
                loaded = true;
                return;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement entries = root.get("entries");
            if (entries != null && entries.isJsonArray()) {
                for (JsonElement el : entries.getAsJsonArray()) {
                    // getAsJsonObject throws on a non-object element, and the throw lands in the
                    // catch below, ending the loop for all later entries.
                    SkinEntry entry = parse(el.getAsJsonObject());
                    if (entry == null) {
                        skipped++;
                        continue;
                    }
                    // putIfAbsent returns null only for a new id, so a duplicate neither replaces
                    // the first entry nor appears twice in its slot list; duplicates are also not
                    // counted as skipped.
                    if (BY_ID.putIfAbsent(entry.id(), entry) == null) {
                        BY_SLOT.computeIfAbsent(entry.slot(), k -> new ArrayList<>()).add(entry);
                    }
                }
            }
        } catch (Exception e) {
            // Only the exception text is logged; entries added before the failure stay in both
            // maps.
            EvbenoCore.LOGGER.error("[EvbenoCore] Lecture du manifeste de skins impossible : {}", e.toString());
        }
        loaded = true;
        EvbenoCore.LOGGER.info("[EvbenoCore] Skins charges : {} entree(s){}.",
                BY_ID.size(), skipped > 0 ? " (" + skipped + " ignoree(s))" : "");
    }

    private static SkinEntry parse(JsonObject o) {
        String id = optString(o, "id", null);
        // An entry without a usable id is dropped silently and counted as skipped by load().
        if (id == null || id.isEmpty()) return null;
        // Seul un booléen explicitement faux écarte l'entrée.
        if (o.has("available") && o.get("available").getAsJsonPrimitive().isBoolean()
                && !o.get("available").getAsBoolean()) return null;

        // A missing slot becomes the empty string before lookup; any key that byKey resolves to
        // null drops the whole entry.
        SkinSlot slot = SkinSlot.byKey(optString(o, "slot", "").toLowerCase());
        if (slot == null) return null;

        // La rareté : la table de remplacement prime, puis le champ du
        // manifeste, puis la commune.
        SkinRarity rarity = RARITY_OVERRIDES.containsKey(id) ? RARITY_OVERRIDES.get(id)
                : SkinRarity.byName(optString(o, "rarity", "COMMON"));
        // Defaults are derived from the id, so id "crown" gives geo/skin/crown.geo.json and
        // textures/skin/crown.png, both in the recraftcore namespace.
        String model = optString(o, "model", "geo/skin/" + id + ".geo.json");
        String texture = optString(o, "texture", "textures/skin/" + id + ".png");
        // Glow is on only when the field is present and true.
        boolean glow = o.has("glow") && o.get("glow").getAsBoolean();
        // The scale is also passed to parseEmitter so particle anchors line up with the rendered
        // model.
        double scale = o.has("scale") ? o.get("scale").getAsDouble() : 0.5d;

        // Le décalage du modèle dans le repère de l'os.
        double offX = -0.5d;
        // These defaults apply unless "offset" is an array of at least three numbers; a shorter
        // array is ignored, and elements past the third are not read.
        double offY = -0.0625d;
        double offZ = -0.5d;
        if (o.has("offset") && o.get("offset").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("offset");
            if (arr.size() >= 3) {
                offX = arr.get(0).getAsDouble();
                offY = arr.get(1).getAsDouble();
                offZ = arr.get(2).getAsDouble();
            }
        }
        List<String> anchors = new ArrayList<>();
        if (o.has("anchors") && o.get("anchors").isJsonArray()) {
            for (JsonElement ae : o.getAsJsonArray("anchors")) {
                // getAsString throws on a nested array or object, which aborts the whole load
                // through the outer catch.
                String anchor = ae.getAsString();
                if (anchor != null && !anchor.isEmpty()) anchors.add(anchor);
            }
        }
        // The fallback guarantees at least one anchor, so consumers never receive an empty list.
        if (anchors.isEmpty()) anchors.add("head");

        // Le réglage par ancre.
        Map<String, double[]> offsets = new LinkedHashMap<>();
        if (o.has("offsets") && o.get("offsets").isJsonObject()) {
            JsonObject byAnchor = o.getAsJsonObject("offsets");
            for (String anchor : byAnchor.keySet()) {
                // A value that is not an array throws here rather than being skipped; arrays with
                // fewer than three numbers are left out of the map.
                JsonArray arr = byAnchor.getAsJsonArray(anchor);
                if (arr != null && arr.size() >= 3) {
                    offsets.put(anchor, new double[]{
                            arr.get(0).getAsDouble(), arr.get(1).getAsDouble(), arr.get(2).getAsDouble()});
                }
            }
        }

        // Les animations jouables : un nom local et l'animation geo.json
        // référencée, assorties d'une durée et d'un mode de lecture.
        List<SkinEntry.Clip> clips = new ArrayList<>();
        if (o.has("clips") && o.get("clips").isJsonArray()) {
            for (JsonElement ce : o.getAsJsonArray("clips")) {
                JsonObject co = ce.getAsJsonObject();
                String name = optString(co, "name", null);
                if (name == null || name.isEmpty()) continue;
                // A missing length reads as zero, and a missing loop flag means the clip loops.
                double length = co.has("length") ? co.get("length").getAsDouble() : 0d;
                boolean loop = !co.has("loop") || co.get("loop").getAsBoolean();
                // Without an explicit id the clip points at "animation.<skin id>.<name>", e.g.
                // "animation.crown.spin".
                String longName = optString(co, "id", "animation." + id + "." + name);
                String role = optString(co, "role", "idle");
                clips.add(new SkinEntry.Clip(name, longName, role, length, loop));
            }
        }

        // Les systèmes de particules.
        List<SkinEntry.Emitter> particles = new ArrayList<>();
        if (o.has("particles") && o.get("particles").isJsonArray()) {
            for (JsonElement pe : o.getAsJsonArray("particles")) {
                SkinEntry.Emitter emitter = parseEmitter(pe.getAsJsonObject(), id, scale);
                if (emitter != null) particles.add(emitter);
            }
        }

        // Une membrane est une nappe texturée posée sur quatre os, là où une
        // particule n'est qu'un point. Sa texture est une planche 256 pixels : le
        // cadrage de chaque panneau s'exprime en pixels, converti en unités
        // de texture pour ne pas l'imposer au manifeste.
        String membraneTex = optString(o, "membraneTexture", null);
        // Panels whose corners are malformed come back null from parseMembrane and are left out of
        // the list.
        List<SkinEntry.Membrane> membranes = new ArrayList<>();
        if (o.has("membranes") && o.get("membranes").isJsonArray()) {
            for (JsonElement me : o.getAsJsonArray("membranes")) {
                SkinEntry.Membrane panel = parseMembrane(me.getAsJsonObject(), id);
                if (panel != null) membranes.add(panel);
            }
        }

        // Une texture animée : nombre de cadres et cadence. Un seul cadre
        // rend la texture fixe.
        int frames = o.has("textureFrameCount") ? o.get("textureFrameCount").getAsInt()
                : (o.has("textureFrames") ? o.get("textureFrames").getAsInt() : 1);
        // The fps default of ten applies only when the field is absent.
        double fps = o.has("textureFps") ? o.get("textureFps").getAsDouble() : 10d;
        // The correction applies only to animated textures; a single-frame texture keeps whatever
        // fps the manifest gave.
        if (frames > 1 && fps <= 0d) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Skin {} : textureFps invalide, dix par defaut.", id);
            fps = 10d;
        }

        // Math.max clamps a zero or negative frame count to one; an empty membrane texture path is
        // stored as null rather than as a location.
        return new SkinEntry(id, slot,
                Collections.unmodifiableList(anchors), rarity,
                ResourceLocation.fromNamespaceAndPath("recraftcore", model),
                ResourceLocation.fromNamespaceAndPath("recraftcore", texture),
                glow, scale, offX, offY, offZ, Collections.unmodifiableMap(offsets),
                Collections.unmodifiableList(clips),
                Collections.unmodifiableList(particles),
                membraneTex == null || membraneTex.isEmpty()
                        ? null : ResourceLocation.fromNamespaceAndPath("recraftcore", membraneTex),
                Collections.unmodifiableList(membranes),
                Math.max(1, frames), fps);
    }

    // La planche des membranes : 256 pixels de côté.
    private static final float MEMBRANE_SHEET = 256f;

    /// Lit un panneau de membrane : quatre piquets d'os en pixels du modèle, et
    /// l'emplacement de la texture en pixels de la planche.
    private static SkinEntry.Membrane parseMembrane(JsonObject o, String skinId) {
        // Exactly four corners are required, so three or five both drop the panel with a warning.
        JsonElement cornersEl = o.get("corners");
        if (cornersEl == null || !cornersEl.isJsonArray() || cornersEl.getAsJsonArray().size() != 4) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Skin {} : panneau de membrane sans quatre coins, ignore.", skinId);
            return null;
        }
        List<SkinEntry.Corner> corners = new ArrayList<>(4);
        for (JsonElement ce : cornersEl.getAsJsonArray()) {
            JsonObject co = ce.getAsJsonObject();
            String bone = optString(co, "bone", null);
            // Unlike the count check above, a corner without a bone or with fewer than three
            // coordinates drops the panel without any log line.
            if (bone == null || bone.isEmpty()) return null;
            JsonArray at = co.getAsJsonArray("at");
            if (at == null || at.size() < 3) return null;
            corners.add(new SkinEntry.Corner(bone,
                    at.get(0).getAsFloat(), at.get(1).getAsFloat(), at.get(2).getAsFloat()));
        }

        // Les cases, converties en intervalle de texture.
        float u0 = 0f, v0 = 0f, u1 = 1f, v1 = 1f;
        // Without "uv" the panel spans the whole sheet; when "uv" is given, all four keys must be
        // present, since a missing one makes get return null.
        if (o.has("uv") && o.get("uv").isJsonObject()) {
            JsonObject uv = o.getAsJsonObject("uv");
            // Dividing by the sheet size maps pixels to the 0–1 range, e.g. u0 = 64 becomes 0.25.
            u0 = uv.get("u0").getAsFloat() / MEMBRANE_SHEET;
            v0 = uv.get("v0").getAsFloat() / MEMBRANE_SHEET;
            u1 = uv.get("u1").getAsFloat() / MEMBRANE_SHEET;
            v1 = uv.get("v1").getAsFloat() / MEMBRANE_SHEET;
        }
        return new SkinEntry.Membrane(Collections.unmodifiableList(corners), u0, v0, u1, v1);
    }

    /// Lit un système de particules. Les propriétés absentes reçoivent des
    /// valeurs par défaut.
    private static SkinEntry.Emitter parseEmitter(JsonObject o, String skinId, double scale) {
        // Emitters without an id are dropped silently, while a missing bone below is logged.
        String id = optString(o, "id", null);
        if (id == null || id.isEmpty()) return null;
        String role = optString(o, "role", "");
        String bone = optString(o, "bone", null);
        if (bone == null || bone.isEmpty()) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Skin {} : emetteur '{}' sans os, ignore.", skinId, id);
            return null;
        }
        // Le point d'émission : des pixels du modèle aux blocs du monde, à la
        // même échelle que le rendu.
        double ax = 0d, ay = 0d, az = 0d;
        if (o.has("anchor") && o.get("anchor").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("anchor");
            if (arr.size() >= 3) {
                // Model pixels become blocks by dividing by 16 and applying the render scale, e.g.
                // 8 px at scale 0.5 gives 8 / 16 × 0.5 = 0.25 blocks.
                ax = arr.get(0).getAsDouble() / 16d * scale;
                ay = arr.get(1).getAsDouble() / 16d * scale;
                az = arr.get(2).getAsDouble() / 16d * scale;
            }
        }
        // The radius uses the same pixel-to-block conversion, so a missing radius stays zero.
        double radius = (o.has("radius") ? o.get("radius").getAsDouble() : 0d) / 16d * scale;
        // When no shape is named, the emitter id doubles as the shape.
        String shape = optString(o, "shape", id);
        int colour = parseColour(optString(o, "colour", null));
        String motion = optString(o, "motion", "drift");
        // Size, life and rate keep their manifest units and are not converted the way anchor and
        // radius are.
        double size = o.has("size") ? o.get("size").getAsDouble() : 0.25d;
        int life = o.has("life") ? o.get("life").getAsInt() : 24;
        double rate = o.has("rate") ? o.get("rate").getAsDouble() : 8.0d;
        String note = optString(o, "note", "");
        return new SkinEntry.Emitter(id, role, bone, ax, ay, az, radius,
                shape, colour, motion, size, life, rate, note, readExtra(o, scale));
    }

    /**
     * A package-visible entry point to the same emitter parsing, with identical defaults and null
     * results.
     */
    static SkinEntry.Emitter readEmitter(JsonObject o, String skinId, double scale) {
        return parseEmitter(o, skinId, scale);
    }

    /// Lit les options de particule, présentes ou non. Vitesses et
    /// accélérations passent ici de la seconde au tick.
    private static SkinEntry.Emitter.Extra readExtra(JsonObject o, double scale) {
        SkinEntry.Emitter.Extra defaults = SkinEntry.Emitter.Extra.defaults();
        // Each absent option takes its value from Extra.defaults(), so one place holds the
        // fallbacks.
        String volume = optString(o, "volume", defaults.volume());
        boolean fill = o.has("fill") && o.get("fill").getAsBoolean();
        // Dividing by 20 converts per-second to per-tick at twenty ticks per second, e.g. 4
        // blocks/s becomes 0.2 per tick; the default speed goes through the same division.
        double speed = (o.has("speed") ? o.get("speed").getAsDouble() : defaults.speed()) / 20d;
        double ax = 0d, ay = 0d, az = 0d;
        if (o.has("accel") && o.get("accel").isJsonArray()) {
            // De la seconde carrée au tick carré.
            JsonArray arr = o.getAsJsonArray("accel");
            if (arr.size() >= 3) {
                // 400 is 20 squared, so an acceleration of −8 blocks/s² becomes −0.02 per tick².
                ax = arr.get(0).getAsDouble() / 400d;
                ay = arr.get(1).getAsDouble() / 400d;
                az = arr.get(2).getAsDouble() / 400d;
            }
        }
        // Drag and cap are used as given, with no time conversion.
        double drag = o.has("drag") ? o.get("drag").getAsDouble() : defaults.drag();
        int cap = o.has("cap") ? o.get("cap").getAsInt() : defaults.cap();

        boolean spinRandom = false;
        double spinRate = 0d;
        if (o.has("spin") && o.get("spin").isJsonObject()) {
            JsonObject spin = o.getAsJsonObject("spin");
            spinRandom = spin.has("random") && spin.get("random").getAsBoolean();
            spinRate = spin.has("rate") ? spin.get("rate").getAsDouble() : 0d;
        }
        double fadeIn = defaults.fadeIn(), fadeOut = defaults.fadeOut();
        // Fade needs at least two numbers (in, then out); a shorter array keeps both defaults.
        if (o.has("fade") && o.get("fade").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("fade");
            if (arr.size() >= 2) {
                fadeIn = arr.get(0).getAsDouble();
                fadeOut = arr.get(1).getAsDouble();
            }
        }
        String facing = optString(o, "facing", defaults.facing());
        boolean stretch = o.has("stretch") && o.get("stretch").getAsBoolean();
        boolean blend = o.has("blend") && o.get("blend").getAsBoolean();
        // La position suit l'os ; la rotation de l'os n'est pas encore appliquée.
        boolean follow = false;
        if (o.has("local") && o.get("local").isJsonObject()) {
            JsonObject local = o.getAsJsonObject("local");
            // Only local.position feeds the follow flag; local.rotation is only reported in the
            // log.
            follow = local.has("position") && local.get("position").getAsBoolean();
            if (local.has("rotation") && local.get("rotation").getAsBoolean()) {
                // The warning is logged once per emitter that sets the flag, not once per load.
                EvbenoCore.LOGGER.warn("[EvbenoCore] local.rotation ignore : non implemente.");
            }
        }
        // Each jitter amount defaults to zero when its key or the whole object is missing.
        double jSize = 0d, jLife = 0d, jSpeed = 0d;
        if (o.has("jitter") && o.get("jitter").isJsonObject()) {
            JsonObject jitter = o.getAsJsonObject("jitter");
            jSize = jitter.has("size") ? jitter.get("size").getAsDouble() : 0d;
            jLife = jitter.has("life") ? jitter.get("life").getAsDouble() : 0d;
            jSpeed = jitter.has("speed") ? jitter.get("speed").getAsDouble() : 0d;
        }
        return new SkinEntry.Emitter.Extra(volume, fill, speed, ax, ay, az, drag, cap,
                spinRandom, spinRate, fadeIn, fadeOut, facing, stretch, follow, blend,
                jSize, jLife, jSpeed);
    }

    // Une couleur hexadécimale du manifeste, blanche si absente ou invalide.
    private static int parseColour(String raw) {
        // Absent or blank input gives white, 0xffffff.
        if (raw == null || raw.isBlank()) return 0xffffff;
        String hex = raw.trim();
        // The leading '#' is optional, so "#FF8800" and "FF8800" both parse to 0xff8800.
        if (hex.startsWith("#")) hex = hex.substring(1);
        try {
            // Only the low 24 bits are kept, so an eight-digit value loses its alpha byte. Any
            // non-hex text falls back to white.
            return (int) (Long.parseLong(hex, 16) & 0xffffff);
        } catch (NumberFormatException e) {
            return 0xffffff;
        }
    }

    // Une chaîne optionnelle, ou la valeur par défaut si absente ou nulle.
    private static String optString(JsonObject o, String key, String def) {
        // An explicit JSON null counts as absent; an array or object value makes getAsString
        // throw.
        return (o.has(key) && !o.get(key).isJsonNull()) ? o.get(key).getAsString() : def;
    }

    public static boolean isLoaded() { return loaded; }

    public static int size() { return BY_ID.size(); }

    /**
     * A null id returns null instead of reaching the map.
     */
    public static SkinEntry byId(String id) { return id == null ? null : BY_ID.get(id); }

    public static boolean exists(String id) { return id != null && BY_ID.containsKey(id); }

    /**
     * List.copyOf returns an unmodifiable snapshot, so callers cannot change the registry through
     * it.
     */
    public static List<SkinEntry> all() { return List.copyOf(BY_ID.values()); }

    public static List<SkinEntry> bySlot(SkinSlot slot) {
        // A slot with no entries has no key in BY_SLOT, so the default gives an empty list rather
        // than null.
        return List.copyOf(BY_SLOT.getOrDefault(slot, Collections.emptyList()));
    }

    public static List<String> allIds() { return List.copyOf(BY_ID.keySet()); }

    // Les raretés posées à la main, qui priment sur le manifeste.
    private static final Map<String, SkinRarity> RARITY_OVERRIDES = new HashMap<>();

    // Lit la table sidecar si elle existe. Optionnelle : absente, tout reste
    // au manifeste.
    private static void loadRarityOverrides() {
        // Cleared first so a reload drops overrides that have been removed from the file.
        RARITY_OVERRIDES.clear();
        String path = "/assets/recraftcore/skin/rarity.json";
        try (InputStream in = SkinRegistry.class.getResourceAsStream(path)) {
            // A missing file leaves the table empty, and every rarity then comes from the manifest
            // or its COMMON default.
            if (in == null) return;
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                // Each top-level key is a skin id and its string value names the rarity; parse()
                // checks containsKey, so any entry present here wins over the manifest.
                RARITY_OVERRIDES.put(e.getKey(), SkinRarity.byName(e.getValue().getAsString()));
            }
            EvbenoCore.LOGGER.info("[EvbenoCore] Raretes remplacees : {} entree(s).",
                    RARITY_OVERRIDES.size());
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] skin/rarity.json illisible : {}", e.toString());
            // On any read failure the table is emptied so that a partly read file never applies;
            // rarities fall back to the manifest.
            RARITY_OVERRIDES.clear();
        }
    }

    /**
     * Scans every entry in manifest order and returns a new list of matching ids, which callers
     * may modify.
     */
    public static List<String> idsByRarity(SkinRarity rarity) {
        List<String> out = new ArrayList<>();
        for (SkinEntry e : BY_ID.values()) if (e.rarity() == rarity) out.add(e.id());
        return out;
    }
}
