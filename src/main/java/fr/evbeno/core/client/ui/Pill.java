package fr.evbeno.core.client.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * The launcher's button.
 *
 * <p>A button is one slab of colour with a two-pixel bevel: the top colour
 * along the top edge and the upper half of both sides, the bottom colour
 * along the bottom edge and the lower half of both sides.
 *
 * <p>Its colour is read from the legacy string it carries, so the launcher
 * page can declare colour the way chat does, with {@code &}.
 */
public final class Pill {

    private Pill() {
    }

    /** Colour sets as {top, face, text shadow, bottom}. */
    public static final int[] BLUE = {0x5692D8, 0x343B8A, 0x421F62, 0x3F60BA};
    public static final int[] PURPLE = {0xAF40D1, 0x500F63, 0x30093C, 0x782193};
    public static final int[] AQUA = {0x85E3EC, 0x3D6380, 0x233641, 0x5AB2D6};
    public static final int[] GREY = {0x979797, 0x303030, 0x000000, 0x575757};
    public static final int[] GREEN = {0x62E88C, 0x3D6D4C, 0x163926, 0x4FBB45};
    public static final int[] RED = {0xEE6A6A, 0x792D2D, 0x3B1414, 0xC44444};
    public static final int[] GOLD = {0xFFF269, 0x994D2B, 0x501F0E, 0xFFC961};
    public static final int[] PINK = {0xF669FF, 0x7E288C, 0x481850, 0xC73FD4};
    public static final int[] YELLOW = {0xFFF269, 0xA8722A, 0x4A2E0E, 0xFFC961};
    public static final int[] LILAC = {0xD2C8F0, 0x604875, 0x2A2035, 0x9980C5};

    /** Sizes of the back buttons. */
    public static final int BACK_W = 22;
    public static final int BACK_SMALL_W = 18;
    public static final int BACK_SMALL_H = 13;

    /** How small a word may be drawn before it is cut instead of shrunk further. */
    private static final float MIN_SCALE = 0.6f;

    /** Alignments for {@link #fitted}. */
    public static final int LEFT = 0;
    public static final int CENTRE = 1;
    public static final int RIGHT = 2;

    /**
     * The colour set for a page, chosen by the part of its id before the
     * first colon. Anything unmapped takes the colour its title names, or
     * purple.
     */
    public static int[] toneOf(String pageId, String title) {
        // A null id reads as empty and falls to the title's colour. Only the text before the first
        // colon counts, so "warps:spawn" is blue.
        String id = pageId == null ? "" : pageId;
        int colon = id.indexOf(':');
        switch (colon < 0 ? id : id.substring(0, colon)) {
            case "warps":
                return BLUE;
            case "ranks":
            case "cosmetics":
            case "daily":
                return AQUA;
            case "box":
                return GOLD;
            case "shop":
            case "achat":
                return GOLD;
            case "unknown":
                return RED;
            case "leaderboard":
                return GOLD;
            case "seasongoal":
                return PINK;
            case "profile":
                return RED;
            default:
                // A title naming grey or lilac also ends up purple here, through menuColoursOf.
                return menuColoursOf(title, PURPLE);
        }
    }

    /**
     * Whether a page wears its own tone throughout rather than the colours
     * its labels spell out.
     */
    public static boolean uniform(String pageId) {
        String id = pageId == null ? "" : pageId;
        int colon = id.indexOf(':');
        switch (colon < 0 ? id : id.substring(0, colon)) {
            case "leaderboard":
            case "seasongoal":
            case "profile":
                return true;
            default:
                return false;
        }
    }

    /**
     * A label's colour set on a page. A uniform page keeps its tone unless
     * the label names yellow.
     */
    public static int[] pageColoursOf(String legacyLabel, int[] tone, boolean uniform) {
        if (!uniform) {
            return menuColoursOf(legacyLabel, tone);
        }
        // On a uniform page only yellow breaks the tone: "&cShop" on a leaderboard page stays
        // gold, and "&eShop" turns yellow.
        int[] c = coloursOf(legacyLabel, tone);
        // Compared by identity. This holds because coloursOf only ever returns one of the shared
        // arrays or the fallback it was given.
        return c == YELLOW ? YELLOW : tone;
    }

