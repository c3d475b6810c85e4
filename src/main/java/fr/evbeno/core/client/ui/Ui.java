/*
 * Static drawing helpers shared by the screens: sprite-backed panels, slots, tabs, buttons, bars
 * and scrollbars, plus filled washes, accent strips, tooltips, a title header and text labels.
 * Each sprite location is resolved once into a constant, and every helper draws straight into the
 * caller's GuiGraphics with no state kept between calls. The header draws the back button from
 * backRect, and overBack tests against that same rectangle. A screen can therefore call header
 * while rendering and overBack when handling a click, and both use the same bounds.
 */
package fr.evbeno.core.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Shared colours, sprites and drawing helpers for EvbenoCore screens: panels, slots, tabs, buttons,
 * bars, scrollbars, tooltips, a header with an optional back button, and text labels.
 */
public final class Ui
{
    // Main text colour.
    public static final int TEXT          = 0xFFF0F0F0;
    // Secondary text colour.
    public static final int TEXT_DIM      = 0xFFA0A0A0;
    // Faint text colour.
    public static final int TEXT_MUTED    = 0xFF6E6878;
    // Neutral item-slot well.
    public static final int SUNKEN        = 0xFF120F18;
    // Dark scrim behind a modal.
    public static final int SCRIM         = 0xB0000000;
    // Pointer/hover wash over items.
    public static final int HIGHLIGHT     = 0x80FFFFFF;
    // Separator line colour.
    public static final int RULE          = 0xFF332C40;

    private Ui() {}

    /**
     * All sprites share one namespace, and each one's path is the short name passed in.
     */
    private static ResourceLocation sprite(String name)
    {
        return ResourceLocation.fromNamespaceAndPath("recraftcore", name);
    }

    private static final ResourceLocation PANEL = sprite("panel");
    private static final ResourceLocation INSET = sprite("inset");
    private static final ResourceLocation SLOT = sprite("slot");
    private static final ResourceLocation TAB = sprite("tab");
    private static final ResourceLocation TAB_SELECTED = sprite("tab_selected");
    private static final ResourceLocation BUTTON = sprite("button");
    private static final ResourceLocation BUTTON_HOVER = sprite("button_hover");
    private static final ResourceLocation BUTTON_DISABLED = sprite("button_disabled");
    private static final ResourceLocation BAR_TRACK = sprite("bar_track");
    private static final ResourceLocation SCROLL_TRACK = sprite("scroll_track");
    private static final ResourceLocation SCROLL_THUMB = sprite("scroll_thumb");
    private static final ResourceLocation DIVIDER = sprite("divider");

    public static final int SLOT_SIZE = 18;
    public static final int HEADER_H = 30;
    public static final int BACK_SIZE = 14;
    public static final int PAD_H = 12;

    public static void panel(GuiGraphics g, int x, int y, int w, int h)
    {
        g.blitSprite(PANEL, x, y, w, h);
    }

    public static void inset(GuiGraphics g, int x, int y, int w, int h)
    {
        g.blitSprite(INSET, x, y, w, h);
    }

    public static void slot(GuiGraphics g, int x, int y)
    {
        g.blitSprite(SLOT, x, y, SLOT_SIZE, SLOT_SIZE);
    }

    public static void slotHighlight(GuiGraphics g, int x, int y)
    {
        // Inset by 1px on every side, so the wash covers the 16x16 interior of the 18px slot and
        // leaves its frame visible.
        g.fill(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, HIGHLIGHT);
    }

    public static void tab(GuiGraphics g, int x, int y, int w, int h, boolean selected)
    {
        g.blitSprite(selected ? TAB_SELECTED : TAB, x, y, w, h);
    }

    public static void button(GuiGraphics g, int x, int y, int w, int h, boolean hovered, boolean enabled)
    {
        // Disabled takes precedence, so a disabled button never shows the hover sprite.
        g.blitSprite(!enabled ? BUTTON_DISABLED : hovered ? BUTTON_HOVER : BUTTON, x, y, w, h);
    }

