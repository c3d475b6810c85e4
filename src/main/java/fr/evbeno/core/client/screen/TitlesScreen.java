/*
 * Turns the client's title entries into a flat list of family headers and title rows, draws it as
 * a clipped, scrollable panel, and sends wear or remove requests to the server when a row or the
 * "Retirer" button is clicked. init must run before render or clicks, because it computes every
 * panel, list and button coordinate that those methods and maxScroll read. refresh is public and
 * can be called again to rebuild the rows from ClientTitles. backHover is set while rendering and
 * read on the next click. Closing always goes through ClientNav.backOrClose rather than closing
 * the screen directly.
 */
package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.skin.ClientTitles;
import fr.evbeno.core.client.ui.Ui;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.TitlesS2C;
import fr.evbeno.core.network.WearTitleC2S;
import fr.evbeno.core.util.LegacyText;
import fr.evbeno.core.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Title collection: a scrollable list of every title, with a "porte" tag on the
 * one equipped and the price on titles not owned yet.
 *
 * <p>The list is grouped by family. Rows are variable height: a family header
 * is shorter than a title.
 */
public final class TitlesScreen extends Screen implements ClientNav.Step {

    /**
     * Layout in pixels: a title row is ROW_H tall, a family header GROUP_H, and GAP separates
     * consecutive rows, headers included.
     */
    private static final int PAD = 12, HEADER = 50, ROW_H = 18, GAP = 4, GROUP_H = 14;

    /** One list row: a family header ({@code entry == null}) or a title. */
    private record Row(String family, TitlesS2C.Entry entry) {
        boolean isGroup() {
            return entry == null;
        }
    }

    /**
     * Flat, ordered list mixing headers and titles; rendering and click hit-testing both walk it
     * top to bottom with the same height arithmetic.
     */
    private final List<Row> rows = new ArrayList<>();
    private int scroll;

    private int panelX, panelY, panelW, panelH, listX, listY, listW, listH;
    /** "Retirer" button — stop wearing a title without picking another. */
    private int removeX, removeY, removeW, removeH;
    /**
     * Set from the header's return value in render and consumed by mouseClicked, so a click acts
     * on the hover state of the last drawn frame.
     */
    private boolean backHover;

    public TitlesScreen() {
        super(Component.literal(Tr.t("Titres")));
    }

    @Override
    protected void init() {
        panelW = CosmeticLayout.PANEL_W;
        panelH = CosmeticLayout.PANEL_H;
        panelX = CosmeticLayout.panelX(width);
        panelY = CosmeticLayout.panelY(height);
        listX = panelX + PAD;
        listY = panelY + HEADER;
        listW = panelW - 2 * PAD;
        removeW = 88;
        removeH = 18;
        removeX = panelX + panelW - PAD - removeW;
        removeY = panelY + panelH - PAD - removeH;
        // The list stops 10 px above the Retirer button, which works out to listH = panelH - 90
        // (HEADER 50, plus 10, plus the button's 18, plus PAD 12).
        listH = removeY - 10 - listY;
        // refresh must come after listH is set, because it clamps scroll through maxScroll, which
        // depends on listH.
        refresh();
    }

    /** Pulls the latest {@link ClientTitles} state into the list. */
    public void refresh() {
        rows.clear();
        String family = null;
        for (TitlesS2C.Entry e : ClientTitles.entries()) {
            // Entries with a null or empty family fall under the "autres" header.
            String f = e.family() == null || e.family().isEmpty() ? "autres" : e.family();
            // A header is added whenever the family differs from the previous entry's, so grouping
            // relies on ClientTitles.entries() keeping each family contiguous; a family that
            // reappears later gets a second header.
            if (!f.equals(family)) {
                family = f;
                rows.add(new Row(f, null));
            }
            rows.add(new Row(f, e));
        }
        // Keeps the scroll offset valid when the list shrinks after a refresh.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    private int rowHeight(Row r) {
        return r.isGroup() ? GROUP_H : ROW_H;
    }

    /**
     * Sums every row plus its GAP, then drops the trailing GAP; one header and two titles give
     * 14+4+18+4+18+4-4 = 58. An empty list gives 0.
     */
    private int contentHeight() {
        int h = 0;
        for (Row r : rows) h += rowHeight(r) + GAP;
        return Math.max(0, h - GAP);
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - listH);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws the shared cosmetic header and reports whether the back control is hovered.
        backHover = CosmeticLayout.header(g, this, Component.literal(Tr.t("Titres")), panelX, panelY, panelW,
                mouseX, mouseY, null, null, true);

        Ui.inset(g, listX - 2, listY - 2, listW + 4, listH + 4);
        if (rows.isEmpty()) {
            Ui.labelCentered(g, font, Component.literal(Tr.t("Aucun titre au catalogue")),
                    panelX + panelW / 2, listY + listH / 2 - 4, Ui.TEXT_MUTED);
        } else {
            renderList(g, mouseX, mouseY);
        }

        // Footer: the title being worn + the "Retirer" action.
        String worn = ClientTitles.worn();
        Component footer = worn.isEmpty()
                ? Component.literal(Tr.t("Aucun titre porte"))
                : LegacyText.parse("&7" + Tr.t("Porte") + " : &f" + labelOf(worn));
        Ui.label(g, font, footer, panelX + PAD, removeY + (removeH - font.lineHeight) / 2 + 1, Ui.TEXT_DIM);