    /**
     * A card's colour set, and a section's. Grey and lilac fall back to the
     * given tone.
     */
    public static int[] menuColoursOf(String legacyLabel, int[] tone) {
        int[] c = coloursOf(legacyLabel, tone);
        // Codes 0, 7, 8 and f carry no colour of their own here, so the page's tone stands in.
        return c == GREY || c == LILAC ? tone : c;
    }

    /**
     * The colour set a legacy string carries, or the given one when it
     * carries none.
     */
    public static int[] coloursOf(String legacyLabel, int[] fallback) {
        if (legacyLabel == null) {
            return fallback;
        }
        // Stops one short of the end, so a trailing & or § with no code after it is ignored. Both
        // markers are read alike.
        for (int i = 0; i + 1 < legacyLabel.length(); i++) {
            char c = legacyLabel.charAt(i);
            if (c != '&' && c != '§') {
                continue;
            }
            // The first colour code decides; formatting codes are skipped.
            switch (Character.toLowerCase(legacyLabel.charAt(i + 1))) {
                // Black, grey and dark grey share one set.
                case '0': case '7': case '8':
                    return GREY;
                case '1': case '9':
                    return BLUE;
                case '2': case 'a':
                    return GREEN;
                case '5':
                    return PURPLE;
                case '3': case 'b':
                    return AQUA;
                case '4': case 'c':
                    return RED;
                case '6':
                    return GOLD;
                case 'd':
                    return PINK;
                case 'e':
                    return YELLOW;
                case 'f':
                    return LILAC;
                default:
                    break;
            }
        }
        return fallback;
    }

    /** Draws the colour and the bevel, nothing else. */
    public static void body(GuiGraphics g, int x, int y, int w, int h, int[] c, boolean lit) {
        // The text-shadow entry, c[2], plays no part in the body.
        int top = shade(c[0], lit);
        int fill = shade(c[1], lit);
        int bottom = shade(c[3], lit);
        int x1 = x + w;
        int y1 = y + h;
        // With an odd height the lower half is one row taller. For h = 13, mid is row 6: the top
        // colour runs down the sides to row 5 and the bottom colour from row 6.
        int mid = y + h / 2;
        // The top and bottom strips stop one pixel short of each end and the side strips one row
        // short, so the four corner pixels stay empty.
        g.fill(x + 1, y, x1 - 1, y + 2, top);
        g.fill(x, y + 1, x + 2, mid, top);
        g.fill(x1 - 2, y + 1, x1, mid, top);
        g.fill(x, mid, x + 2, y1 - 1, bottom);
        g.fill(x1 - 2, mid, x1, y1 - 1, bottom);
        g.fill(x + 1, y1 - 2, x1 - 1, y1, bottom);
        // The face fills exactly the inside of the two-pixel bevel, so no strip overlaps it and
        // the order of these calls does not matter.
        g.fill(x + 2, y + 2, x1 - 2, y1 - 2, fill);
    }

    /** A button with its word, and its icon at the right when it has one. */
    public static void button(GuiGraphics g, Font font, int x, int y, int w, int h,
                              int[] c, boolean lit, String name, ItemStack icon) {
        body(g, x, y, w, h, c, lit);
        int textRight = x + w - 3;
        if (icon != null && !icon.isEmpty()) {
            // A strip in the top colour separating the medallion from the face.
            int m = h - 4;
            // Two pixels in from the right edge, leaving room for the two-pixel strip drawn to its
            // left.
            int mx = x + w - 2 - m;
            g.fill(mx - 2, y + 2, mx, y + h - 2, shade(c[0], lit));
            medallion(g, mx, y + 2, m, icon);
            textRight = mx - 2;
        }
        // For h = 20 this sets the word at y + 7.
        label(g, font, name, x + 3, textRight, y + (h - 8) / 2 + 1, c[2]);
    }

