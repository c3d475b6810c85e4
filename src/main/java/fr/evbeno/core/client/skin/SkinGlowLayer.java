package fr.evbeno.core.client.skin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.core.skin.SkinEntry;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Rendu d'emission pour les cosmetiques glow.
 *
 * On relance le rendu du modele avec le masque d'emission, dans un pipeline
 * {@code entityCutoutNoCullZOffset}, avec une lumiere maximale ({@code LightTexture.FULL_BRIGHT}) et sans culling.
 * Les os ({@code _glow}) sont forces a hidden="false" avant le rendu.
 */
public final class SkinGlowLayer extends GeoRenderLayer<WornSkin> {

    /**
     * Only glow entries get this extra pass; the base model is drawn by the renderer itself.
     */
    public SkinGlowLayer(GeoRenderer<WornSkin> renderer) {
        super(renderer);
    }

    /** Chemin du masque d'emission a cote de la texture : "..._glowmask.png". */
    private static ResourceLocation glowmask(ResourceLocation texture) {
        // Every ".png" in the path is replaced, e.g. "skin/halo.png" gives
        // "skin/halo_glowmask.png". A path without ".png" comes back unchanged.
        return ResourceLocation.fromNamespaceAndPath(
                texture.getNamespace(),
                texture.getPath().replace(".png", "_glowmask.png"));
    }

    private static void unhideGlow(GeoBone bone) {
        if (bone.getName() != null && bone.getName().endsWith("_glow"))
            bone.setHidden(false);
        for (GeoBone child : bone.getChildBones())
            unhideGlow(child);
    }

    @Override
    public void render(PoseStack poseStack, WornSkin animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {

        SkinEntry entry = animatable.entry();
        if (entry == null || !entry.glow())
            return;

        // Bones ending in "_glow" are shown before the re-render so they reach the emissive pass.
        // Nothing here hides them again.
        for (GeoBone b : bakedModel.topLevelBones()) {
            unhideGlow(b);
        }

        RenderType emissive = RenderType.entityCutoutNoCullZOffset(glowmask(entry.texture()));
        poseStack.pushPose();
        // This translation is popped right after the re-render, so it only moves this pass.
        poseStack.translate(-0.5, -0.51, -0.5);

        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, emissive,
                bufferSource.getBuffer(emissive), partialTick, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, -1);
        poseStack.popPose();
    }
}
