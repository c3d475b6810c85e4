package fr.evbeno.core.client.emote;

import fr.evbeno.core.emote.EmoteDefinition;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Applies the sampled pose of the active emote to a {@link PlayerModel}: per-part rotation and offset,
 * head and arms following a rotated torso, and the overlay layers synced to their base parts.
 */
public final class EmotePose {

    /**
     * Degrees to radians (π/180). Sampled rotations are in degrees.
     */
    private static final float DEG = 0.017453292F;
    /**
     * Height of the hip pivot, in the same model units as the part offsets.
     */
    private static final float HIP_Y = 12.0F;

    private EmotePose() {
    }

    /**
     * Points where head and arms attach to the torso, in the same space as HIP_Y.
     */
    private static final Vector3f HEAD_AT = new Vector3f(0.0F, 0.0F, 0.0F);
    private static final Vector3f ARM_LEFT_AT = new Vector3f(5.0F, 2.0F, 0.0F);
    private static final Vector3f ARM_RIGHT_AT = new Vector3f(-5.0F, 2.0F, 0.0F);

    /**
     * Pose the model from the active emote, if any: each animated part gets its sampled rotation (in
     * degrees) set and its sampled offset added.
     */
    public static void apply(PlayerModel<?> model, Player player) {
        ClientEmotes.Sample sample = ClientEmotes.sample(player.getUUID());
        if (sample == null) {
            return;
        }
        EmoteDefinition def = sample.def();
        for (Map.Entry<String, List<EmoteDefinition.Key>> entry : def.parts().entrySet()) {
            ModelPart part = partOf(model, entry.getKey());
            if (part == null) {
                continue;
            }
            float[] v = EmoteDefinition.sample(entry.getValue(), sample.time());
            if (v == null) {
                continue;
            }
            // Rotations replace the part's current values, while offsets are added on top of the
            // existing position.
            part.xRot = v[0] * DEG;
            part.yRot = v[1] * DEG;
            part.zRot = v[2] * DEG;
            part.x += v[3];
            part.y += v[4];
            part.z += v[5];
        }
        // If the emote rotates the torso, parent head+arms to it so they move with it (see below).
        applyTorsoHierarchy(model, def, sample.time());
        // Last, so the overlays pick up the final pose, including the torso-following changes.
        copyOverlays(model);
    }

    /**
     * If {@code body} is rotated, rebuild the same rotation (Z·Y·X) about a hip pivot at
     * {@link #HIP_Y}: the body is shifted so it turns about the hip, and head and arms follow it.
     */
    private static void applyTorsoHierarchy(PlayerModel<?> model, EmoteDefinition def, float time) {
        List<EmoteDefinition.Key> keys = def.parts().get("body");
        if (keys == null) {
            return;
        }
        float[] v = EmoteDefinition.sample(keys, time);
        // Exact zero test: any nonzero angle triggers the hip-pivot rebuild.
        if (v == null || (v[0] == 0 && v[1] == 0 && v[2] == 0)) {
            return; // upright torso → nothing to follow
        }
        float rx = v[0] * DEG;
        float ry = v[1] * DEG;
        float rz = v[2] * DEG;
        // Same order as in the doc comment: X is applied first, then Y, then Z.
        Matrix3f m = new Matrix3f().rotateZ(rz).rotateY(ry).rotateX(rx);

        Vector3f hip = new Vector3f(0, HIP_Y, 0);
        // Shift the body by hip − R·hip so the rotation happens about the hip instead of the body's origin.
        Vector3f hipMoved = m.transform(new Vector3f(hip));
        // E.g. rx = 90° turns hip (0,12,0) into (0,0,12), so the body shifts by (0,12,−12).
        float dx = hip.x() - hipMoved.x();
        float dy = hip.y() - hipMoved.y();
        float dz = hip.z() - hipMoved.z();
        model.body.x += dx;
        model.body.y += dy;
        model.body.z += dz;
        follow(model.head, HEAD_AT, m, hip, rx, ry, rz, def, "head");
        follow(model.leftArm, ARM_LEFT_AT, m, hip, rx, ry, rz, def, "arm_left");
        follow(model.rightArm, ARM_RIGHT_AT, m, hip, rx, ry, rz, def, "arm_right");
    }

    /** Move a child to follow the parent rotation about the hip, adding the delta. */
    private static void follow(ModelPart part, Vector3f attach, Matrix3f m, Vector3f hip,
            float rx, float ry, float rz, EmoteDefinition def, String name) {
        // Attach point relative to the hip; it is rotated with the torso and then moved back into
        // model space.
        Vector3f relative = new Vector3f(attach).sub(hip);
        Vector3f moved = m.transform(new Vector3f(relative)).add(hip);
        part.x += moved.x() - attach.x();
        part.y += moved.y() - attach.y();
        part.z += moved.z() - attach.z();
        // The torso angles are added component-wise to the child's own Euler angles.
        part.xRot += rx;
        part.yRot += ry;
        part.zRot += rz;

    }

    /** Snap the hat/jacket/sleeve/pants overlays to their (already emote-posed) base counterparts. */
    private static void copyOverlays(PlayerModel<?> model) {
        // Each overlay copies the full pose, both rotation and offset, of its base part.
        model.hat.copyFrom(model.head);
        model.jacket.copyFrom(model.body);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftPants.copyFrom(model.leftLeg);
        model.rightPants.copyFrom(model.rightLeg);
    }

    @Nullable
    private static ModelPart partOf(PlayerModel<?> model, String name) {
        return switch (name) {
            case "head" -> model.head;
            case "body" -> model.body;
            case "arm_left" -> model.leftArm;
            case "arm_right" -> model.rightArm;
            case "leg_left" -> model.leftLeg;
            case "leg_right" -> model.rightLeg;
            // Unknown part names give null, and apply() skips them.
            default -> null;
        };
    }

    /** Is {@code player} currently mid-emote? */
    public static boolean active(Player player) {
        return ClientEmotes.isPlaying(player.getUUID());
    }
}