    /** The back button: no word, one arrow with its shadow. */
    public static void back(GuiGraphics g, Font font, int x, int y, int h, int[] c, boolean lit) {
        body(g, x, y, BACK_W, h, c, lit);
        // Half of BACK_W, so the arrow, which spans cx − 5 to cx + 6, sits in the middle.
        int cx = x + 11;
        int cy = y + h / 2;
        // The shadow goes first, one pixel down and right, so the white arrow is drawn over it.
        arrow(g, cx + 1, cy + 1, 0xFF000000 | c[2]);
        arrow(g, cx, cy, 0xFFFFFFFF);
    }

    /** The smaller back button, with a smaller arrow. */
    public static void backSmall(GuiGraphics g, int x, int y, int[] c, boolean lit) {
        body(g, x, y, BACK_SMALL_W, BACK_SMALL_H, c, lit);
        int cx = x + 9; // 18 wide, so the measure and the mark share a centre
        int cy = y + BACK_SMALL_H / 2;
        smallArrow(g, cx + 1, cy + 1, 0xFF000000 | c[2]);
        smallArrow(g, cx, cy, 0xFFFFFFFF);
    }

    /** A left arrow with a four-step head, for the small back button. */
    private static void smallArrow(GuiGraphics g, int cx, int cy, int colour) {
        // The shaft runs from cx − 1 to cx + 4, two pixels tall. The head's columns run from cx −
        // 4 to cx − 1, each two pixels taller than the last, so the mark spans eight pixels
        // centred on cx.
        g.fill(cx - 1, cy - 1, cx + 4, cy + 1, colour);
        for (int i = 0; i < 4; i++) {
            g.fill(cx - 4 + i, cy - 1 - i, cx - 3 + i, cy + 1 + i, colour);
        }
    }

    /** A left arrow with a five-step head, drawn one column at a time. */
    private static void arrow(GuiGraphics g, int cx, int cy, int colour) {
        g.fill(cx - 1, cy - 1, cx + 6, cy + 1, colour); // shaft
        for (int i = 0; i < 5; i++) {
            // Column i is 2 + 2i pixels tall, from a 2-pixel tip at cx − 5 to 10 pixels at cx − 1.
            g.fill(cx - 5 + i, cy - 1 - i, cx - 4 + i, cy + 1 + i, colour);
        }
    }

    /**
     * A page's heading. The icon sits at the right and the word is fitted
     * into what is left.
     */
    public static void heading(GuiGraphics g, Font font, String name, ItemStack icon,
                               int left, int right, int y, int h, int[] c) {
        if (icon != null && !icon.isEmpty()) {
            int m = h - 4;
            medallion(g, right - m, y + 2, m, icon);
            // The word stops three pixels short of the medallion.
            right = right - (m + 3);
        }
        label(g, font, name, left, right, y + (h - 8) / 2 + 1, c[2]);
    }

    /** An item drawn scaled into a black plate with cut corners. */
    public static void medallion(GuiGraphics g, int x, int y, int size, ItemStack icon) {
        // Two black rectangles, each one pixel short on one axis, leave the four corner pixels
        // out.
        g.fill(x + 1, y, x + size - 1, y + size, 0xFF000000);
        g.fill(x, y + 1, x + size, y + size - 1, 0xFF000000);
        // The item is drawn 16 pixels wide, so this fits it inside a one-pixel border. A 16-pixel
        // plate gives 0.875, which makes the item 14 pixels.
        float s = (size - 2) / 16f;
        g.pose().pushPose();
        g.pose().translate(x + 1, y + 1, 0);
        g.pose().scale(s, s, 1f);
        g.renderItem(icon, 0, 0);
        g.pose().popPose();
    }

