package fr.evbeno.core.client.rebox;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.skin.SkinEntry;

import java.io.BufferedReader;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.Resource;

/**
 * Mesure la taille reelle d'un modele de skin en lisant son .geo.json.
 *
 * <p>Les .geo.json n'ont pas tous la meme echelle : dessines a une echelle
 * identique, chaque objet remplirait sa propre boite.
 *
 * <p>Cette classe ramene chaque objet a une taille identique, objet centre
 * sur sa boite, sans rien retoucher dans les .geo.json. Les resultats sont
 * mis en cache par identifiant de skin.
 */
public final class SkinModelBounds {

    /** Cote d'un bloc vanilla, en unites de modele GeckoLib. */
    private static final float UNITS_PER_BLOCK = 16f;

    /** Centre vertical et plus grand cote de la boite du modele, en blocs. */
    private record Bounds(float centerY, float size) { }

    /**
     * A size of 1 makes fitScale return the target unchanged, and a centreY of 0 adds no vertical
     * shift.
     */
    private static final Bounds FALLBACK = new Bounds(0f, 1f);

    /**
     * Keyed by skin id. Fallback results are stored too, so an id whose model was missing or
     * unreadable keeps FALLBACK from then on.
     */
    private static final Map<String, Bounds> CACHE = new ConcurrentHashMap<>();

    private SkinModelBounds() {
    }

    /** Echelle qui ramene le plus grand cote du modele a {@code targetBlocks}. */
    public static float fitScale(SkinEntry entry, float targetBlocks) {
        Bounds b = of(entry);
        // A near-zero size returns the target as the scale, avoiding a huge factor. For a 2-block
        // model with target 0.52 the scale is 0.26.
        return b.size() <= 0.0001f ? targetBlocks : targetBlocks / b.size();
    }

    /** translate(-0.5, -0.51 - centerY, -0.5) ramene l'origine au centre de la boite. */
    public static float centerY(SkinEntry entry) {
        return of(entry).centerY();
    }

    private static Bounds of(SkinEntry entry) {
        // A null entry is never cached.
        if (entry == null) {
            return FALLBACK;
        }
        return CACHE.computeIfAbsent(entry.id(), id -> read(entry));
    }

    private static Bounds read(SkinEntry entry) {
        Minecraft mc = Minecraft.getInstance();
        Optional<Resource> res = mc.getResourceManager().getResource(entry.model());
        if (res.isEmpty()) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Cotes indisponibles pour {} : modele introuvable.", entry.id());
            return FALLBACK;
        }
        try (BufferedReader reader = res.get().openAsReader()) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Only the first geometry entry is measured.
            JsonArray geometry = root.getAsJsonArray("minecraft:geometry");
            if (geometry == null || geometry.isEmpty()) {
                return FALLBACK;
            }
            // Start values are reversed, so min stays above max until a cube is read.
            float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
            float minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

            JsonArray bones = geometry.get(0).getAsJsonObject().getAsJsonArray("bones");
            if (bones == null) {
                return FALLBACK;
            }
            for (JsonElement boneEl : bones) {
                JsonArray cubes = boneEl.getAsJsonObject().getAsJsonArray("cubes");
                if (cubes == null) {
                    continue;
                }
                for (JsonElement cubeEl : cubes) {
                    JsonObject cube = cubeEl.getAsJsonObject();
                    JsonArray origin = cube.getAsJsonArray("origin");
                    JsonArray size = cube.getAsJsonArray("size");
                    if (origin == null || size == null) {
                        continue;
                    }
                    float ox = origin.get(0).getAsFloat();
                    float oy = origin.get(1).getAsFloat();
                    float oz = origin.get(2).getAsFloat();
                    float sx = size.get(0).getAsFloat();
                    float sy = size.get(1).getAsFloat();
                    float sz = size.get(2).getAsFloat();
                    minX = Math.min(minX, ox);
                    maxX = Math.max(maxX, ox + sx);
                    minY = Math.min(minY, oy);
                    maxY = Math.max(maxY, oy + sy);
                    minZ = Math.min(minZ, oz);
                    maxZ = Math.max(maxZ, oz + sz);
                }
            }
            // Aucun cube lu : pas de boite exploitable.
            if (minY > maxY) {
                return FALLBACK;
            }
            // The largest axis sets the size. Cubes spanning 8 x 16 x 4 units give 16 units, which
            // is 1 block.
            float span = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
            // minY 0 and maxY 16 give a centre of 0.5 block.
            float centerY = (minY + maxY) * 0.5f / UNITS_PER_BLOCK;
            return new Bounds(centerY, span / UNITS_PER_BLOCK);
        } catch (Exception e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Cotes illisibles pour {} : {}", entry.id(), e.toString());
            return FALLBACK;
        }
    }
}
