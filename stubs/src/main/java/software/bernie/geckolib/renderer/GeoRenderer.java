// Stand-in for GeckoLib's GeoRenderer: the render pass of a GeckoLib model, run without drawing: it runs the
// controllers, walks the bone tree (honouring the hide flags, filling tracked bone matrices) and calls the layers;
// the model, bones shown, scale and clips playing go to the level renderer's record.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    List<GeoRenderLayer<T>> getRenderLayers();

    default long getInstanceId(T animatable) {
        return System.identityHashCode(animatable);
    }

    default ResourceLocation getTextureLocation(T animatable) {
        return getGeoModel().getTextureResource(animatable);
    }

    default RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /** Set-up before the bones are walked (e.g. the object renderer's centring translation). */
    default void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
    }

    /**
     * One full render: animations, the model, then the layers. The pose stack is left as it was.
     */
    default void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType,
            VertexConsumer buffer, float yaw, float partialTick, int packedLight) {
        poseStack.pushPose();
        // Fixed at 0 here; GeckoLib takes it from getPackedOverlay, which for living entities adds
        // the red hurt tint.
        int packedOverlay = 0;
        GeoModel<T> model = getGeoModel();
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        ResourceLocation texture = getTextureLocation(animatable);
        if (renderType == null && texture != null) renderType = getRenderType(animatable, texture, bufferSource, partialTick);
        if (buffer == null && renderType != null && bufferSource != null) buffer = bufferSource.getBuffer(renderType);

        preRender(poseStack, animatable, baked, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, -1);
        long instanceId = getInstanceId(animatable);
        // Limb swing, swing amount and moving are always 0, 0 and false here; GeckoLib's entity
        // renderer derives them from a living entity's walk animation, so controllers keyed on
        // movement see the entity standing.
        model.handleAnimations(animatable, instanceId, new AnimationState<>(animatable, 0, 0, partialTick, false));
        // GeckoLib has no such record: this stub reports each frame as text to LevelRenderer.drew.
        // With an identity pose stack on entry and an entity yaw of 90, preRender turns 90 degrees
        // about Y, so the front vector (0,0,1) becomes (1,0,0) and the yaw printed is atan2(1,0),
        // 90; an entity yaw of 0 turns 180 degrees and prints 180.
        LevelRenderer.drew("geo", drawn(model.getModelResource(animatable), baked, poseStack,
                animatable.getAnimatableInstanceCache().getManagerForId(instanceId)));
        poseStack.pushPose();
        actuallyRender(poseStack, animatable, baked, renderType, bufferSource, buffer, false, partialTick, packedLight,
                packedOverlay, -1);
        poseStack.popPose();
        applyRenderLayers(poseStack, animatable, baked, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /** For the level renderer's record: the model, its topmost bones shown, its scale, its turn about Y and the clips playing. */
    private static String drawn(ResourceLocation location, BakedGeoModel baked, PoseStack poseStack,
            AnimatableManager<?> manager) {
        List<String> bones = new ArrayList<>();
        shown(baked.topLevelBones(), bones);
        List<String> clips = new ArrayList<>();
        for (AnimationController<?> controller : manager.getAnimationControllers().values()) {
            if (controller.playing() != null) clips.add(controller.playing());
        }
        Vector3f scale = poseStack.last().pose().getScale(new Vector3f());
        Vector3f front = poseStack.last().pose().transformDirection(new Vector3f(0, 0, 1));
        return location + (bones.isEmpty() ? "" : " on " + String.join(", ", bones))
                + String.format(Locale.ROOT, " scale %.2f yaw %.0f", scale.y, Math.toDegrees(Math.atan2(front.x, front.z)))
                + (clips.isEmpty() ? "" : " anim " + String.join(", ", clips));
    }

    /**
     * Lists the topmost bones that are not hidden; a hidden bone that still shows its children is
     * skipped, and its children are searched in its place.
     */
    private static void shown(List<GeoBone> bones, List<String> out) {
        for (GeoBone bone : bones) {
            if (!bone.isHidden()) out.add(bone.getName());
            else if (!bone.isHidingChildren()) shown(bone.getChildBones(), out);
        }
    }

    /** Walks the top-level bones. */
    default void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
            int packedOverlay, int colour) {
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
        }
    }

    /** Applies the bone's transform, then its cubes unless hidden, then its children unless hidden. */
    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
            int packedOverlay, int colour) {
        poseStack.pushPose();
        bone.updateMatrices();
        poseStack.translate(bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        poseStack.translate(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        poseStack.mulPose(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.translate(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
        if (!bone.isHidden()) {
            renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        }
        if (!bone.isHidingChildren()) {
            for (GeoBone child : bone.getChildBones()) {
                renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick,
                        packedLight, packedOverlay, colour);
            }
        }
        poseStack.popPose();
    }

    /** The stand-in's bones carry no cubes: nothing is drawn. */
    default void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight,
            int packedOverlay, int colour) {
    }

    /** Would emit a quad's four vertices; the stand-in draws nothing. */
    default void createVerticesOfQuad(GeoQuad quad, Matrix4f poseState, Vector3f normal, VertexConsumer buffer,
            int packedLight, int packedOverlay, int colour) {
    }

    default void applyRenderLayers(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            layer.render(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        }
    }

    /** Renders the model again (a layer's extra pass), without animations or layers. */
    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
            RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        preRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, colour);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick, packedLight,
                packedOverlay, colour);
        poseStack.popPose();
    }
}
