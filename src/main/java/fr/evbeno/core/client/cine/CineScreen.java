package fr.evbeno.core.client.cine;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.cine.CineScenario;
import fr.evbeno.core.cine.CineWire;
import fr.evbeno.core.client.screen.MenuScreen;
import fr.evbeno.core.client.ui.Motion;
import fr.evbeno.core.client.ui.RcFont;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * L'écran du film : bandes noires, sous-titres, titres de chapitre, barre de progression et
 * overlays (menu, items, entités, images), dessinés d'après la scène courante de
 * {@link CineClient}. Les images viennent de CineMedia et sont gardées en textures.
 */
public final class CineScreen extends Screen {

    private static final ResourceLocation MENU_ART = EvbenoCore.rl("textures/gui/menu.png");
    private static final ResourceLocation MENU_LIT = EvbenoCore.rl("textures/gui/menu_hover.png");
    // La zone de la texture du menu dessinée à l'écran.
    private static final int MENU_U = 0;
    /**
     * The menu starts 12 pixels down in its texture. spotRect gives texture coordinates, so MENU_U
     * and MENU_V are subtracted before scaling.
     */
    private static final int MENU_V = 12;
    private static final int MENU_W = 244;
    private static final int MENU_H = 154;

    // Hauteur des bandes noires, en fraction de l'écran.
    private static final float BAR_TOP = 0.09f;
    private static final float BAR_BOTTOM = 0.11f;

    private static final float BARS_IN_MS = 800f;
    private static final float CHAPTER_SECONDS = 1.5f;
    private static final float CHAPTER_FADE = 0.3f;
    private static final float SUB_FADE = 0.25f;
    /** Combien de temps le rappel "Espace pour passer" reste à l'écran en début de film. */
    private static final float SKIP_HINT_SECONDS = 6f;
    // Garde contre les appuis répétés sur Espace.
    private static final long SKIP_GUARD_MS = 500;
    // Quitter, c'est deux Echap en moins de 3 s.
    private static final long QUIT_WINDOW_MS = 3000;

    private static final int ACCENT = 0xFFFFD24A;

    private final long openedAt = System.currentTimeMillis();
    private final Map<String, LivingEntity> entities = new HashMap<>();
    /**
     * Ids that failed once are never retried while this screen lives. dispose does not clear this
     * set.
     */
    private final Set<String> badEntities = new HashSet<>();
    private final Map<String, ResourceLocation> images = new HashMap<>();
    private final Map<String, int[]> imageSizes = new HashMap<>();
    private List<ItemStack> items = new ArrayList<>();
    private long lastSkipMs;
    private long quitAskedMs;
    private int picTop;
    private int picBottom;
    /**
     * The scene that items was built for. It is compared by identity, so any new Scene object
     * rebuilds the list.
     */
    private CineWire.Scene itemsFor;

    public CineScreen() {
        super(Component.empty());
    }

    @Override
    protected void init() {
        // Le curseur est caché pendant le film.
        GLFW.glfwSetInputMode(Minecraft.getInstance().getWindow().getWindow(),
                GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_HIDDEN);
    }

    @Override
    public void removed() {
        // Le curseur revient à la fermeture.
        GLFW.glfwSetInputMode(Minecraft.getInstance().getWindow().getWindow(),
                GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
    }

    /** Libère les textures des images et oublie les entités créées. */
    public void dispose() {
        var minecraft = Minecraft.getInstance();
        // Every texture registered by image() is released here.
        for (ResourceLocation id : images.values()) minecraft.getTextureManager().release(id);
        images.clear();
        imageSizes.clear();
        entities.clear();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Espace ou Entrée passe, Echap quitte ; les autres touches sont avalées.
        long now = System.currentTimeMillis();
        if (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER) {
            if (now - lastSkipMs > SKIP_GUARD_MS) {
                lastSkipMs = now;
                CineClient.skip();
            }
        } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // quitAskedMs starts at 0, so the first press always only arms the quit. A press after
            // the 3 s window re-arms instead of quitting.
            if (now - quitAskedMs < QUIT_WINDOW_MS) CineClient.quit();
            else quitAskedMs = now; // premier appui : on prévient, le deuxième tranche
        }
        // Every key is consumed, whether or not it did anything.
        return true;
    }