    /**
     * The button's word, upper-cased and centred between {@code left} and
     * {@code right}. A word too wide is scaled down to {@link #MIN_SCALE},
     * then cut.
     */
    public static void label(GuiGraphics g, Font font, String name,
                             int left, int right, int y, int shadow) {
        String up = name == null ? "" : name.toUpperCase(Locale.ROOT);
        // A reversed span gives no room, so any non-empty word takes the scaled path and is cut to
        // nothing.
        int room = Math.max(0, right - left);
        net.minecraft.network.chat.Component text = RcFont.of(up);
        int width = RcFont.width(font, text);
        if (width <= room) {
            int tx = left + (room - width) / 2;
            g.drawString(font, text, tx + 1, y + 1, 0xFF000000 | shadow, false);
            g.drawString(font, text, tx, y, 0xFFFFFFFF, false);
            return;
        }
        // Room 60 and width 80 give 0.75. Room 40 and width 100 would give 0.4, which is held at
        // 0.6.
        float scale = Math.max(MIN_SCALE, room / (float) width);
        // The room in unscaled pixels: 40 / 0.6 rounds to 67, so a 100-pixel word is cut to 67.
        int scaledRoom = Math.round(room / scale);
        if (width > scaledRoom) {
            // Only the plain string survives the cut, so any style but the shared font is dropped.
            text = RcFont.of(font.substrByWidth(text, scaledRoom).getString());
        }
        g.pose().pushPose();
        // Scaled about the text's vertical middle so it stays on the same line.
        g.pose().translate(left, y + 4 - 4.0f * scale, 0);
        g.pose().scale(scale, scale, 1f);
        // Centred in the scaled room, so the cut word sits midway between left and right.
        int tx = (scaledRoom - RcFont.width(font, text)) / 2;
        g.drawString(font, text, tx + 1, 1, 0xFF000000 | shadow, false);
        g.drawString(font, text, tx, 0, 0xFFFFFFFF, false);
        g.pose().popPose();
    }

    /**
     * A component fitted into {@code room} pixels from {@code x}: scaled
     * down to {@link #MIN_SCALE} when too wide, then cut. Returns the width
     * it laid.
     *
     * @param shadow {@code 0} for the font's own shadow, {@code -1} for none,
     *               any other value as the colour of a one-pixel shadow.
     * @param align  {@link #LEFT}, {@link #CENTRE} or {@link #RIGHT}.
     */
    public static int fitted(GuiGraphics g, Font font, net.minecraft.network.chat.Component text,
                                  int x, int y, int room, int colour, int shadow, int align) {
        int width = RcFont.width(font, text);
        // No room or empty text draws nothing and reports zero width.
        if (room <= 0 || width == 0) {
            return 0;
        }
        float scale = width <= room ? 1f : Math.max(MIN_SCALE, room / (float) width);
        // Floor rather than round, so scaledRoom × scale never exceeds room.
        int scaledRoom = (int) Math.floor(room / scale);
        // Text that fits at this scale is used whole with its styling. Otherwise it is cut to
        // scaledRoom first.
        net.minecraft.util.FormattedCharSequence seq = width <= scaledRoom
            ? text.getVisualOrderText() : Language.getInstance()
            .getVisualOrder(font.substrByWidth(text, scaledRoom));
        // The width actually drawn, after any cut.
        float drawn = RcFont.width(font, seq) * scale;
        // Alignment uses the width after cut and scale, so RIGHT ends exactly at x + room.
        float left = align == RIGHT ? x + room - drawn
            : align == CENTRE ? x + (room - drawn) / 2.0f : x;
        g.pose().pushPose();
        // Scaled about the text's vertical middle so it stays on the same line.
        g.pose().translate(left, y + 4 - 4.0f * scale, 0);
        g.pose().scale(scale, scale, 1f);
        // Any other shadow value is drawn as given; unlike label, no alpha is added to it.
        if (shadow == 0) {
            g.drawString(font, seq, 0, 0, colour, true);
        } else {
            if (shadow != -1) {
                g.drawString(font, seq, 1, 1, shadow, false);
            }
            g.drawString(font, seq, 0, 0, colour, false);
        }
        g.pose().popPose();
        // Rounded to whole pixels.
        return Math.round(drawn);
    }

