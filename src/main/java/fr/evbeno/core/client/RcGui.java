package fr.evbeno.core.client;

import fr.evbeno.core.client.ui.Ui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * Couche d'effet partagée par les GUI du mod — champ de particules, halo néon, cadres
 * lumineux et utilitaires de couleur.
 *
 * <p>Palette de référence :
 * <pre>
 *   violet profond  PURPLE = 0x9B4DFF   (accent froid / dégradé)
 *   doré clair      ORANGE = 0xF6841F   (accent chaud)
 *   blanc pur       WHITE  = 0xFFFFFF   (accent net / bord lumineux)
 *   canal d'accent  ACCENT = 0xB57BFF
 * </pre>
 */
public final class RcGui {

    /** Constantes de palette utilisées par les GUI du mod. */
    public static final int PURPLE = 0x9B4DFF;
    public static final int ORANGE = 0xF6841F;
    public static final int WHITE = 0xFFFFFF;
    public static final int ACCENT = 0xB57BFF;

    private RcGui() {}

    // ---------- couleur ----------

    /** Assombrit une couleur RGB par un facteur (0..1). */
    public static int darken(int argb, float f) {
        // The result always has a zero alpha byte, so wrap it with argb before drawing. f must
        // stay within 0..1 or a channel spills into its neighbour. Example: 0x9B4DFF at 0.5 gives
        // 0x4D267F.
        int r = (int) (((argb >> 16) & 0xFF) * f);
        int g = (int) (((argb >> 8) & 0xFF) * f);
        int b = (int) ((argb & 0xFF) * f);
        return (r << 16) | (g << 8) | b;
    }

