// Stand-in for the game's LivingEntityRenderer: poses the model from the entity (head yaw/pitch from
// its rotations), walks it, then its layers; nothing is drawn (the pose goes to the level renderer's record).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

import com.mojang.math.Axis;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        poseStack.pushPose();
        // The current body and head rotations are used as they stand, not blended from the last
        // tick by partialTick as the game does.
        float bodyRot = entity.yBodyRot;
        float netHeadYaw = entity.yHeadRot - bodyRot;
        float headPitch = entity.getXRot();
        float ageInTicks = entity.tickCount + partialTick;
        // Only the body turn is applied here, while the game's setupRotations would also tip a
        // dying entity over and lay a sleeping one down.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, poseStack, partialTick);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        // Walk position and speed are passed as 0, so limbs never swing, while the game takes them
        // from the entity's walk animation.
        model.prepareMobModel(entity, 0.0F, 0.0F, partialTick);
        model.setupAnim(entity, 0.0F, 0.0F, ageInTicks, netHeadYaw, headPitch);
        LevelRenderer.drew("model", posed(model, bodyRot));
        RenderType renderType = model.renderType(getTextureLocation(entity));
        model.renderToBuffer(poseStack, buffer.getBuffer(renderType), packedLight, getOverlayCoords(entity, 0.0F), -1);
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, buffer, packedLight, entity, 0.0F, 0.0F, partialTick, ageInTicks, netHeadYaw,
                        headPitch);
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** The model as setupAnim left it: wide or slim for a player model, the head's turn in the world and the arms' in degrees. */
    private static String posed(EntityModel<?> model, float bodyRot) {
        String name = model instanceof PlayerModel<?> p ? (p.isSlim() ? "slim" : "wide") : model.getClass().getSimpleName();
        if (!(model instanceof HumanoidModel<?> h)) return name;
        return name + ", head yaw " + wrapped(bodyRot + Math.toDegrees(h.head.yRot)) + " pitch "
                + deg(h.head.xRot) + ", right arm " + deg(h.rightArm) + ", left arm " + deg(h.leftArm);
    }

    private static String deg(ModelPart part) {
        return deg(part.xRot) + " " + deg(part.yRot) + " " + deg(part.zRot);
    }

    private static long deg(float radians) {
        return wrapped(Math.toDegrees(radians));
    }

    /** Whole degrees, above -180 up to 180. */
    private static long wrapped(double degrees) {
        return Math.round(degrees - 360 * Math.ceil((degrees - 180) / 360));
    }

    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(entity.hurtTime > 0));
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {}
}