    /** Milieu vertical de l'image, entre les bandes noires. */
    private int picMiddle() {
        return (picTop + picBottom) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int w = g.guiWidth();
        int h = g.guiHeight();
        // The picture area uses the full bar heights even while the bars slide in, so overlays
        // stay put during the animation.
        picTop = Math.round(h * BAR_TOP);
        picBottom = h - Math.round(h * BAR_BOTTOM);

        float black = CineClient.black();
        if (black > 0f) g.fill(0, 0, w, h, color(black, 0));

        CineWire.Scene scene = CineClient.scene();
        // Without a scene, film time is 0.
        float t = scene == null ? 0f : (float) CineClient.seconds();

        float bars = Motion.easeOutCubic(Motion.clamp01((System.currentTimeMillis() - openedAt) / BARS_IN_MS));
        // The bars grow over BARS_IN_MS after opening and shrink by CineClient.closeProgress() while
        // closing.
        if (CineClient.closing()) bars *= (1f - CineClient.closeProgress());
        int top = Math.round(h * BAR_TOP * bars);
        int bottom = Math.round(h * BAR_BOTTOM * bars);
        g.fill(0, 0, w, top, 0xFF000000);
        g.fill(0, h - bottom, w, h, 0xFF000000);

        if (scene == null) {
            // Pendant le chargement, le titre du film au centre.
            if (CineClient.loading()) {
                g.drawCenteredString(font, Component.literal(CineClient.title()),
                        w / 2, picMiddle() - font.lineHeight / 2, 0xFFFFFFFF);
            }
            return;
        }

        drawOverlay(g, scene, t, w, h);
        drawSub(g, scene, t, w, h, bottom);
        if (scene.chapterStart) drawChapter(g, scene, t, w, h);
        drawProgress(g, scene, t, w, h);
        drawHints(g, t, w, h);
    }

    /** Le rappel en clair : qu'Espace passe, et qu'un deuxième Echap renonce. */
    private void drawHints(GuiGraphics g, float t, int w, int h) {
        long now = System.currentTimeMillis();
        // Centres one text line inside the full top bar, at least 2 px from the edge.
        int y = Math.max(2, (picTop - (font.lineHeight - 1)) / 2);
        if (now - quitAskedMs < QUIT_WINDOW_MS) {
            g.drawCenteredString(font, Component.literal("Encore Echap pour quitter le film"), w / 2, y, 0xFFFFFFFF);
        } else if (now - openedAt < SKIP_HINT_SECONDS * 1000f) {
            g.drawCenteredString(font, Component.literal("Espace pour passer"), w / 2, y, 0xB0FFFFFF);
        }
    }

    /**
     * Le sous-titre, centré dans la bande du bas ; la bande s'agrandit si le texte n'y tient
     * pas.
     */
    private void drawSub(GuiGraphics g, CineWire.Scene scene, float t,
            int w, int h, int bottom) {
        if (scene.sub == null || scene.sub.isEmpty()) return;
        // The subtitle fades in over the scene's first 0.25 s. At t = 0.1, in is 0.4.
        float in = Motion.clamp01(t / SUB_FADE);
        List<FormattedCharSequence> lines = font.split(Component.literal(scene.sub), Math.round(w * 0.7f));
        int lineH = font.lineHeight + 2;
        // The gap after the last line is dropped. Two lines with lineHeight = 9 give 2 * 11 - 2 =
        // 20.
        int block = lines.size() * lineH - 2;
        // The band is at least 8 px taller than the text. A 20 px block needs 28 px, and the strip
        // above the animated bar is filled in the fading black.
        int band = Math.max(bottom, block + 8);
        if (band > bottom) g.fill(0, h - band, w, h - bottom, color(in, 0));
        int y = h - band + (band - block) / 2;
        for (FormattedCharSequence line : lines) {
            g.drawCenteredString(font, line, w / 2, y, color(in, 0x00FFFFFF));
            y += lineH;
        }
    }

