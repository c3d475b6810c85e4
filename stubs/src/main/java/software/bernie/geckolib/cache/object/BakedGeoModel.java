// Stand-in for GeckoLib's BakedGeoModel: the bone tree of one .geo.json model.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
    /** The first bone of that name, searched depth-first. */
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone b : topLevelBones) {
            GeoBone found = search(b, name);
            if (found != null) return Optional.of(found);
        }
        return Optional.empty();
    }

    private static GeoBone search(GeoBone bone, String name) {
        if (bone.getName().equals(name)) return bone;
        for (GeoBone c : bone.getChildBones()) {
            GeoBone found = search(c, name);
            if (found != null) return found;
        }
        return null;
    }
}
