package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.ClientActions;
import fr.evbeno.core.client.ClientIcons;
import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.ui.Ui;
import fr.evbeno.core.menu.ActionType;
import fr.evbeno.core.menu.MenuButton;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.ToggleFavoriteC2S;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Server-driven menu screen. Regular buttons become full-width bars (at most {@link #MAX_BARS});
 * small buttons and the overflow go into 18pt inventory-style slots laid out on 13 columns.
 * One button may sit in the top-right corner. Bars shrink to a compact height when the full
 * layout doesn't fit the screen.
 */
public class MenuScreen extends Screen implements ClientNav.Step {

    /** Maximum number of large buttons in the bars; beyond that the rest spills into the slots. */
    private static final int MAX_BARS = 7;

    // Sizing in GUI points.
    private static final int PANEL_W     = 296;
    private static final int BAR_H       = 28;
    private static final int BAR_H_COMPACT = 20;
    private static final int BAR_GAP     = 4;
    private static final int GUTTER      = 34;  // room for the item
    private static final int SLOT_GAP    = 2;   // gap between slots
    private static final int PAD         = 12;
    private static final int HEADER_H    = 30;
    private static final int FOOTER_H    = 18;
    private static final int SPLIT_GAP   = 8;

    private final Component menuTitle;
    private final List<MenuButton> buttons;
    private final int accent;

    /** One entry per button, in grid order. */
    private final List<ItemStack> icons      = new ArrayList<>();
    private final List<Component> labels     = new ArrayList<>();
    private final List<String>    commands   = new ArrayList<>();
    private final List<String>    descriptions = new ArrayList<>();
    /** {@code true} → bar entry, otherwise compact slot. */
    private final boolean[] isBar;
    /** Per-entry accent derived from the label. */
    private final int[] accents;
    /**
     * Subtitle drawn under the label of a bar, taken from the first tooltip line.
     * Empty → single label line.
     */
    private final List<Component> subtitles = new ArrayList<>();
    /** Compact layout when the full one doesn't fit the screen height; set in {@link #render}. */
    private boolean compact;

    /** The single corner button, or -1. */
    private final int cornerIndex;

    private int panelX, panelY, panelW, panelH;
    /** Bounding box (l, t, w, h) of each button, in grid order, so rendering and clicks agree on the layout. */
    private final int[][] rects;
    private int hovered = -1;
    /** Last index drawn as hovered, to detect a new one and tick the click once rather than every frame. */
    private int lastHovered = -1;

    public MenuScreen(String title, int columns, List<MenuButton> buttons, int accent) {
        // The title is parsed for legacy formatting codes ('&' codes, '#RRGGBB').
        super(LegacyText.parse(title));
        this.menuTitle = LegacyText.parse(title);
        this.buttons = buttons != null ? buttons : new ArrayList<>();
        // Alpha is dropped. A colour whose RGB part is zero falls back to the default accent.
        this.accent = (accent & 0xFFFFFF) == 0 ? 0xB57BFF : accent & 0xFFFFFF;

        int n = this.buttons.size();
        this.isBar = new boolean[n];
        // Rects stay all zero until the first render. With zero width no point can hit them, so
        // at() returns -1 before anything is drawn.
        this.rects = new int[n][4];
        this.accents = new int[n];

        int bars = 0;
        int corner = -1;
        for (int i = 0; i < n; i++) {
            MenuButton b = this.buttons.get(i);
            // Labels may be translation keys: translated here, the button keeps the key.
            String label = Tr.t(b.label);
            ItemStack st = ClientIcons.stack(b.icon);
            if (!st.isEmpty()) {
                // A count of zero or below still shows one item, so the stack is never emptied by
                // the count.
                st.setCount(Math.max(1, b.count));
            }
            icons.add(st);
            labels.add(LegacyText.parse(label));
            // Hue per item, derived from the label rather than server-driven
            accents[i] = Ui.accentOf(b.label, 0xB57BFF);
            // The first tooltip line is used as the bar's subtitle.
            subtitles.add(b.tooltip != null && !b.tooltip.isEmpty()
                    ? Component.literal(LegacyText.parse(Tr.t(b.tooltip.get(0))).getString())
                    : Component.empty());
            commands.add(commandOf(b));
            descriptions.add(b.tooltip != null && !b.tooltip.isEmpty()
                    ? LegacyText.parse(Tr.t(b.tooltip.get(0))).getString() : "");

            // Only the first corner-flagged button takes the corner. Later ones, and any CLOSE
            // button, fall through to the bar/slot split.
            if (b.corner && corner < 0 && b.action != ActionType.CLOSE) {
                corner = i;
                isBar[i] = false;
            } else {
                // CLOSE buttons never become bars. Bars are granted in list order, so the eighth
                // non-small button and later ones go to the slots even if they come before small
                // ones.
                boolean bar = !b.small && b.action != ActionType.CLOSE && bars < MAX_BARS;
                if (bar) {
                    bars++;
                }
                isBar[i] = bar;
            }
        }
        this.cornerIndex = corner;
    }

    /** Command a button would run — value of a COMMAND action, the url of a URL action. */
    private static String commandOf(MenuButton b) {
        // A button with no action shows no command in the tooltip.
        if (b.action == null) {
            return "";
        }
        return switch (b.action) {
            // A blank command yields an empty string rather than a bare "/".
            case COMMAND -> (b.value != null && !b.value.isBlank()) ? "/" + b.value : "";
            case URL -> b.value == null ? "" : b.value;
            case RULES -> "/reglement";
            case HELP -> "/helpme";
            default -> "";
        };
    }

    // ------------------------------------------------------------------ ambient ticks

    /** Plays a click when the menu opens. */
    @Override
    protected void init() {
        super.init();
        playClick(0.9f);
    }

    private void playClick(float pitch) {
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.UI_BUTTON_CLICK.value(), pitch));
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // ------------------------------------------------------------------ layout

    private int barCount() {
        int n = 0;
        for (boolean b : isBar) {
            if (b) {
                n++;
            }
        }
        return n;
    }

    /** Slots are laid out inventory style on a fixed 13 columns. */
    private int slotCols() {
        return Math.max(1, 13);
    }

    /** Bar height: full by default, compact if the layout doesn't fit. */
    private int barHeight() {
        return compact ? BAR_H_COMPACT : BAR_H;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The layout is recomputed every frame, so a resize takes effect on the next frame without
        // any cached state. rects filled here is what at() tests clicks against, so clicks always
        // match the last drawn frame.
        int nBars = barCount();
        // The corner button is neither a bar nor a slot, so it is subtracted here. Everything else
        // that is not a bar is laid out as a slot.
        int nSlots = buttons.size() - nBars - (cornerIndex >= 0 ? 1 : 0);
        int cols = slotCols();
        int slotRows = nSlots == 0 ? 0 : (nSlots + cols - 1) / cols;

        // Compact if the full version exceeds the height of the screen.
        int slotsH = slotRows == 0 ? 0 : slotRows * 20 - 2;
        int fullH = HEADER_H
                + (nBars == 0 ? 0 : nBars * (BAR_H + BAR_GAP) - BAR_GAP)
                + (slotsH > 0 ? SPLIT_GAP + slotsH : 0)
                + FOOTER_H;
        // Compact mode only shrinks bars from 28 to 20; slot rows keep their height. With 7 bars
        // and no slots the full height is 30 + (7*32 - 4) + 18 = 268, so a 260-high screen (limit
        // 248) goes compact, giving 30 + 164 + 18 = 212.
        compact = fullH > height - PAD;
        int barH = barHeight();

        int barsH = nBars == 0 ? 0 : nBars * (barH + BAR_GAP) - BAR_GAP;

        panelW = PANEL_W;
        panelH = HEADER_H + barsH
                + (slotsH > 0 ? SPLIT_GAP + slotsH : 0) + FOOTER_H;
        panelX = (width - panelW) / 2;
        panelY = Math.max(6, (height - panelH) / 2);
        int cx = panelX + panelW / 2;

        g.fill(0, 0, width, height, Ui.SCRIM);
        Ui.panel(g, panelX, panelY, panelW, panelH);

        // Centered title, a rule under a HEADER_H header
        Ui.labelCentered(g, font, menuTitle, cx, panelY + 9, Ui.TEXT);
        Ui.divider(g, panelX + PAD, panelY + HEADER_H - 7, panelW - PAD * 2);
        int ruleW = (panelW - PAD * 2) / 3;
        g.fill(cx - ruleW / 2, panelY + HEADER_H - 7, cx + ruleW / 2, panelY + HEADER_H - 5, 0xFF000000 | accent);

        // Reset every frame so that a pointer outside every rect clears both the hover and the
        // tooltip.
        hovered = -1;
        int barY = panelY + HEADER_H;
        int slotTop = barY + barsH + (slotsH > 0 ? SPLIT_GAP : 0);
        int seen = 0;       // bars drawn
        int slotIndex = 0;  // slots drawn (compact)
        for (int i = 0; i < buttons.size(); i++) {
            int x, y, w, h;
            if (i == cornerIndex) {
                // The single corner slot, top-right of the panel
                x = panelX + panelW - PAD - Ui.SLOT_SIZE;
                y = panelY + 4;
                w = Ui.SLOT_SIZE;
                h = Ui.SLOT_SIZE;
            } else if (isBar[i]) {
                x = panelX + PAD;
                y = barY + seen * (barH + BAR_GAP);
                w = panelW - PAD * 2;
                h = barH;
                seen++;
            } else {
                x = panelX + PAD + (slotIndex % cols) * (Ui.SLOT_SIZE + SLOT_GAP);
                y = slotTop + (slotIndex / cols) * (Ui.SLOT_SIZE + SLOT_GAP);
                w = Ui.SLOT_SIZE;
                h = Ui.SLOT_SIZE;
                slotIndex++;
            }
            rects[i][0] = x;
            rects[i][1] = y;
            rects[i][2] = w;
            rects[i][3] = h;

            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
            if (hover) {
                hovered = i;
            }
            if (isBar[i]) {
                drawBar(g, i, x, y, w, h, hover);
            } else if (i == cornerIndex) {
                drawCorner(g, i, x, y, hover);
            } else {
                drawSlot(g, i, x, y, hover);
            }
        }

        // Footer hint depends on whether a button is hovered.
        Ui.labelCentered(g, font, Component.literal(Tr.t(hovered >= 0
                                ? "Clic pour ouvrir  •  Clic droit pour épingler"
                                : "Échap pour fermer")),
                cx, panelY + panelH - 12, Ui.TEXT_MUTED);

        // A small tick when the hovered button changes.
        if (hovered != lastHovered) {
            if (hovered >= 0) {
                playClick(1.4f);
            }
            lastHovered = hovered;
        }

        if (hovered >= 0) {
            Ui.tooltip(g, font, labels.get(hovered), commands.get(hovered),
                    descriptions.get(hovered), mouseX, mouseY);
        }
    }

    /** Wide button: item on the left (1.4x unless compact), label and optional subtitle beside it. */
    private void drawBar(GuiGraphics g, int i, int x, int y, int w, int h, boolean hover) {
        // Button fill, accent wash and accent stripe on the left edge.
        Ui.button(g, x, y, w, h, hover, true);
        int accent = accents[i];
        Ui.wash(g, x + 2, y + 2, w - 4, h - 4, accent, hover ? 110 : 74);
        Ui.edge(g, x + 2, y + 2, h - 4, accent);

        ItemStack icon = icons.get(i);
        // The compact gutter is 22. It matches the unscaled item at x + 6 plus a small gap.
        int gutter = compact ? GUTTER - 12 : GUTTER;
        if (!icon.isEmpty()) {
            if (compact) {
                // Compact bars are too short for the upscaled item, so it is drawn at normal size.
                g.renderItem(icon, x + 6, y + (h - 16) / 2);
            } else {
                float scale = 1.4f;
                int ix = x + 9;
                // 16 * 1.4 rounds to 22, so on a 28-high bar the item starts 3 points down and is
                // vertically centred.
                int iy = y + (h - Math.round(16 * scale)) / 2;
                g.pose().pushPose();
                g.pose().translate(ix, iy, 0f);
                g.pose().scale(scale, scale, 1f);
                g.renderItem(icon, 0, 0);
                g.pose().popPose();
            }
        }
        Component subtitle = subtitles.get(i);
        // Compact bars are 20 high, too short for the label at +6 and the subtitle at +17, so the
        // subtitle is dropped.
        boolean twoLines = !compact && !subtitle.getString().isEmpty();
        int textX = x + gutter;
        if (twoLines) {
            Ui.label(g, font, labels.get(i), textX, y + 6, Ui.TEXT);
            Ui.label(g, font, subtitle, textX, y + 17,
                    hover ? Ui.TEXT_DIM : Ui.TEXT_MUTED);
        } else {
            // No subtitle (or compact): the title sits at middle-height.
            int textY = y + (h - font.lineHeight) / 2 + 1;
            Ui.label(g, font, labels.get(i), textX, textY,
                    hover ? Ui.TEXT : Ui.TEXT_DIM);
        }
        // Star on the right side marks a favourite button.
        if (buttons.get(i).favorite) {
            Ui.label(g, font, Component.literal("★"), x + w - 14,
                    y + (h - font.lineHeight) / 2 + 1, Ui.TEXT_DIM);
        }
    }

    /** The corner button: a slot with a border in the button's accent colour. */
    private void drawCorner(GuiGraphics g, int i, int x, int y, boolean hover) {
        Ui.slot(g, x, y);
        // A touch of colour: the slot border takes the button's hue.
        int accent = accents[i];
        // The border is drawn semi-opaque when idle and fully opaque when hovered.
        int a = hover ? 255 : 176;
        int argb = (a << 24) | (accent & 0xFFFFFF);
        // These draw four 1-point strips: top, bottom, left and right edges of the 18x18 slot.
        g.fill(x, y, x + Ui.SLOT_SIZE, y + 1, argb);
        g.fill(x, y + Ui.SLOT_SIZE - 1, x + Ui.SLOT_SIZE, y + Ui.SLOT_SIZE, argb);
        g.fill(x, y, x + 1, y + Ui.SLOT_SIZE, argb);
        g.fill(x + Ui.SLOT_SIZE - 1, y, x + Ui.SLOT_SIZE, y + Ui.SLOT_SIZE, argb);
        ItemStack icon = icons.get(i);
        if (!icon.isEmpty()) {
            g.renderItem(icon, x + 1, y + 1);
        }
        if (hover) {
            Ui.slotHighlight(g, x, y);
        }
    }

    /** A compact slot: 18x18 like an inventory slot, with item decorations and a hover highlight. */
    private void drawSlot(GuiGraphics g, int i, int x, int y, boolean hover) {
        Ui.slot(g, x, y);
        ItemStack icon = icons.get(i);
        if (!icon.isEmpty()) {
            g.renderItem(icon, x + 1, y + 1);
            g.renderItemDecorations(font, icon, x + 1, y + 1);
        }
        if (hover) {
            Ui.slotHighlight(g, x, y);
        }
    }

    // ------------------------------------------------------------------ input

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left click: run the button. Right click: pin/unpin it as a favourite.
        if (button == 0) {
            int i = at(mouseX, mouseY);
            if (i >= 0) {
                MenuButton b = buttons.get(i);
                playClick(1.0f);
                // CLOSE is handled locally. Every other action, NONE included, goes to
                // ClientActions.run with this screen as the origin.
                if (b.action == ActionType.CLOSE) {
                    onClose();
                } else {
                    ClientActions.run(this, b.action, b.value);
                }
                return true;
            }
        } else if (button == 1) {
            int i = at(mouseX, mouseY);
            // A right click on a non-favouritable button is still consumed, so it does nothing and
            // is not passed to the parent screen.
            if (i >= 0) {
                MenuButton b = buttons.get(i);
                if (b.favoritable()) {
                    playClick(1.6f);
                    Net.toServer(new ToggleFavoriteC2S(b.key()));
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private int at(double mouseX, double mouseY) {
        for (int i = 0; i < buttons.size(); i++) {
            int[] r = rects[i];
            // Uses the same half-open bounds as the hover test in render, so hover and click agree
            // on edge pixels. The first match in grid order wins.
            if (mouseX >= r[0] && mouseX < r[0] + r[2]
                    && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The rectangle of a named spot on the menu art ({@code textures/gui/menu.png}), as
     * {u, v, w, h}, for the film's menu overlay. This menu is drawn from its bars, not from a
     * plate, so no spot has a place on that art: null, and the film shows the menu unlit.
     */
    public static int[] spotRect(String spot) {
        return null;
    }
}