    /** Le titre de chapitre, grand et centré, en fondu. */
    private void drawChapter(GuiGraphics g, CineWire.Scene scene, float t, int w, int h) {
        if (t >= CHAPTER_SECONDS) return;
        // Rises over the first 0.3 s and falls over the last 0.3 s. At t = 0.15 or t = 1.35, in is
        // 0.5.
        float in = Math.min(Motion.clamp01(t / CHAPTER_FADE),
                Motion.clamp01((CHAPTER_SECONDS - t) / CHAPTER_FADE));
        Component title = RcFont.of(scene.chapter);
        float scale = 3f;
        var pose = g.pose();
        pose.pushPose();
        // Moves up by half the scaled glyph height, (lineHeight - 1) * 3 / 2, to centre the title.
        pose.translate(w / 2f, picMiddle() - (font.lineHeight - 1) * scale / 2f, 0f);
        pose.scale(scale, scale, 1f);
        g.drawCenteredString(font, title, 0, 0, color(in, 0xFFFFFFFF));
        pose.popPose();
    }

    private void drawProgress(GuiGraphics g, CineWire.Scene scene, float t, int w, int h) {
        if (scene.total <= 0) return;
        // Film-wide progress. With elapsed 30, t 15 and total 90, half the width is filled.
        float done = Motion.clamp01((float) ((scene.elapsed + t) / scene.total));
        g.fill(0, h - 1, Math.round(w * done), h, ACCENT);
    }

    // ---- Les overlays de plan ----

    private void drawOverlay(GuiGraphics g, CineWire.Scene scene, float t, int w, int h) {
        CineScenario.Overlay overlay = scene.overlay;
        if (overlay == null || overlay.type == null) return;
        // Sur un début de chapitre, l'overlay attend la fin du titre.
        float shown = scene.chapterStart ? t - CHAPTER_SECONDS : t;
        // Un menu déjà affiché au plan précédent reste à l'écran sans attendre.
        if (shown <= 0 && !menuKept(overlay)) return;
        // An unknown type draws nothing.
        switch (overlay.type) {
            case "menu" -> drawMenu(g, overlay, shown, w, h);
            case "items" -> drawItems(g, scene, shown, w, h);
            case "entities" -> drawEntities(g, overlay, shown, w, h);
            case "image" -> drawImage(g, overlay, shown, w, h);
        }
    }

    /** Vrai si ce plan et le précédent montrent tous deux le menu. */
    private static boolean menuKept(CineScenario.Overlay overlay) {
        var last = CineClient.lastScene();
        return "menu".equals(overlay.type) && last != null && last.overlay != null
                && "menu".equals(last.overlay.type);
    }

    /**
     * Le menu du mod, qui glisse depuis la gauche, avec le bouton désigné allumé et encadré
     * d'un trait qui respire.
     */
    private void drawMenu(GuiGraphics g, CineScenario.Overlay overlay, float t, int w, int h) {
        float in = menuKept(overlay) ? 1f : Motion.easeOutCubic(Motion.clamp01(t / 0.5f));
        // The menu takes 62% of the screen height. At h = 480 the scale is about 1.93.
        float scale = h * 0.62f / MENU_H;
        int drawW = Math.round(MENU_W * scale);
        int drawH = Math.round(MENU_H * scale);
        // At in = 0 the menu sits fully off the left edge. At in = 1 its left edge is at 5% of the
        // width.
        int x = Math.round((w * 0.05f + drawW) * in) - drawW;
        int y = picMiddle() - drawH / 2;

        RenderSystem.enableBlend();
        g.blit(MENU_ART, x, y, drawW, drawH, MENU_U, MENU_V, MENU_W, MENU_H, 256, 256);

        int[] rect = MenuScreen.spotRect(overlay.spot);
        // Without a rect, the menu is drawn with no highlight.
        if (rect == null) return;
        int rx = x + Math.round((rect[0] - MENU_U) * scale);
        int ry = y + Math.round((rect[1] - MENU_V) * scale);
        int rw = Math.round(rect[2] * scale);
        int rh = Math.round(rect[3] * scale);
        // La version allumée du bouton, posée par-dessus à la même place.
        g.blit(MENU_LIT, rx, ry, rw, rh, rect[0], rect[1], rect[2], rect[3], 256, 256);
        // Et un cadre qui respire autour.
        float pulse = 0.55f + 0.45f * Motion.breathe(1100);
        int line = color(pulse, ACCENT);
        // Four 2 px strips just outside the button make the frame.
        g.fill(rx - 2, ry - 2, rx + rw + 2, ry, line);
        g.fill(rx - 2, ry + rh, rx + rw + 2, ry + rh + 2, line);
        g.fill(rx - 2, ry, rx, ry + rh, line);
        g.fill(rx + rw, ry, rx + rw + 2, ry + rh, line);
    }

