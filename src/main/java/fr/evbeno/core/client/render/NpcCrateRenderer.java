/*
 * Renders NPC crates as GeckoLib entities with extra motion and light. Non-decor crates grow as
 * the local player nears, spin or float and sway on a per-entity phase, and within 32 blocks of
 * the camera get a floor glow and a halo behind them. Decor crates stand still and may face the
 * camera; plate crates are drawn full bright with a single shared normal, and NpcPlateText draws
 * their text. The inTurn flag holds back the name tag during the model pass so it is drawn once
 * afterwards, outside the rotated pose.
 */
package fr.evbeno.core.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.entity.NpcCrate;
import fr.evbeno.core.entity.NpcEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class NpcCrateRenderer extends GeoEntityRenderer<NpcEntity>
{
	/**
	 * With 1200 ticks per minute, 4 turns come to 1.2 degrees per tick.
	 */
	private static final float TURNS_PER_MINUTE = 4f;
	/**
	 * Ticks per float and sway cycle.
	 */
	private static final float PERIOD = 90f;
	private static final float SWAY = 8f;
	private static final float FLOAT = 0.06f;
	private static final float CENTRE = 0.45f;

	/**
	 * Adds up to 12% to the scale, eased in between 4 and 2 blocks from the player.
	 */
	private static final float WELCOME = 0.12f;
	private static final double WELCOME_FAR = 4.0;
	private static final double WELCOME_NEAR = 2.0;

	private static final double LIGHT_RANGE = 32.0;
	private static final float FLOOR_RADIUS = 0.75f;
	private static final float HALO_RADIUS = 0.8f;
	private static final float HALO_BACK = 0.35f;

	private static final float TWO_PI = (float) (Math.PI * 2.0);

	private static final ResourceLocation GLOW = EvbenoCore.rl("textures/entity/crate_glow.png");

	public NpcCrateRenderer(EntityRendererProvider.Context context)
	{
		super(context, new NpcCrateModel());
		// A zero radius removes the vanilla entity shadow.
		this.shadowRadius = 0f;
		addRenderLayer(new NpcCrateGlowLayer(this));
	}

	@Override
	public void render(NpcEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
	{
		NpcCrate crate = entity.crate();
		if (crate == null) return;
		if (crate.decor)
		{
			renderDecor(entity, crate, entityYaw, partialTick, poseStack, buffer, packedLight);
			return;
		}
		// With size 1, model scale 1 and the player 3 blocks away, nearness is 0.5, so the scale
		// is 1.06.
		float scale = crate.size() * entity.modelScale() * (1f + WELCOME * nearness(entity));
		this.scaleWidth = scale;
		this.scaleHeight = scale;

		// Taking the game time modulo 1200 keeps the float small; at the wrap the spin has made
		// exactly 4 whole turns.
		float ticks = entity.level().getGameTime() % 1200L + partialTick;
		// One of 16 phase offsets per entity, so neighbouring crates do not move in step; id 20
		// gives 4/16 of a turn.
		float offset = (entity.getId() % 16) / 16f * TWO_PI;
		float phase = (ticks / PERIOD) * TWO_PI + offset;

		Vec3 camera = this.entityRenderDispatcher.camera.getPosition();
		double dx = camera.x - entity.getX();
		// dy is measured to the crate's centre, CENTRE × scale above its feet, which is where the
		// halo sits.
		double dy = camera.y - (entity.getY() + CENTRE * scale);
		double dz = camera.z - entity.getZ();

		poseStack.pushPose();
		if (entity.spinning())
		{
			// Spinning ignores entityYaw and turns by game time only.
			poseStack.mulPose(Axis.YP.rotationDegrees(ticks * TURNS_PER_MINUTE * 360f / 1200f));
		}
		else
		{
			// The bob uses sine shifted by a quarter cycle, so it peaks while the sway crosses
			// zero; the sway adds ±8 degrees to the facing.
			poseStack.translate(0, Mth.sin(phase + Mth.HALF_PI) * FLOAT, 0);
			poseStack.mulPose(Axis.YP.rotationDegrees(-entityYaw + Mth.sin(phase) * SWAY));
		}
		renderTurned(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
		poseStack.popPose();

		// The tag is drawn after popPose, so it neither spins nor bobs.
		nameTag(entity, partialTick, poseStack, buffer, packedLight);

		if (dx * dx + dy * dy + dz * dz < LIGHT_RANGE * LIGHT_RANGE)
		lights(entity, crate, poseStack, buffer, scale, ticks, phase, dx, dy, dz);
	}

	// Decor crates stand still instead of spinning and floating; billboard ones turn to face the camera.
	private void renderDecor(NpcEntity entity, NpcCrate crate, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
	{
		// Decor crates ignore crate size and the approach growth.
		float scale = entity.modelScale();
		this.scaleWidth = scale;
		this.scaleHeight = scale;

		float yaw = entityYaw;
		if (crate.billboard)
		{
			Vec3 camera = this.entityRenderDispatcher.camera.getPosition();
			double dx = camera.x - entity.getX();
			double dz = camera.z - entity.getZ();
			// Faces the camera with atan2(-dx, dz); when the camera is almost straight overhead,
			// the entity's own yaw is kept.
			if (dx * dx + dz * dz > 1.0e-6) yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
		}
		poseStack.pushPose();
		poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));

		if (crate.plate)
		{
			// Every quad gets the pose's up vector as its normal, so the whole plate shades
			// evenly.
			this.plateNormal = poseStack.last().normal().transform(new Vector3f(0.0f, 1.0f, 0.0f));
			try
			{
				renderTurned(entity, entityYaw, partialTick, poseStack, buffer, LightTexture.FULL_BRIGHT);
			}
			finally
			{
				// Cleared in finally so later crates use their own quad normals again.
				this.plateNormal = null;
			}
		}
		else renderTurned(entity, entityYaw, partialTick, poseStack, buffer, packedLight);

		// Drawn inside the yaw pose so the text turns with the plate.
		if (crate.plate) NpcPlateText.render(entity, scale, partialTick, poseStack, buffer);
		poseStack.popPose();

		nameTag(entity, partialTick, poseStack, buffer, packedLight);
	}

	// Renders the model in the turned pose with the name tag suppressed; the tag is drawn separately afterwards.
	private void renderTurned(NpcEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
	{
		// The flag makes renderNameTag skip the tag during the parent render; finally clears it even if
		// rendering throws, so later tags still show.
		this.inTurn = true;
		try
		{
			super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
		}
		finally
		{
			this.inTurn = false;
		}
	}

	private void nameTag(NpcEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
	{
		if (shouldShowName(entity)) renderNameTag(entity, entity.getDisplayName(), poseStack, buffer, packedLight, partialTick);
	}

	private boolean inTurn;
	private Vector3f plateNormal;

	@Override
	protected void renderNameTag(NpcEntity entity, Component name, PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick)
	{
		// Set only while renderTurned runs the parent render.
		if (this.inTurn) return;
		super.renderNameTag(entity, name, poseStack, buffer, packedLight, partialTick);
	}

	@Override
	public void createVerticesOfQuad(GeoQuad quad, Matrix4f poseState, Vector3f normal, VertexConsumer buffer, int packedLight, int packedOverlay, int colour)
	{
		// Uses the plate normal in place of each quad's own while a plate is drawn.
		super.createVerticesOfQuad(quad, poseState, this.plateNormal != null ? this.plateNormal : normal, buffer, packedLight, packedOverlay, colour);
	}

	@Override
	public RenderType getRenderType(NpcEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick)
	{
		NpcCrate crate = animatable.crate();
		// Plate is checked before decor, so a crate with both flags gets cutout rather than
		// translucent.
		if (crate != null && crate.plate) return RenderType.entityCutout(texture);
		if (crate != null && crate.decor) return RenderType.entityTranslucentCull(texture);
		return super.getRenderType(animatable, texture, bufferSource, partialTick);
	}

	@Override
	protected void applyRotations(NpcEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale)
	{
		// Ignores the entity's yaw because render and renderDecor already applied the facing to
		// the pose; only the fixed half turn is added here.
		poseStack.mulPose(Axis.YP.rotationDegrees(180f));
	}

	private static float nearness(NpcEntity entity)
	{
		Player player = Minecraft.getInstance().player;
		if (player == null) return 0f;
		double d = Math.sqrt(player.distanceToSqr(entity));
		float t = Mth.clamp((float) ((WELCOME_FAR - d) / (WELCOME_FAR - WELCOME_NEAR)), 0f, 1f);
		// Smoothstep of t, where t is 0 at 4 blocks or farther and 1 at 2 or nearer; at 3.5 blocks
		// t = 0.25, which eases to 0.156.
		return t * t * (3f - 2f * t);
	}

	private static int colour(NpcCrate crate, float ticks)
	{
		// Rainbow hue goes round once every 240 ticks at 0.8 saturation.
		return crate.rainbow() ? Mth.hsvToRgb((ticks / 240f) % 1f, 0.8f, 1f) : crate.colour;
	}

	private void lights(NpcEntity entity, NpcCrate crate, PoseStack poseStack, MultiBufferSource buffer, float scale, float ticks, float phase, double dx, double dy, double dz)
	{
		int rgb = colour(crate, ticks);
		float strength = crate.light;

		// Pulses between 0.7 and 1.0 with the sway phase.
		float breath = 0.85f + 0.15f * Mth.sin(phase);
		VertexConsumer vc = buffer.getBuffer(RenderType.eyes(GLOW));

		float r = FLOOR_RADIUS * scale;
		poseStack.pushPose();
		// The floor quad is raised slightly so it does not sit exactly on the ground surface.
		poseStack.translate(0, 0.02f, 0);
		quad(vc, poseStack.last(), rgb, strength * 0.55f * breath,
				new float[]{-r, 0, -r, -r, 0, r, r, 0, r, r, 0, -r}, 0, 1, 0);
		poseStack.popPose();

		double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// With the camera at the centre there is no direction to push the halo along.
		if (dist < 1.0e-3) return;

		float back = HALO_BACK * scale;
		float h = HALO_RADIUS * scale;
		poseStack.pushPose();
		// Moves the halo 0.35 × scale away from the camera along the camera-to-centre line, so it
		// sits behind the crate as seen.
		poseStack.translate((float) (-dx / dist * back), CENTRE * scale + (float) (-dy / dist * back), (float) (-dz / dist * back));
		// Turns the quad to face the camera.
		poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
		quad(vc, poseStack.last(), rgb, strength * 0.32f * breath,
				new float[]{-h, -h, 0, -h, h, 0, h, h, 0, h, -h, 0}, 0, 0, 1);
		poseStack.popPose();
	}

	private static void quad(VertexConsumer vc, PoseStack.Pose pose, int rgb, float strength, float[] c, float nx, float ny, float nz)
	{
		// Brightness is applied to the colour while alpha stays 255; 0xFF8000 at 0.55 gives 140,
		// 70, 0.
		int r = Math.round(((rgb >> 16) & 0xFF) * strength);
		int g = Math.round(((rgb >> 8) & 0xFF) * strength);
		int b = Math.round((rgb & 0xFF) * strength);
		float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
		for (int i = 0; i < 4; i++) vertex(vc, pose, c[i * 3], c[i * 3 + 1], c[i * 3 + 2], r, g, b, uv[i][0], uv[i][1], nx, ny, nz);
		// Emits the corners again in reverse order, giving the quad a face in each winding.
		for (int i = 3; i >= 0; i--) vertex(vc, pose, c[i * 3], c[i * 3 + 1], c[i * 3 + 2], r, g, b, uv[i][0], uv[i][1], nx, ny, nz);
	}

	private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, int r, int g, int b, float u, float v, float nx, float ny, float nz)
	{
		vc.addVertex(pose.pose(), x, y, z).setColor(r, g, b, 255).setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(pose, nx, ny, nz);
	}
}