    /** Fixe l'alpha (0..255) d'une teinte RGB, fournie sans alpha. */
    public static int argb(int alpha, int rgb) {
        // Any alpha byte already in rgb is discarded. Out-of-range alpha is clamped, so 300
        // becomes 255.
        return (Mth.clamp(alpha, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    /** Interpole linéairement deux couleurs RGB opaques (t clampé 0..1). */
    public static int lerpColor(int a, int b, float t) {
        t = Mth.clamp(t, 0f, 1f);
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = (int) (ar + (br - ar) * t);
        int g = (int) (ag + (bg - ag) * t);
        int bl = (int) (ab + (bb - ab) * t);
        return (r << 16) | (g << 8) | bl;
    }

    // ---------- easing ----------

    /** Clamp de la progression 0..1. */
    public static float clamp01(float p) {
        return Mth.clamp(p, 0f, 1f);
    }

    /** Easing légèrement élastique. */
    public static float easeOutBack(float p) {
        final float c1 = 1.70158f;
        final float c3 = c1 + 1f;
        // Not clamped. Between 0 and 1 the curve overshoots above 1 before settling, while p = 0
        // gives 0 and p = 1 gives 1.
        float x = p - 1f;
        return 1f + c3 * x * x * x + c1 * x * x;
    }

    /** Puissance douce — ralentit en fin de course. */
    public static float easeOutCubic(float p) {
        float x = 1f - p;
        return 1f - x * x * x;
    }

    public static float easeInCubic(float p) {
        return p * p * p;
    }

    public static float easeOutQuad(float p) {
        return 1f - (1f - p) * (1f - p);
    }

    /**
     * Pulsation 0..1 avec une vitesse donnée. {@code speed} est une fréquence en
     * radians/ms.
     */
    public static float pulse(long timeMs, float speed) {
        // The period is 2π / speed milliseconds; a speed of 0.002 repeats about every 3.1 s.
        return 0.5f + 0.5f * (float) Math.sin(timeMs * speed);
    }

    // ---------- primitives ----------

    /** Contour 1 px d'une couleur ARGB via des remplissages horizontaux / verticaux. */
    public static void hollow(GuiGraphics g, int x, int y, int w, int h, int argb) {
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y, x + 1, y + h, argb);
        g.fill(x + w - 1, y, x + w, y + h, argb);
    }

    /** Halo néon sous forme d'anneaux concentriques autour d'un rectangle. */
    public static void glow(GuiGraphics g, int x, int y, int w, int h, int rgb, float intensity) {
        for (int i = 1; i <= 3; i++) {
            // Ring i sits i px outside the rectangle and fades outward. An intensity above about
            // 5.5 would push the inner ring past 255, which the min caps.
            int a = (int) (intensity * (46 - (i - 1) * 14)); // 46, 32, 18
            if (a <= 0) continue;
            hollow(g, x - i, y - i, w + i * 2, h + i * 2, argb(Math.min(255, a), rgb));
        }
    }

    /**
     * Marque un angle du cadre : une branche horizontale + une verticale épaisses de 2 px.
     * {@code left}/{@code top} indiquent quel bord porte le cadre.
     */
    public static void corner(GuiGraphics g, int x, int y, boolean left, boolean top, int rgb) {
        final int len = 9, th = 2;
        int argb = argb(255, rgb);
        // (x, y) is the frame corner itself. When left or top is false the arms grow leftward or
        // upward from it, so corners passed at x + w or y + h end flush with the outline's last
        // pixel.
        int hx = left ? x : x - len;
        int hy = top ? y : y - th;
        g.fill(hx, hy, hx + len, hy + th, argb);
        int vx = left ? x : x - th;
        int vy = top ? y : y - len;
        g.fill(vx, vy, vx + th, vy + len, argb);
    }

    /**
     * Fond de panneau partagé : verre teinté + lueurs néon haut/bas. Filet supérieur
     * (cadre, liseré) laissé à chaque appelant.
     */
    public static void panelBackground(GuiGraphics g, int x, int y, int w, int h) {
        g.fillGradient(x, y, x + w, y + h, 0xF2241338, 0xF206040C);
        // Each glow band is at most 70 px and at most half the height, so the top and bottom bands
        // never overlap. h = 100 gives 50 px each.
        int glowH = Math.min(70, h / 2);
        g.fillGradient(x, y, x + w, y + glowH, argb(60, ORANGE), 0);
        g.fillGradient(x, y + h - glowH, x + w, y + h, 0, argb(60, PURPLE));
    }

    /**
     * Cadre lumineux néon : halo pulsant, contour plein, filet de tête en dégradé, quatre
     * angles saillants.
     */
    public static void neonFrame(GuiGraphics g, int x, int y, int w, int h, int accentRgb, long t) {
        // bp swings between 0.1 and 1.0 about every 2.4 s, so the outermost ring never drops to
        // zero alpha.
        float bp = 0.55f + 0.45f * (float) Math.sin(t * 0.0026);
        glow(g, x, y, w, h, accentRgb, bp);
        hollow(g, x, y, w, h, RcGui.argb(255, accentRgb));
        hGradient(g, x, y, w, 3, RcGui.argb(255, ORANGE), RcGui.argb(255, PURPLE));
        corner(g, x, y, true, true, ORANGE);
        corner(g, x + w, y, false, true, PURPLE);
        corner(g, x, y + h, true, false, PURPLE);
        corner(g, x + w, y + h, false, false, ORANGE);
    }

    /** Filet horizontal dégradé PURPLE → ORANGE. */
    public static void separator(GuiGraphics g, int x1, int y, int x2, int alpha) {
        hGradient(g, x1, y, x2 - x1, 1, argb(alpha, PURPLE), argb(alpha, ORANGE));
    }

    /**
     * Dégradé horizontal ARGB par accumulation de suites de rectangles : GuiGraphics n'offre pas
     * de {@code fillHorizontalGradient}. Interpole canaux RGB et alpha indépendamment ; le nombre
     * de segments est borné pour les très grandes largeurs.
     */
    public static void hGradient(GuiGraphics g, int x, int y, int w, int h, int leftArgb, int rightArgb) {
        if (w <= 0 || h <= 0) return;
        // At most 40 bands whatever the width. The long arithmetic keeps w * i from overflowing,
        // and dividing by segments - 1 makes the last band exactly rightArgb. A width of 100 gives
        // bands 2 or 3 px wide.
        int segments = Math.min(w, 40);
        int la = leftArgb >>> 24, ra = rightArgb >>> 24;
        for (int i = 0; i < segments; i++) {
            float tt = segments == 1 ? 0f : i / (float) (segments - 1);
            int sx = x + (int) ((long) w * i / segments);
            int ex = x + (int) ((long) w * (i + 1) / segments);
            int rgb = lerpColor(leftArgb & 0xFFFFFF, rightArgb & 0xFFFFFF, tt);
            int a = (int) (la + (ra - la) * tt);
            g.fill(sx, y, ex, y + h, argb(a, rgb));
        }
    }

    /** Vignette 4 bords (voile translucide noir → transparent). */
    public static void vignette(GuiGraphics g, int w, int h) {
        final int edge = 64;
        int c = 0x66000000;
        g.fillGradient(0, 0, w, edge, c, 0);             // haut
        g.fillGradient(0, h - edge, w, h, 0, c);         // bas
        // The side strips use hGradient because fillGradient only runs top to bottom. Where strips
        // meet they overlap and darken more, and below 128 px opposite edges overlap too.
        hGradient(g, 0, 0, edge, h, c, 0);               // gauche
        hGradient(g, w - edge, 0, edge, h, 0, c);        // droite
    }

    /**
     * Séparateur scintillant : filet dégradé doux + un point blanc qui parcourt la ligne
     * (lueur qui glisse). Complète {@link #separator} là où l'on veut du mouvement.
     */
    public static void shimmerSeparator(GuiGraphics g, int x1, int x2, int y, long t) {
        separator(g, x1, y, x2, 0x99);
        int w = x2 - x1;
        if (w <= 0) return;
        // The highlight sweeps the line and back about every 3.9 s. Its 29 px band peaks at 0x70
        // alpha in the centre and is clipped to [x1, x2).
        float p = 0.5f + 0.5f * (float) Math.sin(t * 0.0016);
        int center = x1 + (int) (w * p);
        final int band = 14;
        for (int dx = -band; dx <= band; dx++) {
            int x = center + dx;
            if (x < x1 || x >= x2) continue;
            int a = (int) (0x70 * (1f - (float) Math.abs(dx) / band));
            if (a > 0) g.fill(x, y, x + 1, y + 1, argb(a, WHITE));
        }
    }

    /**
     * Teinte du premier code {@code §}/{@code &} de couleur dans une chaîne ({@code -1} à
     * défaut).
     */
    public static int colorFromLegacy(String text) {
        if (text == null) return -1;
        // Stops one char early, so a trailing & or § is ignored. Non-colour codes are skipped and
        // the search goes on. -1 cannot match a 24-bit colour.
        for (int i = 0; i + 1 < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch != '&' && ch != '§') continue;
            ChatFormatting f = ChatFormatting.getByCode(Character.toLowerCase(text.charAt(i + 1)));
            if (f != null && f.isColor()) {
                Integer rgb = f.getColor();
                if (rgb != null) return rgb;
            }
        }
        return -1;
    }

    // ---------- effets ----------

    /**
     * Champ de particules : grains de couleur en dérive lente, scintillants.
     * Déterministe sur {@code t} (aucun hasard) → stable d'une frame à l'autre.
     * Rendu borné à la zone demandée.
     */
    public static void particles(GuiGraphics g, int x, int y, int w, int h, long t, int count) {
        g.enableScissor(x, y, x + w, y + h);
        for (int i = 0; i < count; i++) {
            int rgb = i % 3 == 0 ? ORANGE : i % 3 == 1 ? PURPLE : WHITE;
            // Positions depend only on t and i. The factors 97 and 53 spread neighbouring indices
            // apart. Particles drift right and rise, wrapping after w and after h + 20 px, so some
            // sit up to 19 px above the top, hidden by the scissor.
            int px = x + (int) (((long) i * 97 + (long) (t * 0.012)) % Math.max(1, w));
            int py = y + h - (int) (((long) (t * 0.02) + (long) i * 53) % (h + 20));
            int a = 0x1E + (int) (0x26 * Math.abs(Math.sin(t * 0.001 + i)));
            int sz = (i % 4 == 0) ? 2 : 1;
            g.fill(px, py, px + sz, py + sz, argb(a, rgb));
        }
        g.disableScissor();
    }

    /**
     * Texte centré à l'échelle {@code s}. La pose est translatée sur {@code cx} puis le texte
     * est centré sur 0, ce qui garde le centre fixe quelle que soit l'échelle.
     */
    public static void scaledCentered(GuiGraphics g, Font font, Component text, int cx, int y, float s, int color) {
        g.pose().pushPose();
        // y stays the top of the text, and scaled text grows downward from it. The pop below must
        // pair with this push, or later draws inherit the scale.
        g.pose().translate(cx, y, 0);
        g.pose().scale(s, s, 1f);
        g.drawCenteredString(font, text, 0, 0, color);
        g.pose().popPose();
    }

    // ---------- composants ----------

    /**
     * Bouton dessiné par {@link Ui#button} avec libellé centré, grisé s'il est désactivé et
     * éclairci au survol. {@code accentRgb} et {@code t} ne sont pas utilisés.
     */
    public static void button(GuiGraphics g, Font font, int x, int y, int w, int h,
                              Component label, int accentRgb, boolean hover, boolean enabled, long t) {
        Ui.button(g, x, y, w, h, enabled && hover, enabled);
        g.drawCenteredString(font, label, x + w / 2, y + (h - font.lineHeight) / 2 + 1,
                !enabled ? 0xFF6E6878 : hover ? 0xFFF0F0F0 : 0xFFA0A0A0);
    }

    /** Bip UI ; pitch plafonné à 2.0. */
    public static void playUi(SoundEvent event, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(event, Math.min(2.0f, pitch)));
        }
    }

    /** Tick when the hovered spot changes. */
    public static void hoverSound() {
        playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f);
    }

    /** Click on a button or tile. */
    public static void clickSound() {
        playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f);
    }

    /** Back arrow or closing. */
    public static void backSound() {
        playUi(SoundEvents.UI_BUTTON_CLICK.value(), 0.7f);
    }
}