    /**
     * The room given to a value that shares a line with its name. When both
     * do not fit, the value gets its proportional share, at least what it
     * needs at {@link #MIN_SCALE}, and at most half the line.
     */
    public static int valueRoom(int room, int nameWidth, int valueWidth) {
        // An empty value takes no room.
        if (valueWidth <= 0) {
            return 0;
        }
        // The 4 is the gap between name and value.
        int total = nameWidth + 4 + valueWidth;
        if (total <= room) {
            return valueWidth;
        }
        // Example: room 100, name 70 and value 50 make a total of 124. The share is ceil(50 × 100
        // / 124) = 41, which is above the 30 needed at MIN_SCALE and under the cap of 50, so the
        // value gets 41.
        int share = (int) Math.ceil(valueWidth * (room / (float) total));
        // The half-line cap wins over the MIN_SCALE floor, so a long value can still be cut.
        return Math.min(Math.max(share, (int) Math.ceil(valueWidth * MIN_SCALE)), room / 2);
    }

    /**
     * A button whose word is drawn at the given scale and may wrap onto a
     * second line.
     */
    public static void buttonSmall(GuiGraphics g, Font font, int x, int y, int w, int h,
                                   int[] c, boolean lit, String name, ItemStack icon, float scale) {
        body(g, x, y, w, h, c, lit);
        int textRight = x + w - 3;
        if (icon != null && !icon.isEmpty()) {
            int m = h - 4;
            int mx = x + w - 2 - m;
            g.fill(mx - 2, y + 2, mx, y + h - 2, shade(c[0], lit));
            medallion(g, mx, y + 2, m, icon);
            textRight = mx - 2;
        }
        // Four points off the left so the word does not press on the bevel,
        // one off the right.
        labelSmall(g, font, name, x + 4, textRight - 1, y, h, c[2], scale);
    }

    /**
     * The word of a {@link #buttonSmall}: broken onto at most two lines at
     * the given scale, each line cut to fit, and the block centred in the
     * button.
     */
    public static void labelSmall(GuiGraphics g, Font font, String name,
                                  int left, int right, int y, int h, int shadow, float scale) {
        String up = name == null ? "" : name.toUpperCase(Locale.ROOT);
        // Room in unscaled units: 60 pixels at scale 0.75 give 80.
        int room = Math.max(0, Math.round((right - left) / scale));
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Runs of spaces count as one. An empty name gives one empty line.
        for (String word : up.trim().split(" +")) {
            String tried = line.length() == 0 ? word : line + " " + word;
            // Break only once; everything after the break stays on the second line.
            if (line.length() > 0 && RcFont.width(font, RcFont.of(tried)) > room
                && lines.isEmpty()) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(tried);
            }
        }
        lines.add(line.toString());
        // Lines sit 9 units apart, and the block drops the gap below the last one: two lines at
        // 0.75 give 17 × 0.75 = 12.75.
        int lineH = 9;
        float block = (lines.size() * lineH - 1) * scale;
        g.pose().pushPose();
        // The block is centred in h, then lowered by one scaled unit.
        g.pose().translate(left, y + (h - block) / 2.0f + scale, 0);
        g.pose().scale(scale, scale, 1f);
        for (int i = 0; i < lines.size(); i++) {
            net.minecraft.network.chat.Component text = RcFont.of(lines.get(i));
            // This cuts both a first word too wide to break and a second line that overflows.
            if (RcFont.width(font, text) > room) {
                text = RcFont.of(font.substrByWidth(text, room).getString());
            }
            int tx = (room - RcFont.width(font, text)) / 2;
            int ty = i * lineH;
            g.drawString(font, text, tx + 1, ty + 1, 0xFF000000 | shadow, false);
            g.drawString(font, text, tx, ty, 0xFFFFFFFF, false);
        }
        g.pose().popPose();
    }

    /** A colour made opaque, and mixed towards white when lit. */
    private static int shade(int rgb, boolean lit) {
        // Every colour set holds plain RGB, so full alpha is added here.
        int c = 0xFF000000 | rgb;
        return lit ? fr.evbeno.core.client.ui.Motion.mix(c, 0xFFFFFFFF, 0.22f) : c;
    }

}
