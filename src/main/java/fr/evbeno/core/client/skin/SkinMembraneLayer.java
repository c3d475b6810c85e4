/*
 * Draws textured, double-sided panels whose four corners are pinned to named bones of the worn
 * cosmetic's model. trackBones switches on matrix tracking for every bone a corner names, and
 * render then reads those bones' model-space matrices each frame to place the corners. Each panel
 * is emitted as a front quad and a back quad with reversed vertex order, and a panel is skipped
 * whenever one of its bones or matrices is missing.
 */
package fr.evbeno.core.client.skin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.core.skin.SkinEntry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Rendu des voiles de cosmetique.
 *
 * Les membranes sont des panneaux definis par 4 coins rattaches a des os du modele.
 * On lit les matrices des os a l'execution pour plaquer une texture dessus.
 * Une face recto et une verso sont dessinees.
 */
public final class SkinMembraneLayer extends GeoRenderLayer<WornSkin> {

    public SkinMembraneLayer(GeoRenderer<WornSkin> renderer) {
        super(renderer);
    }

    /** Active le suivi matriciel des os utilises par les voiles. */
    public static void trackBones(BakedGeoModel model, SkinEntry entry) {
        // Calling this again is cheap: a bone already tracking is left as is.
        if (!entry.hasMembranes()) return;
        for (SkinEntry.Membrane panel : entry.membranes()) {
            for (SkinEntry.Corner corner : panel.corners()) {
                GeoBone bone = find(model, corner.bone());
                // A bone name that matches nothing is skipped here, and render later drops that
                // panel.
                if (bone != null && !bone.isTrackingMatrices()) bone.setTrackingMatrices(true);
            }
        }
    }

    @Override
    public void render(PoseStack poseStack, WornSkin animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {

        var entry = animatable.entry();
        if (entry == null || !entry.hasMembranes()) return;

        // Double face, sans culling.
        RenderType type = RenderType.entityCutoutNoCull(entry.membraneTexture());
        VertexConsumer vc = UvStripSource.unwrap(bufferSource).getBuffer(type);

        // One pose is captured for all panels, so corners are turned into final positions here and
        // the vertices are written without a further transform.
        PoseStack.Pose last = poseStack.last();
        Matrix4f pose = last.pose();

        for (var panel : entry.membranes()) {
            Vector3f[] p = corners(bakedModel, panel, pose);
            // A null result skips only this panel; the others are still drawn.
            if (p == null) continue;
            quad(vc, last, p, panel, packedLight, false);   // recto
            quad(vc, last, p, panel, packedLight, true);    // verso, points inverses
        }
    }

    // position du coin = pose * M_os * (point / 16)
    @Nullable
    private static Vector3f[] corners(BakedGeoModel model, SkinEntry.Membrane panel, Matrix4f pose) {
        var list = panel.corners();
        Vector3f[] out = new Vector3f[4];
        // Only the first four corners are read, and a list shorter than four throws from list.get.
        for (int i = 0; i < 4; i++) {
            var c = list.get(i);
            GeoBone bone = find(model, c.bone());
            if (bone == null) return null;
            Matrix4f boneSpace = bone.getModelSpaceMatrix();
            if (boneSpace == null) return null;
            // Corner values are in sixteenths of a block, so a corner at (8, 16, 0) becomes (0.5,
            // 1, 0).
            Vector3f v = new Vector3f(c.x() / 16f, c.y() / 16f, c.z() / 16f);
            // The bone matrix is applied before the pose, taking the point from bone space to
            // model space and then to render space.
            boneSpace.transformPosition(v);
            pose.transformPosition(v);
            out[i] = v;
        }
        return out;
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose pose, Vector3f[] p, SkinEntry.Membrane panel,
                             int light, boolean back) {
        // UVs are indexed by corner, so when the back face reverses the order, each texture corner
        // stays on the same point.
        float[][] uv = {
                { panel.u0(), panel.v1() },   // p0
                { panel.u0(), panel.v0() },   // p1
                { panel.u1(), panel.v0() },   // p2
                { panel.u1(), panel.v1() },   // p3
        };

        for (int i = 0; i < 4; i++) {
            // For the back face, i = 0 gives k = 3, so p3, p2, p1, p0 are emitted and the winding
            // flips.
            int k = back ? (3 - i) : i;
            Vector3f v = p[k];
            // The normal is a fixed +Y or -Y passed through the pose, not derived from the corner
            // positions.
            vc.addVertex(v.x(), v.y(), v.z())
              .setColor(255, 255, 255, 255)
              .setUv(uv[k][0], uv[k][1])
              .setOverlay(OverlayTexture.NO_OVERLAY)
              .setLight(light)
              .setNormal(pose, 0, back ? -1f : 1f, 0);
        }
    }

    /**
     * Depth-first search; if two bones share a name, the first one reached in top-level order
     * wins.
     */
    @Nullable
    private static GeoBone find(BakedGeoModel model, String name) {
        for (GeoBone b : model.topLevelBones()) {
            GeoBone found = find(b, name);
            if (found != null) return found;
        }
        return null;
    }

    @Nullable
    private static GeoBone find(GeoBone bone, String name) {
        if (name.equals(bone.getName())) return bone;
        for (GeoBone child : bone.getChildBones()) {
            GeoBone found = find(child, name);
            if (found != null) return found;
        }
        return null;
    }
}
