/*
 * Lists every emote or aura in a four-column grid that scrolls by rows, next to a side panel with
 * a live preview of the local player, the selected entry's details and one action button. Each
 * render calls rebuild(), which re-reads ownership, the emote wheel and the worn aura from the
 * client trackers, so answers from the server show up without reopening the screen. init()
 * computes the layout fields that render and mouseClicked both read. act() only sends packets and
 * never edits entries itself; the next rebuild picks up whatever the trackers then hold.
 */
package fr.evbeno.core.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.RcGui;
import fr.evbeno.core.client.emote.ClientEmotes;
import fr.evbeno.core.client.skin.AuraPreview;
import fr.evbeno.core.client.skin.ClientSkinTracker;
import fr.evbeno.core.client.ui.Ui;
import fr.evbeno.core.emote.EmoteDefinition;
import fr.evbeno.core.emote.EmoteRegistry;
import fr.evbeno.core.network.BuySkinC2S;
import fr.evbeno.core.network.EquipSkinC2S;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.SetEmoteSlotC2S;
import fr.evbeno.core.skin.AuraRegistry;
import fr.evbeno.core.skin.SkinAura;
import fr.evbeno.core.skin.SkinRarity;
import fr.evbeno.core.skin.SkinSlot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * Catalogue EVBENO des cosmetiques hors skins joueur : emotes et auras.
 * Meme langage que les autres ecrans : panneau centre, grille de cartes
 * rarete + owned/locked, panneau lateral avec apercu 3D.
 */
public final class CatalogScreen extends Screen implements ClientNav.Step {
    /**
     * title is the screen and header label; kind is the category string sent with BuySkinC2S.
     */
    public enum Kind {
        EMOTES("Emotes", "emote"),
        AURAS("Auras", "aura");

        public final String title;

        public final String kind;
        Kind(String t, String k) { this.title = t; this.kind = k; }
    }

    private static final int COLS = 4;
    private static final int CELL_W = 71;
    private static final int CELL_H = 20;
    private static final int GAP = 3;
    private static final int PAD = CosmeticLayout.PAD;
    private static final int HEADER = CosmeticLayout.HEADER;
    private static final int PREVIEW_H = 112;
    private static final int PREVIEW_SCALE = 34;
    private static final int SIDE_GAP = 10;

    /**
     * marked means "already in the emote wheel" for EMOTES and "currently worn" for AURAS; it
     * drives the check mark, the green name and the side panel status.
     */
    private record Item(String id, String name, SkinRarity rarity, boolean owned, boolean marked, String detail) {}

    private final Kind kind;

    private final List<Item> entries = new ArrayList<>();

    /**
     * Index into entries, or -1 for none; because rebuild re-sorts the list every frame, the index
     * is re-resolved by id each time.
     */
    private int selected = -1;

    /**
     * First visible grid row, measured in rows rather than pixels, kept between 0 and maxScroll().
     */
    private int scroll;

    private long start;

    private int panelX;

    private int panelY;

    private int panelW;

    private int panelH;

    /**
     * Set by render through CosmeticLayout.header and read by mouseClicked, so a click uses the
     * hover state of the last drawn frame.
     */
    private boolean backHover;

    private int gridX;

    private int gridY;

    private int gridW;

    private int gridH;

    private int sideX;

    private int sideY;

    private int actionX;

    private int actionY;

    private int actionW;

    private int actionH;

    /**
     * Geometry of the wheel-target button, which is drawn and hit-tested only for EMOTES.
     */
    private int wheelX;

    private int wheelY;

    private int wheelW;

    private int wheelH;

    /** Branche de roue cible pour la prochaine emote ; -1 = premiere libre. */
    private int targetSlot = -1;

    private String noticeText;

    /**
     * Wall-clock time in milliseconds after which renderNotice stops drawing noticeText.
     */
    private long noticeUntil;

    private final AuraPreview auraPreview = new AuraPreview();

    private int sideW;

    /**
     * Number of grid rows that fit below the header; computed in init and used for both drawing
     * and hit-testing.
     */
    private int rowsVisible;

    public CatalogScreen(Kind kind) {
        super(Component.literal(kind.title));
        this.kind = kind;
    }