    private void drawItems(GuiGraphics g, CineWire.Scene scene, float t, int w, int h) {
        if (itemsFor != scene) {
            itemsFor = scene;
            items = new ArrayList<>();
            for (String id : scene.overlay.ids) {
                ResourceLocation rl = ResourceLocation.tryParse(id);
                // Ids that do not parse, or are not registered, are dropped without a log.
                if (rl == null) continue;
                BuiltInRegistries.ITEM.getOptional(rl)
                        .map(Item::getDefaultInstance).ifPresent(items::add);
            }
        }
        if (items.isEmpty()) return;

        // Une case par item, qui apparaissent l'une après l'autre.
        int cell = Math.min(56, (w - 40) / items.size());
        float itemScale = (cell - 8) / 16f;
        int x0 = (w - cell * items.size()) / 2;
        int y0 = picMiddle() - cell / 2;
        var pose = g.pose();
        for (int i = 0; i < items.size(); i++) {
            // Item i starts 0.18 s after item i - 1 and grows in over 0.35 s.
            float pop = Motion.easeOutCubic(Motion.clamp01((t - i * 0.18f) / 0.35f));
            if (pop <= 0f) continue;
            int cx = x0 + cell * i + cell / 2;
            int cy = y0 + cell / 2;
            int half = Math.round((cell / 2f - 1) * pop);
            g.fill(cx - half, cy - half, cx + half, cy + half, 0xB0101018);
            pose.pushPose();
            pose.translate(cx, cy, 0f);
            pose.scale(itemScale * pop, itemScale * pop, 1f);
            g.renderItem(items.get(i), -8, -8);
            pose.popPose();
        }
    }

    private void drawEntities(GuiGraphics g, CineScenario.Overlay overlay,
            float t, int w, int h) {
        List<LivingEntity> shown = new ArrayList<>();
        List<Integer> shownAt = new ArrayList<>();
        for (int k = 0; k < overlay.ids.size(); k++) {
            LivingEntity entity = entity(overlay.ids.get(k));
            if (entity != null) {
                shown.add(entity);
                shownAt.add(k);
            }
        }
        if (shown.isEmpty()) return;

        // This 40 px margin matches the 20 px offset added to x below.
        int cell = (w - 40) / shown.size();
        float target = h * 0.36f;
        // Les pieds sous le milieu de l'image, d'une demi-hauteur cible.
        int feet = Math.round(picMiddle() + target / 2f);
        for (int i = 0; i < shown.size(); i++) {
            LivingEntity entity = shown.get(i);
            float pop = Motion.easeOutCubic(Motion.clamp01((t - i * 0.25f) / 0.45f));
            // The larger of height and 0.8 * width, so wide entities also fit.
            float size = Math.max(entity.getBbHeight(), entity.getBbWidth() * 0.8f);
            // Size is floored at 0.5. With target 172.8 and size 1.8 the scale is 96. An entity
            // with pop still at 0 gets scale 0 and is skipped.
            int scale = Math.round(target / Math.max(0.5f, size) * pop);
            if (scale < 1) continue;
            int x = 20 + cell * i + cell / 2;
            // tickCount follows film time at 20 per second.
            entity.tickCount = Math.round(t * 20f);
            // Ils font face à la caméra et se balancent doucement.
            draw(g, entity, x, feet, scale, (float) Math.sin(t * 0.8f) * 0.45f, overlay, shownAt.get(i));
        }
    }

