package fr.evbeno.core.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.evbeno.core.entity.NpcEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Rendu d'un {@link NpcEntity} comme un joueur Steve/Alex portant son skin.
 * Deux modèles compilés d'avance (large / slim) sont réutilisés tout au long
 * de la session : inutile de recompiler un {@code PlayerModel} par frame. Un PNJ
 * sans skin tombe sur le squelette de Steve avec le skin par défaut, ce qui
 * reste lisible au lieu de disparaître.
 */
public class NpcRenderer extends MobRenderer<NpcEntity, PlayerModel<NpcEntity>> {
    // Un PNJ tourne vers le joueur dans ce rayon, pas partout sur la map.
    private static final double LOOK_DISTANCE = 12.0;

    private final PlayerModel<NpcEntity> wide;
    private final PlayerModel<NpcEntity> slim;
    /** Un PNJ deguise en caisse ou en decor est dessine par le rendu GeckoLib. */
    private final NpcCrateRenderer crates;

    public NpcRenderer(EntityRendererProvider.Context context) {
        // The superclass keeps this wide model in model; render swaps that field between the two
        // models.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        // Captured before any render call reassigns model, so the wide model stays reachable after
        // a slim NPC is drawn.
        this.wide = model;
        this.slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        this.crates = new NpcCrateRenderer(context);
    }

    @Override
    public ResourceLocation getTextureLocation(NpcEntity entity) {
        // A loaded skin wins over the stored string, which is only read until the download
        // finishes.
        PlayerSkin skin = playerSkin(entity);
        if (skin != null) return skin.texture();

        String stored = entity.skin();
        if (stored == null || stored.isBlank()) return DefaultPlayerSkin.getDefaultTexture();
        ResourceLocation parsed = ResourceLocation.tryParse(stored);
        // tryParse gives null for a malformed string, and an empty path names no texture. Both
        // fall back to the default skin.
        return (parsed != null && !parsed.getPath().isEmpty()) ? parsed : DefaultPlayerSkin.getDefaultTexture();
    }

    /** Skin graphique du PNJ une fois sa texture chargee, sinon {@code null}. */
    private PlayerSkin playerSkin(NpcEntity entity) {
        return NpcSkinCache.get(entity.getName().getString(), entity.skinValue(), entity.skinSignature());
    }

    @Override
    public void render(NpcEntity entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        if (entity.crate() != null) {
            crates.render(entity, entityYaw, partialTick, pose, buffers, light);
            return;
        }
        PlayerSkin skin = playerSkin(entity);
        // Once loaded, the skin's own model type decides arm width. Until then the entity's slim
        // flag does.
        boolean wideArms = skin != null ? skin.model() == PlayerSkin.Model.WIDE : !entity.slim();
        // One renderer draws every NPC, so model must be reassigned on each call before
        // super.render reads it.
        model = wideArms ? wide : slim;
        faceViewer(entity);
        super.render(entity, entityYaw, partialTick, pose, buffers, light);
    }

    /**
     * Tourne la tete du PNJ vers le joueur local lorsqu'il est assez proche (si son
     * lookAtPlayer est actif) :
     * lacet impose sur {@code yHeadRot} et tangage borne a 40 degres, valeurs
     * precedentes comprises pour eviter toute interpolation.
     */
    private void faceViewer(NpcEntity entity) {
        LocalPlayer viewer = Minecraft.getInstance().player;
        if (viewer == null || !entity.lookAtPlayer()) return;

        double dx = viewer.getX() - entity.getX();
        double dz = viewer.getZ() - entity.getZ();
        double dy = viewer.getEyeY() - (entity.getY() + entity.getEyeHeight());
        // Only horizontal distance counts. It is compared squared, so 12 blocks means 144.
        if (dx * dx + dz * dz > LOOK_DISTANCE * LOOK_DISTANCE) return;

        // 57.2957... converts radians to degrees. Minus 90 because yaw 0 faces +Z while atan2
        // gives 0 along +X. A viewer due south (dx 0, dz > 0) gives 90 - 90 = 0.
        float lacet = (float) (Mth.atan2(dz, dx) * 57.29577951308232) - 90F;
        // Negated because a negative pitch looks up. A viewer above (dy > 0) tilts the head
        // upward.
        float tangage = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 57.29577951308232);

        entity.yHeadRot = lacet;
        // Setting the previous values equal to the new ones makes the head snap with no
        // interpolation between frames.
        entity.yHeadRotO = lacet;
        entity.setXRot(Mth.clamp(tangage, -40F, 40F));
        entity.xRotO = entity.getXRot();
    }
}