    @Override
    protected void init() {
        start = System.currentTimeMillis();
        rebuild();
        this.panelW = CosmeticLayout.PANEL_W;
        this.panelH = CosmeticLayout.PANEL_H;
        this.panelX = CosmeticLayout.panelX(width);
        this.panelY = CosmeticLayout.panelY(height);
        this.gridW = CELL_W * COLS + GAP * (COLS - 1);
        int maxH = panelH - HEADER - PAD;
        // With PANEL_H 300, HEADER 50 and PAD 12, maxH is 238, so (238 + 3) / (20 + 3) gives 10
        // rows and gridH becomes 10 * 20 + 9 * 3 = 227; at least one row is always kept.
        this.rowsVisible = Math.max(1, (maxH + GAP) / (CELL_H + GAP));
        this.gridH = rowsVisible * CELL_H + GAP * (rowsVisible - 1);
        // Side panel gets whatever width remains: 460 - 12 - 293 - 10 - 12 = 133 pixels, since
        // gridW is 4 * 71 + 3 * 3 = 293.
        this.sideW = panelW - PAD - gridW - SIDE_GAP - PAD;
        // init runs again on resize, so the saved scroll is pulled back inside the range for the
        // current entries.
        scroll = Math.min(scroll, maxScroll());

        this.gridX = panelX + PAD;
        this.gridY = panelY + HEADER;
        this.sideX = gridX + gridW + SIDE_GAP;
        this.sideY = gridY;
        this.actionW = sideW;
        this.actionH = 18;
        this.actionX = sideX;
        // Action button sits on the panel's bottom padding; the wheel button is stacked 4 pixels
        // above it.
        this.actionY = panelY + panelH - PAD - actionH;
        this.wheelW = sideW;
        this.wheelH = 15;
        this.wheelX = sideX;
        this.wheelY = actionY - 4 - wheelH;
    }

    private void rebuild() {
        // The selected id is captured before clearing, because the index is meaningless once the
        // list is rebuilt.
        String keep = selected >= 0 && selected < entries.size() ? entries.get(selected).id() : null;
        entries.clear();
        if (kind == Kind.EMOTES) {
            List<String> wheel = ClientEmotes.wheel();
            for (EmoteDefinition d : EmoteRegistry.all())
                entries.add(new Item(d.id(), d.name(), d.rarity(), ClientSkinTracker.ownsEmote(d.id()), wheel.contains(d.id()), (d.loop() ? "en boucle" : "une fois") + String.format("  %.1f s", d.length())));
        } else {
            String worn = ClientSkinTracker.localEquipped().get(SkinSlot.AURA);
            for (SkinAura a : AuraRegistry.all())
                entries.add(new Item(a.id(), a.name(), a.rarity(), ClientSkinTracker.ownsAura(a.id()), a.id().equals(worn), a.emitters().size() + " emetteur(s)"));
        }
        // List.sort is stable, so entries of the same rarity keep the registry's order while
        // rarities are grouped by ordinal.
        entries.sort(Comparator.comparingInt(e -> e.rarity().ordinal()));
        // Conserve la selection apres reconstruction (ownership/equipped changent).
        selected = -1;
        if (keep == null) return;
        for (int i = 0; i < entries.size(); i++) if (entries.get(i).id().equals(keep)) { selected = i; break; }
    }

    /**
     * Ceiling division: 9 entries give (9 + 3) / 4 = 3 rows, and an empty list gives 0.
     */
    private int rows() { return (entries.size() + COLS - 1) / COLS; }

    private int maxScroll() { return Math.max(0, rows() - rowsVisible); }

    private int cellX(int i) { return gridX + i % COLS * (CELL_W + GAP); }

    /**
     * Subtracting scroll shifts rows so the first visible row lands at gridY; callers skip rows
     * outside the visible window.
     */
    private int cellY(int i) { return gridY + (i / COLS - scroll) * (CELL_H + GAP); }

    private void renderWidgets(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) r.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long t = System.currentTimeMillis() - start;
        // Rebuilt every frame so purchases, equips and wheel changes confirmed by the server
        // appear immediately.
        rebuild();
        backHover = CosmeticLayout.header(g, this, Component.literal(kind.title), panelX, panelY, panelW,
                mouseX, mouseY, null, kind, false);
        // Shard balance is right-aligned inside the panel padding, on the header line.
        String counters = "\u2726 " + ClientSkinTracker.shards();
        g.drawString(font, counters, panelX + panelW - PAD - font.width(counters), panelY + 10, Ui.TEXT_DIM, false);