    private void draw(GuiGraphics g, LivingEntity entity, int x, int y, int scale, float turn,
            CineScenario.Overlay overlay, int index) {
        var pose = g.pose();
        pose.pushPose();
        // On note le niveau de la pile : si le rendu échoue en route, on dépile ce qu'il a
        // laissé derrière lui.
        var marker = pose.last();
        try {
            var rotation = new Quaternionf().rotateZ((float) Math.PI).rotateY(turn);
            InventoryScreen.renderEntityInInventory(g, x, y, scale, new Vector3f(), rotation,
                    new Quaternionf(), entity);
        } catch (RuntimeException e) {
            // Une entité qui ne se dessine pas est écartée pour la suite du film.
            EvbenoCore.LOGGER.warn("[EvbenoCore] Film : rendu impossible pour {} : {}",
                    overlay.ids.get(index), e.toString());
            // Both lines are needed: the id is banned and its cached entity dropped, so entity()
            // returns null from now on.
            badEntities.add(overlay.ids.get(index));
            entities.remove(overlay.ids.get(index));
            while (pose.last() != marker && !pose.clear()) pose.popPose();
        }
        // Pairs with the push above; any frames the failed render left were already popped down to
        // marker.
        pose.popPose();
    }

    private LivingEntity entity(String idText) {
        if (badEntities.contains(idText)) return null;
        var minecraft = Minecraft.getInstance();
        // Une entité créée dans un monde précédent n'est plus valable.
        LivingEntity cached = entities.get(idText);
        // A cached entity is reused only while its level is the current client level, compared by
        // identity.
        if (cached != null && cached.level() == minecraft.level) return cached;
        try {
            // Créée dans le monde du client, sans y être ajoutée.
            LivingEntity made = EntityType.byString(idText)
                    .map(type -> type.create(minecraft.level))
                    .filter(LivingEntity.class::isInstance)
                    .map(LivingEntity.class::cast)
                    .orElse(null);
            if (made == null) {
                // Types that cannot be created, or are not LivingEntity, are banned for the rest
                // of the screen's life.
                badEntities.add(idText);
                return null;
            }
            // Face à la caméra.
            made.setYRot(180f);
            made.setXRot(0f);
            made.yBodyRot = 180f;
            made.yBodyRotO = 180f;
            made.yHeadRot = 180f;
            made.yHeadRotO = 180f;
            entities.put(idText, made);
            return made;
        } catch (RuntimeException e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Film : creation impossible pour {} : {}", idText, e.toString());
            badEntities.add(idText);
            return null;
        }
    }

    private void drawImage(GuiGraphics g, CineScenario.Overlay overlay, float t, int w, int h) {
        ResourceLocation id = image(overlay.imageSha);
        if (id == null) return; // pas encore téléchargée
        // Filled in the same image() call that registers id, so it is present whenever id is not
        // null.
        int[] size = imageSizes.get(overlay.imageSha);
        // Fits within 62% of the height and 80% of the width. An 800x600 image at 640x480 uses
        // min(0.496, 0.64), giving 397x298.
        float best = Math.min(h * 0.62f / size[1], w * 0.8f / size[0]);
        int drawW = Math.round(size[0] * best);
        int drawH = Math.round(size[1] * best);
        float in = Motion.clamp01(t / 0.4f);
        RenderSystem.enableBlend();
        g.setColor(1f, 1f, 1f, in);
        g.blit(id, (w - drawW) / 2, picMiddle() - drawH / 2,
                drawW, drawH, 0, 0, size[0], size[1], size[0], size[1]);
        // Resets the tint so later draws are not faded.
        g.setColor(1f, 1f, 1f, 1f);
    }

    private ResourceLocation image(String sha) {
        if (sha == null || sha.isEmpty()) return null;
        ResourceLocation known = images.get(sha);
        if (known != null) return known;
        // Nothing is cached until the file exists, so the lookup repeats on each frame.
        if (!CineMedia.has(sha)) return null;
        try (var in = Files.newInputStream(CineMedia.file(sha))) {
            NativeImage image = NativeImage.read(in);
            // One texture per sha, so repeated shots of an image share it.
            ResourceLocation id = EvbenoCore.rl("cine/" + sha);
            imageSizes.put(sha, new int[] { image.getWidth(), image.getHeight() });
            Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(image));
            images.put(sha, id);
            return id;
        } catch (IOException e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Film : image illisible {} : {}", sha, e.toString());
            return null;
        }
    }

    /** Une couleur avec une alpha au plancher de 4, jamais zéro. */
    private static int color(float alpha, int rgb) {
        // Alpha 0 becomes 4, 0.5 becomes 128, and 1 becomes 255.
        int a = Math.max(4, Math.round(Motion.clamp01(alpha) * 255f));
        return (a << 24) | (rgb & 0x00FFFFFF);
    }

}
