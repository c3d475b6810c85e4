/*
 * Shows one Page as a scrollable panel. init sizes the panel and its viewport from the screen,
 * then lays out every section header and row as a Line whose y is measured from the top of the
 * content, and gives the total height to the ScrollArea. render draws the visible Lines inside a
 * scissor, shifted up by the scroll offset, and lineAt maps the mouse back into the same content
 * coordinates, so hover, tooltips and clicks match what is drawn. A click goes first to the
 * scrollbar, then to the back arrow, then to a clickable row, whose action runs through
 * ClientActions.
 */
package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.ClientActions;
import fr.evbeno.core.client.ClientIcons;
import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.PageIcons;
import fr.evbeno.core.client.RcGui;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.ui.Ui;
import fr.evbeno.core.client.widget.ScrollArea;
import fr.evbeno.core.menu.ActionType;
import fr.evbeno.core.menu.Page;
import fr.evbeno.core.util.LegacyText;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Scrollable menu page: header with a back arrow and the title in the center, body with section
 * headers and rows; rows with a 3D icon show a live model.
 */
public class PageScreen extends Screen implements ClientNav.Step {

    /**
     * Height of a row in a single-column section when the section gives no rowHeight of its own.
     */
    private static final int ROW_H = 20;
    private static final int GRID_H = 30;   // GRID tile (card) height — roomier than a plain ROW
    private static final int HEADER_H = 18;
    private static final int PAD = 12;

    /**
     * One laid-out entry, either a section header or a row; x and w are screen coordinates, y is
     * relative to the top of the scrolled content, and h is its height.
     */
    private static final class Line {
        final boolean header;
        final Component text; // headline
        final Page.Row row;
        final ItemStack icon;
        final List<Component> tip = new java.util.ArrayList<>();
        Component left;
        Component right;
        int x, w, y, h;

        Line(Component header) {
            this.header = true;
            this.text = header;
            this.row = null;
            this.icon = ItemStack.EMPTY;
            this.h = HEADER_H;
        }

        /**
         * The h set here is a default only; init overwrites it with the section's cell height
         * right after construction.
         */
        Line(Page.Row row) {
            this.header = false;
            this.text = null;
            this.row = row;
            this.icon = ClientIcons.stack(row.icon);
            this.left = LegacyText.parse(Tr.t(row.left));
            this.right = LegacyText.parse(Tr.t(row.right));
            this.h = ROW_H;
            if (row.tooltip != null) {
                for (String t : row.tooltip) {
                    tip.add(LegacyText.parse(Tr.t(t)));
                }
            }
        }

        /**
         * Headers are never clickable, and rows whose action is NONE are drawn but get no hover
         * tint and run nothing.
         */
        boolean clickable() {
            return row != null && row.action != ActionType.NONE;
        }

        /** A live 3D model stands in front of the label. */
        boolean live() {
            return row != null && row.icon3d != null && !row.icon3d.isEmpty();
        }
    }

    private final Page page;
    private final Component titleC;
    private final ScrollArea scroll = new ScrollArea();
    private final List<Line> lines = new java.util.ArrayList<>();

    private int panelLeft, panelTop, panelWidth, panelHeight;
    private int viewX, viewY, viewW, viewH;
    private final int[] backRect = new int[4];

    public PageScreen(Page page) {
        super(LegacyText.parse(Tr.t(page.title)));
        this.page = page;
        this.titleC = LegacyText.parse(Tr.t(page.title));
    }

    @Override
    protected void init() {
        RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 0.9f);
        // Panel width is capped at 380 and keeps 20 points free on each side; for example, a
        // screen 300 wide gives a panel of 260 starting at x 20.
        panelWidth = Math.min(380, width - 40);
        panelLeft = (width - panelWidth) / 2;
        // For example, a screen 240 high gives min(210, 260) = 210, so top = 15 and panelHeight =
        // 240 - 30 = 210.
        panelTop = Math.max(10, (height - Math.min(height - 30, 260)) / 2);
        panelHeight = height - panelTop * 2;
        if (panelHeight > 300) { // cap the height on large screens
            panelHeight = 300;
            panelTop = (height - panelHeight) / 2;
        }
        viewX = panelLeft + PAD;
        viewY = panelTop + Ui.HEADER_H + 4;
        viewW = panelWidth - PAD * 2;
        // The viewport sits below the shared header with a 4-point gap and keeps PAD free at the
        // bottom.
        viewH = panelHeight - Ui.HEADER_H - 4 - PAD;

