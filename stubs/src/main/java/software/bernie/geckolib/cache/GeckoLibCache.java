// Stand-in for GeckoLib's resource cache: bone trees of .geo.json models and clip lengths of
// .animation.json files, read from the class path (assets/<namespace>/<path>). A file that is not
// shipped gives a blank model (no bones) or no clips.
package software.bernie.geckolib.cache;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public final class GeckoLibCache {
    private static final BakedGeoModel BLANK = new BakedGeoModel(List.of());
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Map<String, Double>> ANIMATIONS = new ConcurrentHashMap<>();

    private GeckoLibCache() {}

    /** Forgets everything read, as a resource reload does. */
    public static void clear() {
        MODELS.clear();
        ANIMATIONS.clear();
    }

    public static BakedGeoModel getBakedModel(ResourceLocation location) {
        if (location == null) return BLANK;
        // Loads a model lazily on its first request and caches a model with no bones for a missing
        // file; GeckoLib bakes all models during resource reload, and its GeoModel throws for a
        // location it cannot find.
        return MODELS.computeIfAbsent(location, GeckoLibCache::loadModel);
    }

    /** Clip name -> length in ticks. */
    public static Map<String, Double> getAnimationLengths(ResourceLocation location) {
        if (location == null) return Map.of();
        return ANIMATIONS.computeIfAbsent(location, GeckoLibCache::loadAnimations);
    }

    private static JsonObject read(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = GeckoLibCache.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static float at(JsonObject o, String key, int i) {
        JsonArray a = o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : null;
        return a == null || a.size() <= i ? 0f : a.get(i).getAsFloat();
    }

    /**
     * Reads only the first geometry's bone names, pivots and rotations, with no cubes, so bones
     * have nothing to draw; GeckoLib's baked bones also carry their cubes and quads.
     */
    private static BakedGeoModel loadModel(ResourceLocation location) {
        JsonObject root = read(location);
        if (root == null || !root.has("minecraft:geometry")) return new BakedGeoModel(List.of());
        JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
        if (geometries.isEmpty()) return new BakedGeoModel(List.of());
        JsonObject geometry = geometries.get(0).getAsJsonObject();
        if (!geometry.has("bones")) return new BakedGeoModel(List.of());

        // Bones are made parent first: each pass adds those whose parent is made (or absent).
        List<JsonObject> pending = new ArrayList<>();
        for (JsonElement e : geometry.getAsJsonArray("bones")) pending.add(e.getAsJsonObject());
        Map<String, JsonObject> byName = new HashMap<>();
        for (JsonObject b : pending) byName.put(b.get("name").getAsString(), b);
        Map<String, GeoBone> made = new LinkedHashMap<>();
        List<GeoBone> top = new ArrayList<>();
        boolean progress = true;
        while (!pending.isEmpty() && progress) {
            progress = false;
            for (var it = pending.iterator(); it.hasNext();) {
                JsonObject b = it.next();
                String name = b.get("name").getAsString();
                String parentName = b.has("parent") ? b.get("parent").getAsString() : null;
                boolean orphan = parentName == null || !byName.containsKey(parentName);
                GeoBone parent = orphan ? null : made.get(parentName);
                if (!orphan && parent == null) continue;
                // Bedrock pivots and rotations are mirrored on X (and Y for rotations) in model space.
                GeoBone bone = new GeoBone(parent, name, -at(b, "pivot", 0), at(b, "pivot", 1), at(b, "pivot", 2),
                        (float) Math.toRadians(-at(b, "rotation", 0)), (float) Math.toRadians(-at(b, "rotation", 1)),
                        (float) Math.toRadians(at(b, "rotation", 2)));
                made.putIfAbsent(name, bone);
                if (parent == null) top.add(bone);
                else parent.getChildBones().add(bone);
                it.remove();
                progress = true;
            }
        }
        return new BakedGeoModel(List.copyOf(top));
    }

    private static Map<String, Double> loadAnimations(ResourceLocation location) {
        JsonObject root = read(location);
        Map<String, Double> out = new HashMap<>();
        if (root == null || !root.has("animations")) return out;
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("animations").entrySet()) {
            JsonObject anim = e.getValue().getAsJsonObject();
            double seconds = anim.has("animation_length") ? anim.get("animation_length").getAsDouble() : 0.0;
            // Keeps only each clip's length, converted from seconds at 20 ticks a second, so an
            // animation_length of 1.5 gives 30.0; GeckoLib bakes the keyframes too.
            out.put(e.getKey(), seconds * 20.0);
        }
        return out;
    }
}
