/*
 * Draws a second, fully lit pass of the crate model with a "_glowmask" texture derived from the
 * model's current texture. Decor crates get an eyes pass tinted plain white. Other crates get a
 * cutout pass tinted grey, at full brightness when the crate is rainbow. Both passes redraw the
 * already baked model through the renderer's reRender.
 */
package fr.evbeno.core.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.core.entity.NpcCrate;
import fr.evbeno.core.entity.NpcEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class NpcCrateGlowLayer extends GeoRenderLayer<NpcEntity>
{
	private static final float INTENSITY = 0.85f;
	private static final float INTENSITY_RAINBOW = 1.0f;

	public NpcCrateGlowLayer(GeoRenderer<NpcEntity> renderer)
	{
		super(renderer);
	}

	private static ResourceLocation glowmask(ResourceLocation texture)
	{
		// The mask path comes from replacing ".png" in the path, so "textures/a/b.png" becomes
		// "textures/a/b_glowmask.png" in the same namespace.
		return ResourceLocation.fromNamespaceAndPath(texture.getNamespace(), texture.getPath().replace(".png", "_glowmask.png"));
	}

	@Override
	public void render(PoseStack poseStack, NpcEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay)
	{
		NpcCrate crate = animatable.crate();
		ResourceLocation base = getRenderer().getGeoModel().getTextureResource(animatable);
		if (crate != null && crate.decor)
		{
			RenderType eyes = RenderType.eyes(glowmask(base));
			getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, eyes, bufferSource.getBuffer(eyes), partialTick,
					LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
			return;
		}
		// A null crate falls back to the ordinary intensity.
		float intensity = (crate != null && crate.rainbow()) ? INTENSITY_RAINBOW : INTENSITY;
		// 0.85 × 255 = 216.75, which rounds to 217; rainbow crates get 255.
		int grey = Math.round(intensity * 255f);
		RenderType emissive = RenderType.entityCutoutNoCullZOffset(glowmask(base));
		// The grey goes into all three channels with opaque alpha, so 217 packs to 0xFFD9D9D9.
		getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, emissive, bufferSource.getBuffer(emissive), partialTick,
				LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0xFF000000 | grey << 16 | grey << 8 | grey);
	}
}