        renderGrid(g, mouseX, mouseY);
        renderSide(g, mouseX, mouseY, t);
        renderNotice(g);

        renderWidgets(g, mouseX, mouseY, partialTick);
    }

    private void renderGrid(GuiGraphics g, int mouseX, int mouseY) {
        for (int i = 0; i < entries.size(); i++) {
            int row = i / COLS;
            // Only rows in [scroll, scroll + rowsVisible) are drawn; other cells would be
            // positioned outside the grid.
            if (row < scroll || row >= scroll + rowsVisible) continue;
            Item e = entries.get(i);
            int cx = cellX(i), cy = cellY(i);
            boolean hover = inside(mouseX, mouseY, cx, cy, CELL_W, CELL_H);
            boolean isSelected = i == selected;
            // Locked entries use a fixed gray instead of their rarity color, which also tints
            // their selection border.
            int accent = e.owned() ? e.rarity().color : 0x4A4458;

            // Fond de tuile (clair/survol pour owned, sombre pour verrouille)
            Ui.button(g, cx, cy, CELL_W, CELL_H, hover && e.owned(), e.owned());
            // Barre de rarete a gauche uniquement pour les entrees possedees
            if (e.owned()) Ui.edge(g, cx + 2, cy + 2, 16, accent);

            // Selection : liseret 1px de la couleur de rarete si possede, sinon gris
            if (isSelected) {
                // Rarity colors are combined with an opaque alpha byte so the border shows even
                // when the stored color has no alpha.
                int sel = 0xFF000000 | accent & 0xFFFFFF;
                g.fill(cx, cy, cx + CELL_W, cy + 1, sel);
                g.fill(cx, cy + CELL_H - 1, cx + CELL_W, cy + CELL_H, sel);
                g.fill(cx, cy, cx + 1, cy + CELL_H, sel);
                g.fill(cx + CELL_W - 1, cy, cx + CELL_W, cy + CELL_H, sel);
            }

            // Text color priority: locked is muted, then marked is green, then hovered or selected
            // is bright, otherwise dim.
            int color = !e.owned() ? Ui.TEXT_MUTED : e.marked() ? 0xFF7BD88F
                    : hover || isSelected ? Ui.TEXT : Ui.TEXT_DIM;
            Ui.labelFitted(g, font, e.name(), cx + 4 + 28, cy + 10.0f, CELL_W - 20, color);

            if (e.marked()) g.drawString(font, "\u2714", cx + CELL_W - 10, cy + 3, 0xFF7BD88F, false);
            else if (!e.owned()) g.drawString(font, "\u00b7", cx + CELL_W - 8, cy + 3, Ui.TEXT_MUTED, false);
        }
        // The scroll hint appears only when there are more rows than fit.
        if (maxScroll() > 0) {
            String hint = "Molette";
            g.drawString(font, hint, gridX + gridW - font.width(hint), gridY + gridH + 3, Ui.TEXT_MUTED, false);
        }
    }

    private void renderSide(GuiGraphics g, int mouseX, int mouseY, long t) {
        // The side inset stops 6 pixels above the wheel button for emotes, or above the action
        // button for auras, which have no wheel button.
        int h = (kind == Kind.EMOTES ? wheelY : actionY) - 6 - sideY;
        Ui.inset(g, sideX, sideY, sideW, h);

        Item sel = selected >= 0 && selected < entries.size() ? entries.get(selected) : null;
        renderPreview(g, sel, mouseX, mouseY);

        int textY = sideY + PREVIEW_H + 10;
        if (sel == null) {
            g.drawCenteredString(font, "Choisis une entree", sideX + sideW / 2, textY, Ui.TEXT_MUTED);
        } else {
            g.drawCenteredString(font, sel.name(), sideX + sideW / 2, textY, Ui.TEXT);
            // The rarity's legacy color code has '&' swapped for the section sign so the font
            // renders it as formatting.
            String rar = sel.rarity().legacy.replace('&', '\u00A7') + sel.rarity().display;
            g.drawCenteredString(font, rar, sideX + sideW / 2, textY + 13, 0xFFFFFFFF);
            String where = sel.marked()
                    ? (kind == Kind.EMOTES ? "\u00A7aDans la roue" : "\u00A7aPortee")
                    : (kind == Kind.EMOTES ? "\u00A78Hors de la roue" : "\u00A78Non portee");
            g.drawCenteredString(font, where, sideX + sideW / 2, textY + 26, 0xFFFFFFFF);
        }

        if (kind == Kind.EMOTES) {
            // targetSlot is 0-based internally and shown 1-based; -1 means the first empty branch.
            String target = targetSlot < 0 ? "Roue : 1re case libre" : "Roue : branche " + (targetSlot + 1);
            flatButton(g, wheelX, wheelY, wheelW, wheelH, Component.literal(target),
                    inside(mouseX, mouseY, wheelX, wheelY, wheelW, wheelH), true);
        }
        boolean hoverAction = inside(mouseX, mouseY, actionX, actionY, actionW, actionH);
        if (sel == null) {
            flatButton(g, actionX, actionY, actionW, actionH, Component.literal("Choisir"), hoverAction, false);
        } else if (!sel.owned()) {
            int cost = ClientSkinTracker.unlockCost(sel.rarity());
            // A cost of zero or less marks the entry as not purchasable; the enabled flag only
            // changes the button's look, and clicks still reach act().
            boolean affordable = cost > 0 && ClientSkinTracker.shards() >= cost;
            flatButton(g, actionX, actionY, actionW, actionH,
                    Component.literal(cost <= 0 ? "Non achetable" : "Debloquer  " + cost + " \u2726"),
                    hoverAction, affordable);
        } else {
            // For emotes the owned action is always "add to wheel"; for auras it toggles between
            // wearing and removing.
            String label = kind == Kind.EMOTES ? "Ajouter a la roue"
                    : sel.marked() ? "Retirer" : "Porter";
            flatButton(g, actionX, actionY, actionW, actionH, Component.literal(label), hoverAction, true);
        }
    }

    /** Bouton plat, label centre. */
    private void flatButton(GuiGraphics g, int x, int y, int w, int h, Component label, boolean hover, boolean enabled) {
        Ui.button(g, x, y, w, h, hover && enabled, enabled);
        Ui.labelCentered(g, this.font, label, x + w / 2, y + (h - this.font.lineHeight) / 2 + 1,
                enabled ? Ui.TEXT : Ui.TEXT_MUTED);
    }

    private void renderPreview(GuiGraphics g, Item sel, int mouseX, int mouseY) {
        // The preview box is the top PREVIEW_H pixels of the side panel, inset by one pixel on
        // each side.
        int x0 = sideX + 1, y0 = sideY + 1, x1 = sideX + sideW - 1, y1 = sideY + PREVIEW_H;
        g.fill(x0, y0, x1, y1, 0xFF120F18);
        Ui.inset(g, sideX, sideY, sideW, PREVIEW_H);
        // Without a player there is nothing to show, and the dark background drawn above is left
        // empty.
        if (minecraft == null || minecraft.player == null) return;
        // With no selection, any running emote or aura preview is cleared so a stale one does not
        // linger.
        if (sel == null) {
            ClientEmotes.preview(null);
            auraPreview.reset();
            return;
        }
        // Emote : joue l'emote selectionnee sur le mannequin de preview.
        ClientEmotes.preview(kind == Kind.EMOTES ? sel.id() : null);
        int cx = sideX + sideW / 2;
        int feetY = y1 - 10;
        // The scissor keeps the player model, which follows the mouse, clipped to the preview box.
        g.enableScissor(x0, y0, x1, y1);
        RenderSystem.enableDepthTest();
        InventoryScreen.renderEntityInInventoryFollowsMouse(g, x0, y0, x1, y1, PREVIEW_SCALE,
                0.0625f, mouseX, mouseY, minecraft.player);
        g.disableScissor();
        // The aura is drawn after the entity and anchored 10 pixels above the preview bottom, at
        // the model's feet.
        if (kind == Kind.AURAS) auraPreview.render(g, sel.id(), cx, feetY, PREVIEW_SCALE, x0, y0, x1, y1);
    }

    private void renderNotice(GuiGraphics g) {
        if (noticeText == null || System.currentTimeMillis() > noticeUntil) return;
        g.drawCenteredString(font, noticeText, panelX + panelW / 2, panelY + panelH - 10, 0xFFFFFFFF);
    }

    public void showNotice(String message, boolean success) {
        // Success is prefixed green and failure red; '&' codes inside the message become
        // section-sign formatting.
        this.noticeText = (success ? "\u00A7a" : "\u00A7c") + message.replace('&', '\u00A7');
        // A notice stays visible for 3.2 seconds after the latest call, and a new call replaces
        // the current one.
        this.noticeUntil = System.currentTimeMillis() + 3200L;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double delta) {
        // Each wheel event moves exactly one row whatever its magnitude, so a delta of 2.0 still
        // scrolls one row; a positive delta scrolls up.
        scroll = Mth.clamp(scroll - (int) Math.signum(delta), 0, maxScroll());
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here; other buttons go to the default Screen handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        int mx = (int) mouseX, my = (int) mouseY;

        // Checked first so the back button wins over anything else under the cursor.
        if (backHover) {
            RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f);
            onClose();
            return true;
        }
        // This screen's kind is passed as the active catalog, so clicking its own tab is consumed
        // without reopening the screen.
        if (CosmeticTabs.click(this, panelX, panelY, mx, my, null, kind)) return true;

        if (kind == Kind.EMOTES && inside(mx, my, wheelX, wheelY, wheelW, wheelH)) {
            // Cycles -1, 0, 1 … 7 and then wraps back to -1, covering eight wheel branches plus
            // the "first free" mode.
            targetSlot = targetSlot + 1 >= 8 ? -1 : targetSlot + 1;
            RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.1f);
            return true;
        }
        if (inside(mx, my, actionX, actionY, actionW, actionH)) {
            act();
            return true;
        }
        // Hit-testing mirrors renderGrid, so only visible cells can be selected.
        for (int i = 0; i < entries.size(); i++) {
            int row = i / COLS;
            if (row < scroll || row >= scroll + rowsVisible) continue;
            if (inside(mx, my, cellX(i), cellY(i), CELL_W, CELL_H)) {
                selected = i;
                RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Agit sur l'entree selectionnee : achat si verrouillee, sinon equip/roue. */
    private void act() {
        // Guards against no selection and against an index that no longer fits after a rebuild.
        if (selected < 0 || selected >= entries.size()) return;
        Item sel = entries.get(selected);
        if (!sel.owned()) {
            // The purchase is requested whatever the local shard balance; ownership changes only
            // when the trackers report it on a later rebuild.
            Net.toServer(new BuySkinC2S(sel.id(), kind.kind));
            RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 0.9f);
            return;
        }
        if (kind == Kind.AURAS) {
            // Toggle : l'aura portee se retire en re-cliquant.
            Net.toServer(new EquipSkinC2S(SkinSlot.AURA.key, sel.marked() ? "" : sel.id()));
            // The notice is shown at once, before any server answer arrives.
            showNotice(sel.marked() ? "Aura retiree" : "Aura portee : " + sel.name(), true);
            RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f);
            return;
        }
        // Emote : 1re case libre de la roue, ou la branche choisie via le bouton de roue.
        int slot = targetSlot;
        // In "first free" mode the wheel is scanned for the first null or empty branch; if none is
        // found, slot stays 0 and branch 1 is overwritten. For example, a wheel of ["wave", "", …]
        // yields slot 1, announced as "branche 2".
        if (slot < 0) {
            List<String> wheel = ClientEmotes.wheel();
            slot = 0;
            for (int i = 0; i < wheel.size(); i++) if (wheel.get(i) == null || wheel.get(i).isEmpty()) { slot = i; break; }
        }
        Net.toServer(new SetEmoteSlotC2S(slot, sel.id()));
        showNotice("Ajoutee a la branche " + (slot + 1), true);
        RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f);
    }

    @Override
    public void removed() {
        // Clears the emote and aura previews whenever this screen is replaced or closed.
        ClientEmotes.preview(null);
        auraPreview.reset();
        super.removed();
    }

    @Override
    public void onClose() {
        // Closing goes through ClientNav instead of closing directly, which lets the navigation
        // history decide where to return.
        ClientNav.backOrClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Half-open bounds: the pixel at x + w or y + h is outside.
     */
    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