    /** Horizontal colour wash that fades out quadratically from left to right. */
    public static void wash(GuiGraphics g, int x, int y, int w, int h, int rgb, int alpha)
    {
        // The width is split into 16 vertical strips, each with a constant alpha, to approximate a
        // smooth fade.
        int slices = 16;
        for (int i = 0; i < slices; i++)
        {
            // Integer division spreads the strips evenly. When w is under 16, some strips get zero
            // width (for w=10, strip 0 runs from x to x) and are skipped.
            int sx = x + w * i / slices;
            int nx = x + w * (i + 1) / slices;
            if (nx > sx)
            {
                // f runs from 1 at the first strip down to 0 at the last. Squaring it makes the
                // fade quadratic: with alpha 255, strip 8 gets f≈0.467 and a=round(255*0.218)=55.
                float f = 1.0F - (float) i / (slices - 1);
                int a = Math.round(alpha * f * f);
                // The last strip always has a=0 and is not drawn, and neither is any strip that
                // rounds to 0.
                if (a > 0)
                    g.fill(sx, y, nx, y + h, a << 24 | rgb & 0xFFFFFF);
            }
        }
    }

    /** Opaque 2px vertical accent strip. */
    public static void edge(GuiGraphics g, int x, int y, int h, int rgb)
    {
        // The alpha byte is forced to opaque, and only the low 24 bits of rgb are kept.
        g.fill(x, y, x + 2, y + h, 0xFF000000 | rgb & 0xFFFFFF);
    }

    /** Colour of the first legacy colour code ({@code &} or {@code §}) in the label, or the fallback. */
    public static int accentOf(String legacyLabel, int fallback)
    {
        if (legacyLabel == null) return fallback;
        // The loop stops one character early, so every marker it inspects has a following code
        // character.
        for (int i = 0; i + 1 < legacyLabel.length(); i++)
        {
            char c = legacyLabel.charAt(i);
            if (c == '&' || c == '\u00a7')
            {
                // The code character is lower-cased, so "&A" resolves the same as "&a". Formatting
                // codes such as "&l" are not colours, so the scan moves on to the next marker.
                ChatFormatting fmt = ChatFormatting.getByCode(Character.toLowerCase(legacyLabel.charAt(i + 1)));
                if (fmt != null && fmt.isColor() && fmt.getColor() != null)
                    return fmt.getColor();
            }
        }
        return fallback;
    }

    public static void bar(GuiGraphics g, int x, int y, int w, int h, float frac, int colour)
    {
        g.blitSprite(BAR_TRACK, x, y, w, h);
        // frac is clamped to [0,1] and fills the track inside a 1px margin. For w=50 and frac=0.5,
        // filled=round(48*0.5)=24. A frac above 1 fills all 48px.
        int filled = Math.round((w - 2) * Math.max(0.0F, Math.min(1.0F, frac)));
        if (filled > 0)
            g.fill(x + 1, y + 1, x + 1 + filled, y + h - 1, colour);
    }

    public static void divider(GuiGraphics g, int x, int y, int w)
    {
        g.blitSprite(DIVIDER, x, y, w, 2);
    }

    public static void scrollbar(GuiGraphics g, int x, int y, int w, int h, float frac, int thumbH)
    {
        g.blitSprite(SCROLL_TRACK, x, y, w, h);
        // The thumb is kept between 8px and the full track height.
        int th = Math.max(8, Math.min(h, thumbH));
        // The thumb slides over the free space h-th. For h=100, th=20 and frac=0.5, ty=y+40.
        int ty = y + Math.round((h - th) * Math.max(0.0F, Math.min(1.0F, frac)));
        g.blitSprite(SCROLL_THUMB, x, ty, w, th);
    }

