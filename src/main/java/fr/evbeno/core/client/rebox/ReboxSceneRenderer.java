package fr.evbeno.core.client.rebox;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.skin.SkinObjectRenderer;
import fr.evbeno.core.client.skin.WornSkin;
import fr.evbeno.core.particle.SkinParticleSpecs;
import fr.evbeno.core.skin.SkinAura;
import fr.evbeno.core.skin.SkinEntry;
import fr.evbeno.core.skin.SkinSlot;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * Afficheur client de la presentation de rebox : le coffre, la ligne de cartes
 * qui defile au-dessus, puis le lot gagne qui flotte au-dessus du coffre.
 * Couche cliente pure, etat tenu par {@link ReboxScene}.
 */
@EventBusSubscriber(modid = "recraftcore", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ReboxSceneRenderer {

    /**
     * One shared renderer for the chest prop; the skins and auras go through SKINS instead.
     */
    private static final ReboxObjectRenderer RENDERER = new ReboxObjectRenderer();

    /** Distance, a l'horizontale, entre deux cartes voisines du defile. */
    private static final float CARD_STEP = 40f;
    /** Le defile, en unites de texte, tient en blocs dans le monde. */
    private static final float TEXT_UNITS_PER_BLOCK = CARD_STEP;
    /** Demi-largeur visible du defile, en unites. */
    private static final float WINDOW = 150f;
    /** Echelle du coffre. */
    private static final float MODEL_SCALE = 0.5f;

    /** Rendu des objets spatiaux (skins, auras). Le coffre a son propre renderer. */
    private static final SkinObjectRenderer SKINS = new SkinObjectRenderer();

    /** Cartes du defile, reutilisees comme emplacements. */
    private static final WornSkin[] SLOTS = new WornSkin[10];
    static {
        // Each slot gets its own UUID built from its index, so the ten WornSkin instances never
        // share identity. Cards map to slots by index modulo 10. With WINDOW 150 and CARD_STEP 40,
        // at most 8 cards pass the window test at once, so two visible cards never share a slot.
        for (int i = 0; i < SLOTS.length; i++) {
            SLOTS[i] = new WornSkin(new UUID(0xC0FFEE00L + i, i), SkinSlot.HEAD);
        }
    }
    /**
     * The winner has its own WornSkin, so setting its entry never overwrites a reel slot drawn in
     * the same frame.
     */
    private static final WornSkin PRIZE = new WornSkin(
            new UUID(0xC0FFEEFFL, 0xFFL), SkinSlot.HEAD);

    /** Le lot gagne flotte au-dessus du coffre, a mi-hauteur de joueur. */
    private static final float PRIZE_HOVER = 1.15f;
    /** Duree, en secondes, de l'ascension du lot hors du coffre. */
    private static final float PRIZE_RISE = 0.7f;
    /** Rotation douce du lot gagne, en degres par seconde. */
    private static final float PRIZE_SPIN = 55f;

    /**
     * Taille de chaque objet dans la bande defilante. Volontairement petite et
     * uniforme : la bande defile, elle ne doit pas attirer l'oeil autant que le lot
     * gagne.
     */
    private static final float REEL_ITEM_SIZE = 0.52f;
    /** Le lot gagne, une fois sorti du coffre, reste discret. */
    private static final float PRIZE_ITEM_SIZE = 0.42f;

    /** Largeur maximale du nom sous une carte. */
    private static final float NAME_MAX_WIDTH = CARD_STEP * 0.9f;

    /**
     * Position des noms sous les cartes, en unites de texte : largement sous
     * celle de l'objet quelle que soit la taille de celui-ci.
     */
    private static final float NAME_BASELINE = 13f;

    private ReboxSceneRenderer() {
    }

    /**
     * Only the AFTER_ENTITIES stage passes, so the scene is drawn once per frame.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        ReboxScene scene = ReboxScene.active();
        if (scene == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Light is sampled half a block above the scene origin, inside the chest's block.
        int light = LevelRenderer
                .getLightColor(level, BlockPos.containing(scene.x(), scene.y() + 0.5, scene.z()));

        renderChest(scene, pose, cam, buffers, light, event.getPartialTick().getGameTimeDeltaPartialTick(false));

        if (scene.prizeVisible()) {
            renderPrize(scene, pose, cam, buffers, mc);
        }
        renderReel(scene, pose, cam, buffers, mc);

        // Chest, prize, text and reel models all go into this one buffer source and are flushed
        // together here.
        buffers.endBatch();
    }

    /** Dessine le coffre sur sa position, oriente selon la scene. */
    private static void renderChest(ReboxScene scene, PoseStack pose, Vec3 cam,
                                      MultiBufferSource buffers, int light, float partialTick) {
        ReboxProp prop = scene.prop();
        pose.pushPose();
        // Positions are relative to the camera, so the camera position is subtracted from world
        // coordinates.
        pose.translate(scene.x() - cam.x, scene.y() - cam.y, scene.z() - cam.z);
        pose.mulPose(Axis.YP.rotationDegrees(scene.yaw()));
        pose.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // This runs after the 0.5 scale, so the shift in world blocks is (-0.25, -0.255, -0.25).
        pose.translate(-0.5, -0.51, -0.5);
        // Lumiere de bloc au moins egale a celle propre au coffre, pour qu'il
        // reste visible dans le noir.
        int self = ReboxScene.selfLight();
        // Block light 3 with selfLight 12 packs as block 12, and sky light is kept as it was.
        int lit = LightTexture.pack(Math.max(LightTexture.block(light), self), LightTexture.sky(light));
        RENDERER.render(pose, prop, buffers, null, null, lit, partialTick);
        pose.popPose();
    }

    // ─── Os lumineux (GeckoLib) ─────────────────────────────────────────────────

    /** Une partie auto-lumineuse du modele se designe par le suffixe _glow de son os. */
    private static boolean isGlow(GeoBone bone) {
        // A bone with a null name counts as not glowing.
        return bone.getName() != null && bone.getName().endsWith("_glow");
    }

    /** Bascule tout un modele d'un cote ou de l'autre : glow seul, ou le reste seul. */
    private static void setGlowHidden(BakedGeoModel model, boolean hideGlow) {
        for (GeoBone b : model.topLevelBones()) {
            apply(b, hideGlow);
        }
    }

    /**
     * A bone is hidden when its glow status equals hideGlow. Children-hidden is cleared so that
     * each child's own flag decides.
     */
    private static void apply(GeoBone bone, boolean hideGlow) {
        bone.setHidden(isGlow(bone) == hideGlow);
        bone.setChildrenHidden(false);
        for (GeoBone child : bone.getChildBones()) {
            apply(child, hideGlow);
        }
    }

    /**
     * Clears only each bone's own hidden flag. apply() has already left children-hidden at false.
     */
    private static void restore(GeoBone bone) {
        bone.setHidden(false);
        for (GeoBone child : bone.getChildBones()) {
            restore(child);
        }
    }

    // ─── Bande defilante ────────────────────────────────────────────────────────

    private static void renderReel(ReboxScene scene, PoseStack pose, Vec3 cam,
                                   MultiBufferSource buffers, Minecraft mc) {
        List<ReboxPrize> reel = scene.reel();
        float p = scene.reelProgress();
        // Offset eases from 0 to winnerIndex * 40. With winnerIndex 30 it ends at 1200 when p is
        // 1, which puts the winner at dx 0, under the pointer.
        float offset = easeOutCubic(p) * (scene.winnerIndex() * CARD_STEP);
        boolean cards = scene.cardsVisible();

        // Le "tac" de défilement au passage de chaque carte, calé sur le ralentissement.
        if (cards) {
            // round(offset / 40) is the number of cards that have passed the centre.
            scene.tickReelSound(Math.round(offset / CARD_STEP));
        }

        // Cartes d'abord (fond) + gagnant + pointeur, tout dans le même repère.
        Font font = mc.font;
        pose.pushPose();
        pose.translate(scene.x() - cam.x, scene.y() + ReboxScene.REEL_HEIGHT - cam.y, scene.z() - cam.z);
        pose.mulPose(mc.gameRenderer.getMainCamera().rotation());
        // 0.025 is 1/40, so one CARD_STEP of text units equals one block. The negative x and y
        // flip the frame for text drawing.
        pose.scale(-0.025F, -0.025F, 0.025F);
        Matrix4f matrix = pose.last().pose();

        // The loop stops at once when cards are hidden.
        for (int i = 0; cards && i < reel.size(); i++) {
            float dx = i * CARD_STEP - offset;
            if (Math.abs(dx) > WINDOW) {
                continue;
            }
            // Fondu seulement aux bords : la carte gagnante reste nette et les
            // voisines lisibles tant qu'elles sont dans la zone utile.
            float f = 1f - Mth.clamp(Math.abs(dx) / WINDOW, 0f, 1f);
            // Alpha stays at 255 while f >= 0.625, that is |dx| <= 56.25. At dx 75, f is 0.5 and
            // alpha is 204.
            int a = (int) (Mth.clamp(f * 1.6f, 0f, 1f) * 255f);
            // An alpha below 8 means |dx| is above roughly 147.
            if (a < 8) {
                continue;
            }
            ReboxPrize e = reel.get(i);
            String name = e.display();
            // Alpha goes in the top byte, with the rarity RGB below it.
            int col = (a << 24) | (e.rarity().color & 0xFFFFFF);

            // Le nom defile a la position de la carte, pour qu'il reste aligne avec
            // ce qu'il decrit.
            float nwidth = font.width(name);
            // Names wider than 36 units are scaled down. A 72-unit name is drawn at 0.5.
            float nscale = nwidth > NAME_MAX_WIDTH ? NAME_MAX_WIDTH / nwidth : 1f;
            pose.pushPose();
            pose.translate(dx, NAME_BASELINE, 0F);
            pose.scale(nscale, nscale, 1F);
            font.drawInBatch(name, -nwidth / 2f, 0f, col, false,
                    pose.last().pose(),
                    buffers, Font.DisplayMode.NORMAL, a / 2 << 24, LightTexture.FULL_BRIGHT);
            pose.popPose();
        }

        // The pointer shows only until the banner replaces it.
        if (cards && !scene.bannerVisible()) {
            String ptr = "§6▼";
            font.drawInBatch(ptr, -font.width(ptr) / 2f, -20f, 0xFFFFFFFF, false, matrix, buffers,
                    Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
        }
        if (scene.bannerVisible()) {
            ReboxPrize w = scene.winner();
            // This dereferences winner(), so it must be non-null whenever bannerVisible() is true.
            String head = scene.duplicate() ? "§eDoublon  §7+§b" + scene.shardsGained() + " §7éclats"
                    : w.isAura() ? "§a§lNOUVELLE AURA" : "§a§lNOUVEAU SKIN";
            String sub = w.rarity().legacy.replace('&', '§') + w.display();
            font.drawInBatch(head, -font.width(head) / 2f, -24f, 0xFFFFFFFF, false, matrix, buffers,
                    Font.DisplayMode.NORMAL, 0x60000000, LightTexture.FULL_BRIGHT);
            font.drawInBatch(sub, -font.width(sub) / 2f, -12f, 0xFFFFFFFF, false, matrix, buffers,
                    Font.DisplayMode.NORMAL, 0x60000000, LightTexture.FULL_BRIGHT);
        }
        pose.popPose();

        // Les objets ensuite, par-dessus le fond des cartes, dans le meme repere
        // oriente vers la camera.
        if (cards) {
            // Runs after popPose; each model rebuilds its own camera-facing transform from the
            // scene origin.
            renderReelModels(scene, pose, cam, buffers, mc, offset);
        }
    }

    /** Objets de la bande, orientes vers la camera, au centre des cartes defilantes. */
    private static void renderReelModels(ReboxScene scene, PoseStack pose, Vec3 cam,
                                         MultiBufferSource buffers, Minecraft mc, float offset) {
        List<ReboxPrize> reel = scene.reel();
        Quaternionf camRot = mc.gameRenderer.getMainCamera().rotation();
        // Uses the same dx and window test as the name loop, so each model stays over its name.
        for (int i = 0; i < reel.size(); i++) {
            float dx = i * CARD_STEP - offset;
            if (Math.abs(dx) > WINDOW) {
                continue;
            }
            float f = 1f - Mth.clamp(Math.abs(dx) / WINDOW, 0f, 1f);
            // f below 0.05 means |dx| is above 142.5.
            if (f < 0.05f) {
                continue;
            }
            ReboxPrize prize = reel.get(i);
            WornSkin slot = SLOTS[i % SLOTS.length];
            // Aura prizes leave the slot's previous entry in place; they are drawn as an emblem
            // instead.
            if (prize.skin() != null) {
                slot.setEntry(prize.skin());
            }
            // Echelle plus grande des qu'on est pres du centre : la carte qui
            // s'approche du marqueur devient lisible.
            // L'echelle reste sobre meme au centre : l'objet grossit, il ne domine pas.
            float proximity = 1f - Mth.clamp(Math.abs(dx) / (CARD_STEP * 1.5f), 0f, 1f);
            // At dx 0 the size is 0.52 * 1 * 1.3 = 0.676. At dx 40, f is about 0.733 and proximity
            // is about 0.333, which gives about 0.54. proximity drops to 0 beyond 60 units.
            float s = REEL_ITEM_SIZE * (0.8f + 0.2f * f) * (1f + 0.3f * proximity);
            pose.pushPose();
            pose.translate(scene.x() - cam.x, scene.y() + ReboxScene.REEL_HEIGHT - cam.y, scene.z() - cam.z);
            pose.mulPose(camRot);
            // Vers le repere du fond : axe a l'ecran, sur la carte de cet index.
            pose.translate(-dx / CARD_STEP, 0.0, 0.0);
            if (prize.skin() != null) {
                drawSkin(pose, buffers, slot, prize.skin(), s);
            } else {
                drawAuraEmblem(pose, buffers, prize.aura(), s);
            }
            pose.popPose();
        }
    }

    /** L'objet gagne, sorti du coffre par l'ouverture, flotte au-dessus et tourne. */
    private static void renderPrize(ReboxScene scene, PoseStack pose, Vec3 cam,
                                     MultiBufferSource buffers, Minecraft mc) {
        ReboxPrize winner = scene.winner();
        // With no winner, nothing floats above the chest.
        if (winner == null) {
            return;
        }
        if (winner.skin() != null) {
            PRIZE.setEntry(winner.skin());
        }
        float t = scene.prizeSeconds();
        // Ascension puis flottement : l'objet sort, puis oscille doucement.
        float rise = easeOutCubic(Mth.clamp(t / PRIZE_RISE, 0f, 1f));
        // The prize rises from 0.35 to 1.15 blocks. The ±0.05 bob starts only once the rise is
        // complete.
        float y = Mth.lerp(rise, 0.35f, PRIZE_HOVER) + (rise >= 1f ? Mth.sin(t * 1.6f) * 0.05f : 0f);
        // Grossit en sortant du coffre.
        float s = PRIZE_ITEM_SIZE * Mth.lerp(rise, 0.45f, 1f);
        pose.pushPose();
        pose.translate(scene.x() - cam.x, scene.y() + y - cam.y, scene.z() - cam.z);
        // At 55 degrees per second, the prize has turned 110 degrees after 2 s.
        pose.mulPose(Axis.YP.rotationDegrees(t * PRIZE_SPIN));
        if (winner.skin() != null) {
            drawSkin(pose, buffers, PRIZE, winner.skin(), s);
        } else {
            drawAuraEmblem(pose, buffers, winner.aura(), s);
        }
        pose.popPose();
    }

    // ─── Objets ─────────────────────────────────────────────────────────────────

    /**
     * Modele de skin, recentre et dimensionne d'apres ses vraies cotes.
     * Les skins n'ont pas tous la meme echelle : on lit le bounding box du
     * .geo.json et on ramene chaque objet a une taille identique, centre sur sa boite.
     */
    private static void drawSkin(PoseStack pose, MultiBufferSource buffers, WornSkin slot,
                                 SkinEntry entry, float targetSize) {
        float scale = SkinModelBounds.fitScale(entry, targetSize);
        float cy = SkinModelBounds.centerY(entry);
        pose.pushPose();
        pose.scale(scale, scale, scale);
        // This runs in scaled space; subtracting centerY puts the middle of the box at the pivot.
        pose.translate(-0.5, -0.51 - cy, -0.5);
        // Les os _glow sont masques le temps du rendu, puis tous les os sont reaffiches.
        GeoModel<WornSkin> skinModel = SKINS.getGeoModel();
        BakedGeoModel baked =
                skinModel.getBakedModel(skinModel.getModelResource(slot));
        setGlowHidden(baked, true);
        SKINS.render(pose, slot, buffers, null, null, LightTexture.FULL_BRIGHT,
                Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false));
        // Every bone is left visible afterwards for the next use of this baked model.
        for (GeoBone b : baked.topLevelBones()) {
            restore(b);
        }
        pose.popPose();
    }

    /**
     * Emblème d'aura : un carré texturé en particule, tiré de l'émetteur
     * "signature" ou, à défaut, du premier émetteur.
     */
    private static void drawAuraEmblem(PoseStack pose, MultiBufferSource buffers,
                                       SkinAura aura, float size) {
        if (aura == null || aura.emitters().isEmpty()) {
            return;
        }
        // The first emitter is the default. The first emitter whose role is "signature" replaces
        // it.
        SkinEntry.Emitter e = aura.emitters().get(0);
        for (SkinEntry.Emitter em : aura.emitters()) {
            if ("signature".equals(em.role())) { e = em; break; }
        }
        var spec = SkinParticleSpecs.get(e.shape());
        // frames is at least 1, so v1 = 1/frames never divides by zero. A missing spec uses the
        // whole texture height.
        int frames = spec == null ? 1 : Math.max(1, spec.frames);
        ResourceLocation tex =
                EvbenoCore.rl("textures/particle/" + e.shape() + ".png");
        // Rendu translucide ; seule la première image de la texture est utilisée.
        VertexConsumer c = buffers.getBuffer(RenderType.entityTranslucent(tex));
        int colour = e.colour();
        // Colour is read as 0xRRGGBB; the top byte is ignored and alpha is always 255.
        int r = (colour >> 16) & 0xFF, g = (colour >> 8) & 0xFF, b = colour & 0xFF;
        float h = size * 0.5f;
        float v1 = 1f / frames;
        // Deux plans croisés, chacun dessiné dans les deux sens pour se voir des deux côtés.
        for (int face = 0; face < 2; face++) {
            pose.pushPose();
            // The second plane is turned 90 degrees about Y, so the two planes cross.
            if (face == 1) pose.mulPose(Axis.YP.rotationDegrees(90f));
            PoseStack.Pose m = pose.last();
            // The second group of four repeats the same corners in reverse order, so the face
            // survives back-face culling from either side.
            quad(c, m, -h, -h, 0f, v1, r, g, b);
            quad(c, m, h, -h, 1f, v1, r, g, b);
            quad(c, m, h, h, 1f, 0f, r, g, b);
            quad(c, m, -h, h, 0f, 0f, r, g, b);
            quad(c, m, -h, h, 0f, 0f, r, g, b);
            quad(c, m, h, h, 1f, 0f, r, g, b);
            quad(c, m, h, -h, 1f, v1, r, g, b);
            quad(c, m, -h, -h, 0f, v1, r, g, b);
            pose.popPose();
        }
    }

    private static void quad(VertexConsumer c, PoseStack.Pose m, float x, float y,
                             float u, float v, int r, int g, int b) {
        // The normal is a fixed +Z in the current pose, and the emblem is drawn at full
        // brightness.
        c.addVertex(m.pose(), x, y, 0f)
                .setColor(r, g, b, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(m, 0f, 0f, 1f);
    }

    /**
     * p = 0.5 gives 0.875. p is expected to lie in [0, 1].
     */
    private static float easeOutCubic(float p) {
        float f = 1f - p;
        return 1f - f * f * f;
    }

    private static String prettyName(String id) {
        if (id == null || id.isEmpty()) {
            return "?";
        }
        return Character.toUpperCase(id.charAt(0)) + id.substring(1);
    }
}
