// Stand-in for the game's EntityModelSet: bakes a model layer into its part tree. Humanoid layers get
// the humanoid parts at their usual pivots (and the player's overlay parts); other layers an empty root.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A layer the game has no definition for makes the game's EntityModelSet throw, but here it bakes
 * to an empty root; the layer name is ignored too, so armor layers bake the same parts as main
 * ones.
 */
public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        String model = layer.getModel().getPath();
        boolean player = model.equals("player") || model.equals("player_slim");
        boolean humanoid = player || model.equals("zombie") || model.equals("armor_stand");
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        if (humanoid) {
            part(parts, "head", 0.0F, 0.0F, 0.0F);
            part(parts, "hat", 0.0F, 0.0F, 0.0F);
            part(parts, "body", 0.0F, 0.0F, 0.0F);
            part(parts, "right_arm", -5.0F, 2.0F, 0.0F);
            part(parts, "left_arm", 5.0F, 2.0F, 0.0F);
            part(parts, "right_leg", -1.9F, 12.0F, 0.0F);
            part(parts, "left_leg", 1.9F, 12.0F, 0.0F);
        }
        if (player) {
            part(parts, "ear", 0.0F, 0.0F, 0.0F);
            part(parts, "cloak", 0.0F, 0.0F, 0.0F);
            part(parts, "jacket", 0.0F, 0.0F, 0.0F);
            part(parts, "right_sleeve", -5.0F, 2.0F, 0.0F);
            part(parts, "left_sleeve", 5.0F, 2.0F, 0.0F);
            part(parts, "right_pants", -1.9F, 12.0F, 0.0F);
            part(parts, "left_pants", 1.9F, 12.0F, 0.0F);
        }
        return new ModelPart(List.of(), parts);
    }

    private static void part(Map<String, ModelPart> parts, String name, float x, float y, float z) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F)), Map.of());
        PartPose pose = PartPose.offset(x, y, z);
        part.setInitialPose(pose);
        part.loadPose(pose);
        parts.put(name, part);
    }
}