        // init runs again on every resize, so the layout is rebuilt from scratch rather than
        // appended.
        lines.clear();
        // The 8 points reserved for the scrollbar must match contentRight in render and the right
        // edge used by lineAt.
        int full = viewW - 8; // ScrollArea scrollbar reservation
        int y = 2;
        for (Page.Section s : page.sections) {
            if (s.header != null && !s.header.isEmpty()) {
                Line l = new Line(LegacyText.parse(Tr.t(s.header)));
                l.x = viewX;
                l.w = full;
                l.y = y;
                y += l.h;
                lines.add(l);
            }
            // A column count below 1 is treated as 1, and integer division can leave a few points
            // unused at the right; for example, full = 348 with 3 columns gives cellW = 116, and
            // each tile is 114 wide.
            int cols = Math.max(1, s.columns);
            int cellW = full / cols;
            // An explicit rowHeight wins; otherwise multi-column grids get the taller GRID_H and
            // single columns get ROW_H.
            int cellH = s.rowHeight > 0 ? s.rowHeight : (cols > 1 ? GRID_H : ROW_H);
            int index = 0;
            for (Page.Row row : s.rows) {
                Line l = new Line(row);
                l.h = cellH;
                l.x = viewX + (index % cols) * cellW;
                // A small margin keeps grid tiles from butting into each other; single rows
                // stay full width.
                l.w = cellW - (cols > 1 ? 2 : 0);
                // Rows fill the grid row by row; for example, index 4 with 3 columns lands in
                // column 1 of grid row 1.
                l.y = y + (index / cols) * cellH;
                lines.add(l);
                index++;
            }
            if (!s.rows.isEmpty()) {
                // Advances by the number of grid rows, rounded up; for example, 5 rows in 3
                // columns take 2 × cellH. A section with no rows adds only its header and the
                // 4-point gap.
                y += ((s.rows.size() + cols - 1) / cols) * cellH;
            }
            y += 4;
        }
        // A 4-point margin below the last section lets the final row scroll fully into view.
        scroll.contentHeight = y + 4;
        scroll.setViewport(viewX, viewY, viewW, viewH);

