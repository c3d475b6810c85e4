package fr.evbeno.core.client.skin;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.evbeno.core.skin.SkinEntry;
import fr.evbeno.core.skin.SkinRegistry;
import fr.evbeno.core.skin.SkinSlot;

import javax.annotation.Nullable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * Renders every worn skin model on top of each player.
 *
 * <p>Each anchor of a skin is drawn on the matching limb of the vanilla player model, which is
 * already posed, so body turn, facing and pitch come from those parts. For each anchor only the
 * model's branch under the bone of the same name is shown.
 */
public final class WornSkinLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	private final SkinObjectRenderer renderer = new SkinObjectRenderer();

	public WornSkinLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void render(PoseStack pose, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
			float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
			float headPitch) {
		if (player.isInvisible() || player.isSpectator()) {
			return;
		}

		// Aura has no model; its particles come from SkinParticleEmitters.
		for (SkinSlot slot : SkinSlot.values()) {
			if (slot == SkinSlot.AURA) {
				continue; // no model — renders nothing
			}
			String id = ClientSkinTracker.equipped(player.getUUID(), slot);
			if (id == null) {
				continue;
			}
			SkinEntry entry = SkinRegistry.byId(id);
			if (entry == null) {
				continue;
			}
			renderSkin(pose, buffer, packedLight, player, slot, entry, partialTick);
		}
	}

	private void renderSkin(PoseStack pose, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
			SkinSlot slot, SkinEntry entry, float partialTick) {
		WornSkin worn = ClientSkinTracker.animatableFor(player.getUUID(), slot, entry);
		// The player counts as moving while its walk distance changes.
		worn.setMoving(player.walkDist != player.walkDistO);

		// Pick the strip frame from the world's game time.
		if (entry.texturedStrip()) {
			long time = player.level().getGameTime();
			// Wrapped before any anchor renders, so every branch samples the same frame.
			buffer = UvStripSource.wrap(buffer, entry.textureFrames(), entry.textureFrameAt(time));
		}

		GeoModel<WornSkin> model = renderer.getGeoModel();
		BakedGeoModel baked = model.getBakedModel(model.getModelResource(worn));
		if (baked == null) {
			return;
		}
		SkinMembraneLayer.trackBones(baked, entry);

		for (String anchor : entry.anchors()) {
			// Anchors with no vanilla limb are skipped.
			ModelPart part = limb(anchor);
			if (part == null) {
				continue;
			}

			// A null bone, when the model has none named after the anchor, makes showOnly show the
			// whole model on this limb.
			GeoBone bone = findAnchor(baked, anchor, entry);

			// Only the anchor's branch is drawn on this limb.
			showOnly(baked, bone);
			pose.pushPose();
			part.translateAndRotate(pose);
			// The limb group is Y-down; the GeoModel is Y-up.
			pose.scale(-1.0f, -1.0f, 1.0f);

			// Per-anchor offset, then the skin's scale.
			double[] off = SkinOffsets.offset(entry, anchor);
			// Applied after the flip, so in the model's Y-up axes, and before the scale, so not
			// scaled by it.
			pose.translate(off[0], off[1], off[2]);

			float s = (float) SkinOffsets.scale(entry);
			pose.scale(s, s, s);

			// Move the anchor bone's pivot onto the limb's origin.
			if (bone != null) {
				// Pivots are in model pixels, 16 to a block; done after the scale, so the shift is
				// scaled with the model.
				pose.translate(-bone.getPivotX() / 16.0, -bone.getPivotY() / 16.0, -bone.getPivotZ() / 16.0);
			}

			renderer.render(pose, worn, buffer, null, null, packedLight, partialTick);
			pose.popPose();
		}

		// The baked model is cached and reused on later renders, so the visibility flags are
		// cleared once all anchors are drawn.
		restore(baked);
	}

	@Nullable
	private ModelPart limb(String anchor) {
		PlayerModel<AbstractClientPlayer> m = getParentModel();
		return switch (anchor) {
			case "head" -> m.head;
			case "body" -> m.body;
			case "arm_left" -> m.leftArm;
			case "arm_right" -> m.rightArm;
			case "leg_left" -> m.leftLeg;
			case "leg_right" -> m.rightLeg;
			default -> null;
		};
	}

	/**
	 * The model's bone named after {@code anchor}, or null when the entry doesn't use that anchor or
	 * the model has no such bone.
	 */
	@Nullable
	private static GeoBone findAnchor(BakedGeoModel model, String anchor, SkinEntry entry) {
		if (!entry.anchors().contains(anchor)) {
			return null;
		}
		for (GeoBone b : model.topLevelBones()) {
			GeoBone found = search(b, anchor);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Nullable
	private static GeoBone search(GeoBone bone, String name) {
		if (name.equals(bone.getName())) {
			return bone;
		}
		for (GeoBone child : bone.getChildBones()) {
			GeoBone found = search(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Shows only {@code keep} and its descendants. Its ancestors are hidden but keep their path to it
	 * open; every other branch is hidden. A null {@code keep} shows everything.
	 */
	private static void showOnly(BakedGeoModel model, @Nullable GeoBone keep) {
		for (GeoBone b : model.topLevelBones()) {
			apply(b, keep);
		}
	}

	private static void apply(GeoBone bone, @Nullable GeoBone keep) {
		if (keep == null) {
			bone.setHidden(false);
			bone.setChildrenHidden(false);
			for (GeoBone child : bone.getChildBones()) {
				apply(child, keep);
			}
			return;
		}
		if (bone == keep) {
			bone.setHidden(false);
			bone.setChildrenHidden(false);
			return;
		}
		boolean ancestor = contains(bone, keep);
		// setHidden hides only this bone's own cubes; leaving its children open keeps the path to
		// keep drawn.
		bone.setHidden(true);
		bone.setChildrenHidden(!ancestor); // open only the path down to the one branch we draw
		if (ancestor) {
			for (GeoBone child : bone.getChildBones()) {
				apply(child, keep);
			}
		}
	}

	/**
	 * Matches by identity, since keep is the exact bone instance from this baked model.
	 */
	private static boolean contains(GeoBone bone, GeoBone target) {
		for (GeoBone child : bone.getChildBones()) {
			if (child == target || contains(child, target)) {
				return true;
			}
		}
		return false;
	}

	private static void restore(BakedGeoModel model) {
		for (GeoBone b : model.topLevelBones()) {
			restore(b);
		}
	}

	private static void restore(GeoBone bone) {
		// Clear the hide flags so later renders of the model see every bone.
		bone.setHidden(false);
		bone.setChildrenHidden(false);
		for (GeoBone child : bone.getChildBones()) {
			restore(child);
		}
	}

}
