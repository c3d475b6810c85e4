package fr.evbeno.core.client.rebox;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Emissive glow for the Rebox prop.
 *
 * <p>Re-renders the model with its <b>glowmask</b> texture (the base texture path with
 * {@code .png} replaced by {@code _glowmask.png}) through {@link RenderType#entityCutoutNoCullZOffset},
 * at full brightness and tinted grey by {@link ReboxScene#glowIntensity()}. Below
 * {@link #MIN_INTENSITY} the extra pass is skipped.
 */
public final class ReboxGlowLayer extends GeoRenderLayer<ReboxProp> {

    /** Skip the extra pass while the glow intensity is below this. */
    private static final float MIN_INTENSITY = 0.02f;

    public ReboxGlowLayer(GeoRenderer<ReboxProp> renderer) {
        super(renderer);
    }

    /** Intensity → an opaque grey ARGB color. */
    private static int packed(float intensity) {
        // E.g. 0.5 → round(127.5) = 128 → 0xFF808080. Values above 1 saturate to white and
        // negatives to black.
        int c = Math.max(0, Math.min(255, Math.round(intensity * 255f)));
        return 0xFF000000 | (c << 16) | (c << 8) | c;
    }

    /** The glowmask sibling of a texture: {@code <name>.png → <name>_glowmask.png}. */
    private static ResourceLocation glowmask(ResourceLocation base) {
        // String.replace changes every ".png" in the path, not only the suffix.
        return ResourceLocation.fromNamespaceAndPath(base.getNamespace(),
                base.getPath().replace(".png", "_glowmask.png"));
    }

    @Override
    public void render(PoseStack poseStack, ReboxProp animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        float intensity = ReboxScene.glowIntensity();
        // Below 0.02 the whole re-render is skipped, not just dimmed.
        if (intensity < MIN_INTENSITY) {
            return;
        }
        ResourceLocation base = getRenderer().getGeoModel().getTextureResource(animatable);
        RenderType emissive = RenderType.entityCutoutNoCullZOffset(glowmask(base));
        // Push/pop keeps this translate from leaking into later layers.
        poseStack.pushPose();
        poseStack.translate(-0.5, -0.51, -0.5);
        // Full brightness makes the glowmask ignore world light, and the grey tint scales its
        // strength with intensity.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable,
                emissive, bufferSource.getBuffer(emissive),
                partialTick, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, packed(intensity));
        poseStack.popPose();
    }
}