    /** Tooltip: title, optional command line, then the description wrapped to 170px. */
    public static void tooltip(GuiGraphics g, Font font, Component title, String command, String description,
            int mouseX, int mouseY)
    {
        List<Component> lines = new ArrayList<>(6);
        lines.add(title);
        // A blank or null command adds no line.
        if (command != null && !command.isBlank())
            lines.add(Component.literal(command).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        if (description != null && !description.isBlank())
        {
            // An empty line separates the description from the title and command.
            lines.add(Component.empty());
            // Wrapping at 170px yields one sequence per visual line, and each becomes its own
            // tooltip line.
            for (FormattedCharSequence line : font.split(Component.literal(description), 170))
                lines.add(fromSequence(line));
        }
        g.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    /**
     * Only the code points are copied, so any style inside the description is dropped and every
     * wrapped line is shown in plain gray.
     */
    private static Component fromSequence(FormattedCharSequence seq)
    {
        StringBuilder sb = new StringBuilder();
        seq.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return Component.literal(sb.toString()).withStyle(ChatFormatting.GRAY);
    }

    /** Back button bounds as {x, y, width, height}. */
    public static int[] backRect(int panelX, int panelY)
    {
        // The back button is a 14x14 square at a fixed offset of 7,5 from the panel's top-left
        // corner.
        return new int[]{panelX + 7, panelY + 5, BACK_SIZE, BACK_SIZE};
    }

    public static boolean overBack(int panelX, int panelY, double mouseX, double mouseY)
    {
        int[] r = backRect(panelX, panelY);
        // The bounds are half-open, so a pixel on the right or bottom edge is outside.
        return mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3];
    }

    /** Draws the header title and divider, plus the back button if requested; returns whether it is hovered. */
    public static boolean header(GuiGraphics g, Font font, Component title, int panelX, int panelY, int panelW,
            boolean back, double mouseX, double mouseY)
    {
        labelCentered(g, font, title, panelX + panelW / 2, panelY + 10, TEXT);
        // The divider sits 7px above the header's bottom (panelY+23) and is inset by PAD_H on each
        // side.
        divider(g, panelX + PAD_H, panelY + HEADER_H - 7, panelW - 2 * PAD_H);
        if (!back) return false;

        int[] r = backRect(panelX, panelY);
        boolean hover = overBack(panelX, panelY, mouseX, mouseY);
        button(g, r[0], r[1], r[2], r[3], hover, true);
        Component arrow = Component.literal("\u25c4");
        // The arrow is centred in the button, then nudged 1px right and down.
        int arrowX = r[0] + (r[2] - font.width(arrow)) / 2 + 1;
        int arrowY = r[1] + (r[3] - font.lineHeight) / 2 + 1;
        g.drawString(font, arrow, arrowX, arrowY, hover ? TEXT : TEXT_DIM, false);
        // The hover flag is returned so a caller can react to it without testing the bounds again.
        return hover;
    }

    public static void label(GuiGraphics g, Font font, Component text, int x, int y, int colour)
    {
        g.drawString(font, text, x, y, colour, true);
    }

    public static void labelCentered(GuiGraphics g, Font font, Component text, int cx, int y, int colour)
    {
        g.drawCenteredString(font, text, cx, y, colour);
    }

    /** Centered text, scaled down to fit maxWidth and vertically centered on cyCenter. */
    public static void labelFitted(GuiGraphics g, Font font, String text, int cx, float cyCenter, int maxWidth,
            int colour)
    {
        int w = font.width(text);
        // Text is only ever scaled down. For w=200 and maxWidth=100, s=0.5. The w!=0 check avoids
        // a division by zero when maxWidth is negative.
        float s = w > maxWidth && w != 0 ? (float) maxWidth / w : 1.0F;
        // The scaled line height is halved so the text is centred vertically on cyCenter.
        float top = cyCenter - font.lineHeight * s / 2.0F;
        g.pose().pushPose();
        // Translating before scaling makes the draw at 0,0 scale about the text's top-centre
        // point. The push/pop pair restores the pose for later drawing.
        g.pose().translate(cx, top, 0.0F);
        g.pose().scale(s, s, 1.0F);
        g.drawCenteredString(font, text, 0, 0, colour);
        g.pose().popPose();
    }
}