        // With nothing worn the Retirer button is drawn disabled and ignores hover.
        boolean canRemove = !worn.isEmpty();
        boolean hoverRemove = canRemove && inside(mouseX, mouseY, removeX, removeY, removeW, removeH);
        Ui.button(g, removeX, removeY, removeW, removeH, hoverRemove, canRemove);
        Ui.labelCentered(g, font, Component.literal(Tr.t("Retirer")), removeX + removeW / 2,
                removeY + (removeH - font.lineHeight) / 2 + 1, canRemove ? Ui.TEXT : Ui.TEXT_MUTED);

        renderWidgets(g, mouseX, mouseY, partialTick);
    }

    /** Renders the (clipped) family-grouped rows. */
    private void renderList(GuiGraphics g, int mouseX, int mouseY) {
        // Clips drawing to the list viewport so partly scrolled rows are cut at its edges.
        g.enableScissor(listX, listY, listX + listW, listY + listH);
        int y = listY - scroll;
        String worn = ClientTitles.worn();
        for (Row r : rows) {
            int h = rowHeight(r);
            // Rows entirely outside the viewport are skipped, yet y still advances so the rows
            // below keep their positions.
            if (y + h < listY || y > listY + listH) {
                y += h + GAP;
                continue;
            }
            if (r.isGroup()) {
                String name = r.family().toUpperCase();
                g.drawString(font, name, listX + 4, y + 4, Ui.TEXT_MUTED, false);
                int ruleX = listX + 8 + font.width(name);
                // The rule runs from 8 px past the family name to 4 px short of the list's right
                // edge, clamped to zero width for long names.
                Ui.divider(g, ruleX, y + h / 2, Math.max(0, listX + listW - 4 - ruleX));
                y += h + GAP;
                continue;
            }
            TitlesS2C.Entry e = r.entry();
            boolean isWorn = e.id().equals(worn);
            // Hover also requires the mouse to be inside the viewport, so a row scrolled under the
            // clip edge is never highlighted.
            boolean hover = inside(mouseX, mouseY, listX, y, listW, h)
                    && mouseY >= listY && mouseY < listY + listH;
            // The worn row is always highlighted; a hovered row is highlighted only if it is
            // owned.
            if (isWorn || (hover && e.owned())) {
                Ui.button(g, listX, y, listW, h, hover && e.owned(), true);
            }
            Component rendered = LegacyText.parse(e.suffix().strip());
            int textY = y + (h - font.lineHeight) / 2 + 1;
            g.drawString(font, rendered, listX + 8, textY, 0xFFFFFFFF, false);

            int right = listX + listW - 8;
            if (isWorn) {
                String tag = Tr.t("porte");
                g.drawString(font, tag, right - font.width(tag), textY, 0xFF7BD88F, false);
            } else if (!e.owned()) {
                // Every unowned title shows the same price, taken from ClientTitles.price() and
                // formatted with grouped thousands.
                String tag = NumberFormatter.groupThousands((long) ClientTitles.price()) + " ReCoin";
                g.drawString(font, tag, right - font.width(tag), textY, Ui.TEXT_MUTED, false);
            }
            y += h + GAP;
        }
        g.disableScissor();
    }

    /** The readable label of {@code id} — falls back to the raw id. */
    private String labelOf(String id) {
        // Linear search over the entries; an unknown id is shown as-is.
        for (TitlesS2C.Entry e : ClientTitles.entries()) if (e.id().equals(id)) return e.label();
        return id;
    }

    private void renderWidgets(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) renderable.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        int mx = (int) mouseX;
        int my = (int) mouseY;
        if (backHover) {
            playClick(1.0f);
            onClose();
            return true;
        }
        // Tab clicks are handled by CosmeticTabs, and a handled tab stops further processing.
        if (CosmeticTabs.click(this, panelX, panelY, mx, my, null, null, true)) return true;

        if (inside(mx, my, removeX, removeY, removeW, removeH)) {
            if (!ClientTitles.worn().isEmpty()) {
                // An empty title id is the request to stop wearing any title.
                Net.toServer(new WearTitleC2S(""));
                playClick(0.9f);
            }
            return true;
        }
        // Replays renderList's y accumulation to find the row under the cursor; clicks on headers,
        // gaps or empty space inside the list are consumed with no action.
        if (my >= listY && my < listY + listH && mx >= listX && mx < listX + listW) {
            int y = listY - scroll;
            for (Row r : rows) {
                int h = rowHeight(r);
                if (!r.isGroup() && my >= y && my < y + h) {
                    TitlesS2C.Entry e = r.entry();
                    if (e.owned() && !e.id().equals(ClientTitles.worn())) {
                        Net.toServer(new WearTitleC2S(e.id()));
                        playClick(1.1f);
                    } else {
                        playClick(0.7f); // not owned or already worn: a dud click
                    }
                    return true;
                }
                y += h + GAP;
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int max = maxScroll();
        if (max > 0) {
            // Each scroll step moves 22 px, with positive scrollY moving up; from scroll 30,
            // scrollY = 1 gives 8, clamped to [0, max].
            scroll = Math.max(0, Math.min(max, scroll - (int) (scrollY * 22)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void playClick(float pitch) {
        // The sound is skipped when the screen has no client attached.
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch));
        }
    }

    @Override
    public void onClose() {
        // Goes back to the previous step in ClientNav's navigation, or closes if there is none.
        ClientNav.backOrClose();
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