        // Back arrow area at the top-left of the panel; refreshed from Ui.backRect on render.
        backRect[0] = panelLeft + PAD - 2;
        backRect[1] = panelTop + 5;
        backRect[2] = 16;
        backRect[3] = 16;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, Ui.SCRIM);
        int cx = panelLeft + panelWidth / 2;
        Ui.panel(g, panelLeft, panelTop, panelWidth, panelHeight);
        // Header with the back arrow and the centred title.
        Ui.header(g, font, titleC, panelLeft, panelTop, panelWidth, true, mouseX, mouseY);
        // Overwritten every frame from Ui.backRect, so clicks hit the same place the header draws
        // the arrow; the values set in init matter only before the first render.
        backRect[0] = Ui.backRect(panelLeft, panelTop)[0];
        backRect[1] = Ui.backRect(panelLeft, panelTop)[1];
        backRect[2] = Ui.BACK_SIZE;
        backRect[3] = Ui.BACK_SIZE;

        Line hovered = lineAt(mouseX, mouseY);
        int contentRight = viewX + viewW - 8; // leaves room for the scrollbar
        Ui.inset(g, viewX - 2, viewY - 2, viewW + 4, viewH + 4);
        g.enableScissor(viewX, viewY, viewX + viewW, viewY + viewH);
        g.pose().pushPose();
        // Lines store content coordinates, so drawing at viewY + l.y under this translation
        // scrolls the whole list at once.
        g.pose().translate(0, -scroll.scroll, 0);
        for (Line l : lines) {
            int ry = viewY + l.y;
            // Skips lines that lie entirely above or below the visible window of the content.
            if (ry + l.h < viewY + scroll.scroll || ry > viewY + scroll.scroll + viewH) {
                continue;
            }
            if (l.header) {
                g.drawString(font, l.text, viewX + 4, ry + 5, Ui.TEXT, true); // section title
                Ui.divider(g, viewX + 4, ry + HEADER_H - 3, contentRight - viewX - 4);
            } else {
                // Only clickable rows get the hover tint, though any hovered row with a tooltip
                // still shows it below.
                boolean hov = l == hovered && l.clickable();
                if (hov) {
                    // Hover: a shared button tint.
                    Ui.button(g, l.x + 1, ry, l.w - 2, l.h, true, true);
                }
                int right = l.x + l.w;
                // The left text follows the icon; the right text is right-aligned by measured width.
                int textX = l.x + 6;
                // If PageIcons.render returns false, the row falls back to the flat item icon; the
                // model is drawn at twice the row height, centred half a row in from the left
                // edge.
                if (l.live() && PageIcons.render(g, l.row.icon3d, l.x + 4 + l.h / 2, ry + l.h - 3, l.h * 2)) {
                    textX = l.x + 8 + l.h; // text starts to the right of the live 3D model
                } else if (!l.icon.isEmpty()) {
                    g.renderItem(l.icon, l.x + 4, ry + (l.h - 16) / 2);
                    textX = l.x + 17 + 8; // text starts after a ~16px icon
                }
                int textY = ry + (l.h - font.lineHeight) / 2;
                int wLeft = l.left == null ? 0 : font.width(l.left);
                int wRight = l.right == null ? 0 : font.width(l.right);
                // The texts are stacked when label, a 6-point gap and value overflow the cell; for
                // example, textX = x + 25, wLeft = 80 and wRight = 60 in a 114-wide tile give 171
                // > 114.
                boolean empile = wRight > 0 && (textX + wLeft + 6) + wRight > right;
                if (empile) {
                    // The value is too long to share the line with the label → stack them: the label
                    // on top, the value just below at the same x.
                    if (l.left != null) g.drawString(font, l.left, textX, textY - 5, 0xFFFFFFFF, true);
                    g.drawString(font, l.right, textX, textY + 5, 0xFFFFFFFF, true);
                } else {
                    // Room to spare → both on one line: the label left, the value right-aligned.
                    if (l.left != null) g.drawString(font, l.left, textX, textY, 0xFFFFFFFF, true);
                    if (l.right != null) g.drawString(font, l.right, right - wRight, textY, 0xFFFFFFFF, true);
                }
            }
        }
        g.pose().popPose();
        g.disableScissor();
        scroll.renderScrollbar(g);
        if (hovered != null && !hovered.tip.isEmpty()) {
            g.renderComponentTooltip(font, hovered.tip, mouseX, mouseY);
        }
    }

    private Line lineAt(double mouseX, double mouseY) {
        // Outside the viewport or over the scrollbar strip, nothing counts as hovered, so rows
        // hidden by the scissor cannot be hovered or clicked.
        if (mouseX < viewX || mouseX >= viewX + viewW - 8 || mouseY < viewY || mouseY >= viewY + viewH) {
            return null;
        }
        // Adding the scroll offset turns the screen y into the same content y that init stored in
        // each Line.
        double localY = (mouseY - viewY) + scroll.scroll;
        for (Line l : lines) {
            if (!l.header && localY >= l.y && localY < l.y + l.h && mouseX >= l.x && mouseX < l.x + l.w) {
                return l;
            }
        }
        return null;
    }

    private static boolean inRect(double mx, double my, int[] r) {
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The scrollbar gets the first chance, so a press on it starts a drag instead of running a
        // row.
        if (scroll.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (button == 0) {
            // The back arrow lies in the header, above the viewport, so it is tested apart from
            // the rows.
            if (inRect(mouseX, mouseY, backRect)) {
                onClose();
                return true;
            }
            Line l = lineAt(mouseX, mouseY);
            if (l != null && l.clickable()) {
                RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f);
                ClientActions.run(this, l.row.action, l.row.value);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (scroll.mouseDragged(mouseY)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Forwarded on every release, so a scrollbar drag ends even when the mouse is let go
        // outside the panel.
        scroll.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scroll.mouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Reached both from the back arrow and from the screen's normal close path; ClientNav
        // decides whether to go back to a previous step or close.
        RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 0.7f);
        ClientNav.backOrClose();
    }
}
