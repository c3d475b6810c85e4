package fr.evbeno.core.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.evbeno.core.client.ClientActions;
import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.RcGui;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.rebox.ReboxPrize;
import fr.evbeno.core.client.rebox.ReboxScene;
import fr.evbeno.core.client.skin.ClientSkinTracker;
import fr.evbeno.core.client.ui.Ui;
import fr.evbeno.core.menu.ActionType;
import fr.evbeno.core.network.BuySkinC2S;
import fr.evbeno.core.network.EquipSkinC2S;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.OpenReboxC2S;
import fr.evbeno.core.network.ReboxResultS2C;
import fr.evbeno.core.skin.SkinBoxTier;
import fr.evbeno.core.skin.SkinEntry;
import fr.evbeno.core.skin.SkinRarity;
import fr.evbeno.core.skin.SkinRegistry;
import fr.evbeno.core.skin.SkinSlot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * The cosmetics screen: a grid of the current slot's skins on the left, a live
 * preview + its rarity/details and the action buttons on the right, and the
 * Rebox buttons under the grid.
 */
public final class SkinScreen extends Screen implements ClientNav.Step {

    /** Layout. */
    private static final int COLS        = 5;
    private static final int CELL_W      = 52;
    private static final int CELL_H      = 22;
    private static final int GAP         = 3;
    static final int PAD                 = 12;
    private static final int HEADER      = 50;     // title strip, then the slot tabs
    private static final int GRID_PREVIEW_GAP = 10;
    private static final int OPEN_H      = 18;
    private static final String SHOP_URL = "https://shop.example/categories/cosmetiques";

    /* Roulette ribbon cards. */
    private static final int CARD_W = 46;
    private static final int CARD_H = 30;
    private static final int CARD_GAP = 4;
    private static final int CARD_STEP = CARD_W + CARD_GAP;
    private static final long SCROLL_MS = 4_200L;

    /** Slots that have at least one registered skin. */
    private final List<SkinSlot>  slots   = new ArrayList<>();
    private final List<SkinEntry> entries = new ArrayList<>();
    private SkinSlot currentSlot = SkinSlot.HEAD;
    /** Index into {@link #entries}, or {@code -1} when nothing is selected. */
    private int selected = -1;
    private long start;

    // Computed layout (panel box, grid, preview, buttons).
    private int panelX, panelY, panelW, panelH;
    private boolean backHover;
    private int gridX, gridY, gridW, gridH, rows;
    private int scroll; // first visible row

    private int previewX, previewY, previewW, previewH;
    private int equipBtnX, equipBtnY, equipBtnW, equipBtnH;
    private int removeBtnX, removeBtnY, removeBtnW, removeBtnH;
    private int openBtnX, openBtnY, openBtnW, openBtnH;
    private int shopBtnX, shopBtnY, shopBtnW, shopBtnH;
    private int sourcesBtnX, sourcesBtnY, sourcesBtnW, sourcesBtnH;

    /* The adjust and sources buttons are disabled. */
    private static final boolean ADJUST_BUTTON = false;
    private int adjustBtnX, adjustBtnY, adjustBtnW, adjustBtnH;
    private static final boolean SOURCES_BUTTON = false;
    private boolean showSources;

    /* Roulette state — the box opening sweeps a strip of prizes under the marker. */
    /** 0 = idle, 1 = scrolling, 2 = resolved (waiting for a click to dismiss). */
    private int phase;
    private long rollStart;
    private final List<ReboxPrize> reel = new ArrayList<>();
    private boolean rollDuplicate;
    private int rollShards;
    private int lastTickIndex = -1;
    /** True from request-send until the result arrives (or times out) — blocks re-spam. */
    private boolean awaiting;
    /**
     * Set together with awaiting. render clears awaiting once AWAIT_TIMEOUT_MS (3 s) passes
     * without a result, and startRoll clears it when a reply arrives.
     */
    private long awaitStart;
    private static final long AWAIT_TIMEOUT_MS = 3_000L;

    /** Pending one-shot unlock confirm (skin id + expiry). */
    private String confirmId;
    private long confirmUntil;
    private static final long CONFIRM_MS = 3_000L;

    /** Transient button feedback (errors, results...). */
    private String noticeText;
    private long noticeUntil;
    private static final long NOTICE_MS = 3_200L;

    public SkinScreen() { this(SkinSlot.HEAD); }

    public SkinScreen(SkinSlot slot) {
        super(Component.literal("Skins"));
        this.currentSlot = slot;
    }

    // ---------------------------------------------------------------- layout

    @Override
    protected void init() {
        // Time base for render animations such as the result blink.
        start = System.currentTimeMillis();

        slots.clear();
        for (SkinSlot slot : SkinSlot.values()) if (!SkinRegistry.bySlot(slot).isEmpty()) slots.add(slot);
        // Keeps one tab even when the registry has no skins at all.
        if (slots.isEmpty()) slots.add(SkinSlot.HEAD);
        // A constructor slot with no skins falls back to the first populated one.
        if (!slots.contains(currentSlot)) currentSlot = slots.get(0);
        rebuildEntries();

        panelW = CosmeticLayout.PANEL_W;
        panelH = CosmeticLayout.PANEL_H;
        panelX = CosmeticLayout.panelX(width);
        panelY = CosmeticLayout.panelY(height);
        // Left (grid) is wider than the right (preview + actions).
        gridW = (COLS * CELL_W + (COLS - 1) * GAP);
        // Height left for the grid: 300 - 50 - 6 - 18 - 12 = 214 px. The 6 and OPEN_H are the gap
        // and the row of box buttons underneath.
        rows = CosmeticLayout.rowsIn(panelH - HEADER - 6 - OPEN_H - PAD, CELL_H, GAP);
        gridH = CosmeticLayout.heightOf(rows, CELL_H, GAP);
        // Preview fills the remaining width to the right of the grid.
        previewW = panelW - PAD - gridW - GRID_PREVIEW_GAP - PAD;
        // init runs again on resize, so the kept scroll is clamped against the new row count.
        scroll = Math.min(scroll, maxScroll());

        gridX = panelX + PAD;
        gridY = panelY + HEADER;

        // Open buttons sit under the grid, spanning its width.
        openBtnX = gridX;
        openBtnY = gridY + gridH + 6;
        openBtnW = gridW;
        openBtnH = OPEN_H;

        // Preview + buttons sit on the right.
        previewX = panelX + PAD + gridW + GRID_PREVIEW_GAP;
        previewY = gridY;
        // Stack anchored to the panel bottom, each button on its own row.
        // Bottom-up order: Équiper, Retirer, Sources, Boutique, Régler.
        final int btnGap = 4;
        equipBtnW = previewW;   equipBtnH = 18;
        equipBtnX = previewX;
        // The stack is built from the bottom up. With panelH 300, Equiper starts at panelY + 270,
        // Retirer at +251, Sources at +232 and Boutique at +213. The Sources row keeps its space
        // even while SOURCES_BUTTON is off.
        equipBtnY = panelY + panelH - PAD - equipBtnH;
        removeBtnW = previewW;  removeBtnH = 15;
        removeBtnX = previewX;
        removeBtnY = equipBtnY - btnGap - removeBtnH;
        sourcesBtnW = previewW; sourcesBtnH = 15;
        sourcesBtnX = previewX;
        sourcesBtnY = removeBtnY - btnGap - sourcesBtnH;
        shopBtnW = previewW; shopBtnH = 15;
        shopBtnX = previewX;
        shopBtnY = sourcesBtnY - btnGap - shopBtnH;
        adjustBtnW = previewW; adjustBtnH = ADJUST_BUTTON ? 15 : 0;
        adjustBtnX = previewX;
        // With ADJUST_BUTTON off, both the gap and the height are 0. adjustBtnY then equals
        // shopBtnY and the preview ends 4 px above the shop button: previewH = 213 - 4 - 50 = 159.
        adjustBtnY = shopBtnY - (ADJUST_BUTTON ? btnGap : 0) - adjustBtnH;
        previewH = adjustBtnY - 4 - previewY;
    }

    /** Rebuild the entry list for the current slot, sorted by rarity, preselect that slot's equipped skin. */
    private void rebuildEntries() {
        entries.clear();
        entries.addAll(SkinRegistry.bySlot(currentSlot));
        // List.sort is stable, so skins of the same rarity keep their registry order. Lower rarity
        // ordinals come first.
        entries.sort(Comparator.comparingInt(e -> e.rarity().ordinal()));
        selected = -1;
        // The selection is reset on every rebuild and only restored when the equipped id is among
        // this slot's entries.
        String eq = ClientSkinTracker.localEquipped().get(currentSlot);
        if (eq != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).id().equals(eq)) { selected = i; break; }
            }
        }
    }

    /* ---------------------------------------------------------------- render */

    /** Re-draw the vanilla widgets on top of the overlays drawn in the same UI layer. */
    private void renderWidgets(GuiGraphics g, int mx, int my, float pt) {
        for (Renderable r : this.renderables)
            r.render(g, mx, my, pt);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        long t = System.currentTimeMillis() - start;
        // The opening request may have been swallowed (slot full, race, no box):
        // never let re-clicking stay locked.
        if (awaiting && System.currentTimeMillis() - awaitStart > AWAIT_TIMEOUT_MS) awaiting = false;

        // Dims the world, heavy panel, accent rule, back chip and current slot tabs.
        backHover = CosmeticLayout.header(g, this, Component.literal(Tr.t("Cosmetiques")), panelX, panelY, panelW, mx, my, currentSlot, null, false);
        renderCounters(g);

        renderGrid(g, mx, my, t);
        renderPreview(g, mx, my);
        renderButtons(g, mx, my, t);

        // The roulette strip hides the grid while it is rolling.
        if (phase != 0) renderRoll(g, t);
        else if (showSources) renderSources(g, t);
        else renderHoverTooltip(g, mx, my);

        // Widgets are drawn last, on top of everything else.
        renderWidgets(g, mx, my, pt);
    }

    // ---- Box shop ----

    /** Pixel layout of the row of box buttons under the grid.
     *  Returns the local X for tier {@code i} given the tier count. */
    private static final int TIER_GAP = 3;
    /**
     * Widths are equal by integer division, and the leftover pixels stay at the right end. With
     * openBtnW 272 and 3 tiers: (272 - 6) / 3 = 88 px each.
     */
    private int tierBtnW(int count) { return (openBtnW - (count - 1) * TIER_GAP) / count; }
    private int tierBtnX(int i, int count) { return openBtnX + i * (tierBtnW(count) + TIER_GAP); }

    /** Which tier the click lands on (aligned with {@link #renderButtons}), or
     *  {@code null} for none. Out-of-stock tiers return an empty id. */
    private String tierAt(int mx, int my) {
        var tiers = ClientSkinTracker.boxTiers();
        // At least 1, so the width division never divides by zero. The loop still draws nothing
        // when there are no tiers.
        int n = Math.max(1, tiers.size());
        for (int i = 0; i < tiers.size(); i++) {
            // An empty string marks an out-of-stock tier, so the caller consumes the click without
            // opening. null means the cursor is on no tier.
            if (inside(mx, my, tierBtnX(i, n), openBtnY, tierBtnW(n), openBtnH))
                return tiers.get(i).count() > 0 ? tiers.get(i).id() : "";
        }
        return null;
    }

    /** Top-right "owned rebox + shards" counter. Both numbers come from {@link ClientSkinTracker}. */
    private void renderCounters(GuiGraphics g) {
        String txt = "◉ " + ClientSkinTracker.boxes() + "   ✦ " + ClientSkinTracker.shards();
        Component c = Component.literal(txt);
        int x = panelX + panelW - PAD - font.width(c);
        g.drawString(font, c, x, panelY + 10, Ui.TEXT_DIM, false);
    }

    /* ---------------------------------------------------------------- grid */

    /** The skins on the current slot, each coloured by rarity. Not-yet-unlocked
     *  skins are dimmed, but still visible (click to unlock with shards). */
    private void renderGrid(GuiGraphics g, int mx, int my, long t) {
        String equippedId = ClientSkinTracker.localEquipped().get(currentSlot);
        for (int i = 0; i < entries.size(); i++) {
            if (!visible(i)) continue;
            SkinEntry e = entries.get(i);
            int cx = cellX(i), cy = cellY(i);
            boolean hover = inside(mx, my, cx, cy, CELL_W, CELL_H);
            boolean isSelected = i == selected;
            boolean isEquipped = e.id().equals(equippedId);
            boolean owned = ClientSkinTracker.isOwned(e.id());
            // Locked cells use a muted accent; the rarity colour only appears once the skin is
            // owned.
            int accent = owned ? e.rarity().color : 0x4A4458;
            boolean lit = hover && owned;
            // Raised beveled tile; locked cells are drawn disabled.
            Ui.button(g, cx, cy, CELL_W, CELL_H, lit, owned);
            // Rarity accent edge (owned only).
            if (owned) Ui.edge(g, cx + 2, cy + 2, 18, accent);
            // Selection ring trims the tile in the rarity colour.
            if (isSelected) {
                // Forces full alpha. The locked accent 0x4A4458 has no alpha byte, and the mask
                // makes any accent opaque.
                int sel = 0xFF000000 | (accent & 0x00FFFFFF);
                g.fill(cx, cy, cx + CELL_W, cy + 1, sel);
                g.fill(cx, cy + CELL_H - 1, cx + CELL_W, cy + CELL_H, sel);
                g.fill(cx, cy, cx + 1, cy + CELL_H, sel);
                g.fill(cx + CELL_W - 1, cy, cx + CELL_W, cy + CELL_H, sel);
            }
            // Coloured skin name, dimmer for locked.
            int color = !owned    ? Ui.TEXT_MUTED
                    : isEquipped ? 0xFF7BD88F
                    : (hover || isSelected) ? Ui.TEXT : Ui.TEXT_DIM;
            drawFitName(g, prettyName(e.id()), cx + CELL_W / 2 + 1, cy + CELL_H / 2f, CELL_W - 10, color);
            // Tiny check marks.
            if (isEquipped) g.drawString(font, "✔", cx + CELL_W - 9, cy + 3, 0xFF7BD88F, false);
            else if (!owned) g.drawString(font, "·", cx + CELL_W - 7, cy + 3, Ui.TEXT_MUTED, false);
        }
    }

    /** Rich rarity tooltip for the cell under the cursor. */
    private void renderHoverTooltip(GuiGraphics g, int mx, int my) {
        for (int i = 0; i < entries.size(); i++) {
            if (!visible(i)) continue;
            if (!inside(mx, my, cellX(i), cellY(i), CELL_W, CELL_H)) continue;
            SkinEntry e = entries.get(i);
            List<Component> lines = new ArrayList<>();
            lines.add(Component.literal(prettyName(e.id())));
            // Rarity names use legacy '&' codes, converted to the section sign that legacy
            // formatting reads.
            lines.add(Component.literal(e.rarity().legacy.replace('&', '\u00A7') + e.rarity().display));
            if (!ClientSkinTracker.isOwned(e.id())) {
                int cost = ClientSkinTracker.unlockCost(e.rarity());
                // A blank spacer line; "§8" alone renders nothing visible.
                lines.add(Component.literal("§8"));
                lines.add(Component.literal("§c🔒 Verrouillé"));
                lines.add(Component.literal("§7Rebox Skin, ou éclats"));
                // A cost of 0 or less means no shard price exists, so no price line is shown.
                if (cost > 0) {
                    boolean afford = ClientSkinTracker.shards() >= cost;
                    lines.add(Component.literal((afford ? "§b" : "§c") + cost + " ✦ §7(" + ClientSkinTracker.shards() + " en poche)"));
                }
            }
            g.renderComponentTooltip(font, lines, mx, my);
            return;
        }
        // No skin under the cursor, maybe it's over a tier button: explain the
        // tier (stock + per-rarity odds).
        renderTierTooltip(g, mx, my);
    }

    /** Tooltip for the box-tier row, lists the rarity composition (% each) so
     *  the player sees what they're rolling for. Read straight off
     *  {@link ClientSkinTracker#boxTiers()}. */
    private void renderTierTooltip(GuiGraphics g, int mx, int my) {
        var tiers = ClientSkinTracker.boxTiers();
        int n = Math.max(1, tiers.size());
        for (int i = 0; i < tiers.size(); i++) {
            if (!inside(mx, my, tierBtnX(i, n), openBtnY, tierBtnW(n), openBtnH)) continue;
            SkinBoxTier tier = tiers.get(i);
            List<Component> lines = new ArrayList<>();
            lines.add(Component.literal(tier.colour().replace('&', '\u00A7') + "\u00A7l" + tier.display()));
            lines.add(Component.literal(tier.count() > 0 ? "§7En réserve : §f" + tier.count() : "§8Aucun en réserve"));
            lines.add(Component.literal("§8"));
            lines.add(Component.literal("§7Taux de tirage"));
            boolean any = false;
            for (SkinRarity r : SkinRarity.values()) {
                double pct = tier.percent(r);
                if (pct <= 0) continue;
                any = true;
                lines.add(Component.literal("  " + r.legacy.replace('&', '\u00A7') + r.display + " §f" + fmtPercent(pct) + " §7%"));
            }
            if (!any) lines.add(Component.literal("  §8catalogue vide, rien à tirer"));
            lines.add(Component.literal("§8"));
            lines.add(Component.literal(tier.count() > 0 ? "§aClic pour ouvrir" : "§7S'achète sur la §fboutique"));
            g.renderComponentTooltip(font, lines, mx, my);
            return;
        }
    }

    private static String fmtPercent(double pct) {
        // One decimal from 1 % up and two below, so odds like 0.04 do not collapse to 0.0.
        // String.format uses the default locale, so the separator may be a comma.
        return pct >= 1 ? String.format("%.1f", pct) : String.format("%.2f", pct);
    }

    /* ---------------------------------------------------------------- preview */

    /** The local player, following the mouse, wearing the selected skin as a
     *  preview, with the skin name and rarity underneath. */
    private void renderPreview(GuiGraphics g, int mx, int my) {
        Ui.inset(g, previewX, previewY, previewW, previewH);
        g.fill(previewX + 1, previewY + 1, previewX + previewW - 1, previewY + previewH - 1, 0xFF120F18);

        if (minecraft == null || minecraft.player == null) return;

        SkinEntry sel = (selected >= 0 && selected < entries.size()) ? entries.get(selected) : null;
        // Pushed every frame; an empty id clears this slot's preview when nothing is selected.
        // onClose clears all previews.
        ClientSkinTracker.setPreview(minecraft.player.getUUID(), currentSlot, sel == null ? "" : sel.id());

        int cx = previewX + previewW / 2;
        int boxX1 = previewX + 1;
        int boxY1 = previewY + 1;
        int boxX2 = previewX + previewW - 1;
        // Reserve room at the bottom of the viewport for the name + rarity lines.
        int boxY2 = previewY + previewH - 24;
        // The entity scale comes from the free viewport and is never below 24. With previewH 159
        // and previewW 154: min(134 / 3, 152 / 2) = 44.
        int scale = Math.max(24, Math.min((boxY2 - boxY1) / 3, (boxX2 - boxX1) / 2));
        RenderSystem.enableDepthTest();
        InventoryScreen.renderEntityInInventoryFollowsMouse(
                g, boxX1, boxY1, boxX2, boxY2, scale, 0.0625f, mx, my, minecraft.player);

        if (sel != null) {
            String rar = sel.rarity().legacy.replace('&', '\u00A7') + sel.rarity().display;
            g.drawCenteredString(font, prettyName(sel.id()),
                    cx, previewY + previewH - 20, 0xFFFFFFFF);
            g.drawCenteredString(font, Component.literal(rar),
                    cx, previewY + previewH - 10, 0xFFFFFFFF);
        }
    }

    /* ---------------------------------------------------------------- buttons */

    private void renderButtons(GuiGraphics g, int mx, int my, long t) {
        // -- Equip --
        boolean hoverEquip = inside(mx, my, equipBtnX, equipBtnY, equipBtnW, equipBtnH);
        SkinEntry sel = selectedEntry();
        boolean locked = sel != null && !ClientSkinTracker.isOwned(sel.id());
        if (locked) {
            int cost = ClientSkinTracker.unlockCost(sel.rarity());
            // Same test as in tryUnlock: armed only for this skin and before confirmUntil. The
            // label therefore reads "Confirmer ?" exactly while a second click would buy.
            boolean armed = sel.id().equals(confirmId) && System.currentTimeMillis() < confirmUntil;
            // The button is enabled only when a price exists and the player holds enough shards.
            boolean affordable = cost > 0 && ClientSkinTracker.shards() >= cost;
            // A cost of 0 or less means the rarity cannot be bought with shards.
            Component label = cost <= 0 ? Component.literal("Non achetable")
                    : Component.literal(armed ? "Confirmer ?" : "Debloquer  " + cost + " ✦");
            RcGui.button(g, font, equipBtnX, equipBtnY, equipBtnW, equipBtnH, label,
                    armed ? RcGui.ORANGE : RcGui.ACCENT, hoverEquip, affordable, t);
        } else {
            RcGui.button(g, font, equipBtnX, equipBtnY, equipBtnW, equipBtnH,
                    Component.literal("Equiper"), RcGui.ORANGE, hoverEquip, selectedOwned(), t);
        }

        // -- Remove --
        boolean hoverRemove = inside(mx, my, removeBtnX, removeBtnY, removeBtnW, removeBtnH);
        // Retirer is enabled only while this slot has an equipped skin; the click handler checks
        // the same condition.
        boolean canRemove = ClientSkinTracker.localEquipped().get(currentSlot) != null;
        RcGui.button(g, font, removeBtnX, removeBtnY, removeBtnW, removeBtnH,
                Component.literal("Retirer"), RcGui.PURPLE, hoverRemove,
                canRemove, t);

        // -- Rebox tier buttons (one per SkinBoxTier, equal width, side-by-side
        // under the grid). --
        var tiers = ClientSkinTracker.boxTiers();
        int n = Math.max(1, tiers.size());
        for (int i = 0; i < tiers.size(); i++) {
            SkinBoxTier tier = tiers.get(i);
            int bx = tierBtnX(i, n);
            int bw = tierBtnW(n);
            boolean has = tier.count() > 0;
            // Opening also needs an idle roulette and no pending request.
            boolean canOpen = has && phase == 0 && !awaiting;
            boolean hoverOpen = inside(mx, my, bx, openBtnY, bw, openBtnH);
            // Stocked tiers use the accent colour, empty tiers the muted one.
            Component label = Component.literal(
                    tier.colour().replace('&', '\u00A7') + tier.display() + "  " + tier.count());
            RcGui.button(g, font, bx, openBtnY, bw, openBtnH, label,
                    has ? RcGui.ORANGE : RcGui.PURPLE, hoverOpen, canOpen, t);
        }
        if (tiers.isEmpty()) {
            // No tiers synced: show a single disabled "no box" label rather than zero tiles.
            RcGui.button(g, font, openBtnX, openBtnY, openBtnW, openBtnH,
                    Component.literal("Aucune Rebox"), RcGui.PURPLE,
                    inside(mx, my, openBtnX, openBtnY, openBtnW, openBtnH), false, t);
        }

        // -- Sources --
        if (SOURCES_BUTTON) {
            boolean hoverSrc = inside(mx, my, sourcesBtnX, sourcesBtnY, sourcesBtnW, sourcesBtnH);
            RcGui.button(g, font, sourcesBtnX, sourcesBtnY, sourcesBtnW, sourcesBtnH,
                    Component.literal("Sources"), 0xFFA87CFF, hoverSrc, true, t);
        }

        // -- Boutique --
        boolean hoverShop = inside(mx, my, shopBtnX, shopBtnY, shopBtnW, shopBtnH);
        RcGui.button(g, font, shopBtnX, shopBtnY, shopBtnW, shopBtnH,
                Component.literal("Boutique"), RcGui.PURPLE, hoverShop,
                true, t);

        // -- Ajuster (advanced per-layer skin tuning) --
        boolean hoverAdj = inside(mx, my, adjustBtnX, adjustBtnY, adjustBtnW, adjustBtnH);
        boolean canAdjust = !ClientSkinTracker.localEquipped().isEmpty();
        if (ADJUST_BUTTON) {
            RcGui.button(g, font, adjustBtnX, adjustBtnY, adjustBtnW, adjustBtnH,
                    Component.literal("Ajuster"), 0xFF7AA8D0, hoverAdj, canAdjust, t);
        }

        // -- One-line status / error banner --
        renderNotice(g);
    }

    /** "Where to get boxes" panel: the {@code skin} (or {@code aura}) source entries,
     *  drawn over the whole panel. Display-only. */
    private void renderSources(GuiGraphics g, long t) {
        String family = currentSlot == SkinSlot.AURA ? "aura" : "skin";
        List<String[]> all = ClientSkinTracker.sources();
        List<String[]> lines = new ArrayList<>();
        // Entries are {family, label, detail}, and shorter ones are ignored. The first field
        // selects aura or skin sources.
        for (String[] l : all) if (l.length >= 3 && family.equals(l[0])) lines.add(new String[]{l[1], l[2]});
        // When the aura family has no entries, the skin sources are shown instead.
        if (lines.isEmpty()) for (String[] l : all) if (l.length >= 3 && "skin".equals(l[0])) lines.add(new String[]{l[1], l[2]});

        int lineH = 14;
        int widest = font.width(Component.literal("OU TROUVER DES REBOX"));
        for (String[] line : lines) {
            int need = font.width(Component.literal(line[0].replace('&', '\u00A7'))) + 24 + font.width(Component.literal(line[1].replace('&', '\u00A7')));
            widest = Math.max(widest, need);
        }
        // Width grows with the widest label + detail pair plus 24 px between them, capped at 24 px
        // inside the panel.
        int w = Math.min(panelW - 24, widest + 20);
        // 34 px of title area, one row per line (at least one, for the empty message), then a 10
        // px bottom margin.
        int h = 34 + Math.max(1, lines.size()) * lineH + 10;
        int x = panelX + (panelW - w) / 2;
        int y = panelY + (panelH - h) / 2;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xD0000000);
        Ui.panel(g, x, y, w, h);
        Ui.labelCentered(g, font, Component.literal(Tr.t("Ou trouver des coffres")), x + w / 2, y + 9, Ui.TEXT);
        Ui.divider(g, x + 8, y + 22, w - 16);
        int ly = y + 30;
        if (lines.isEmpty()) {
            g.drawString(font, Component.literal("§7Aucune source declaree sur ce serveur."), x + 10, ly, 0xFFFFFFFF, false);
            return;
        }
        for (String[] line : lines) {
            Component label = Component.literal(line[0].replace('&', '\u00A7'));
            Component detail = Component.literal(line[1].replace('&', '\u00A7'));
            g.drawString(font, label, x + 10, ly, 0xFFFFFFFF, false);
            g.drawString(font, detail, x + w - 10 - font.width(detail), ly, 0xFFFFFFFF, false);
            ly += lineH;
        }
    }

    /** Transient coloured line just above the open buttons, shown until it expires. */
    private void renderNotice(GuiGraphics g) {
        // Past its expiry the text stays stored but is no longer drawn.
        if (noticeText == null || System.currentTimeMillis() > noticeUntil) return;
        g.drawCenteredString(font, Component.literal(noticeText),
                gridX + gridW / 2, openBtnY - 11, 0xFFFFFFFF);
    }

    /* ---------------------------------------------------------------- open / roulette */

    /** Shows a feedback line (legacy {@code &} colour codes) with a success or failure sound. */
    public void showNotice(String legacy, boolean success) {
        // null becomes an empty banner, and '&' codes are converted to section signs.
        this.noticeText = legacy == null ? "" : legacy.replace('&', '\u00A7');
        this.noticeUntil = System.currentTimeMillis() + NOTICE_MS;
        // Any notice cancels a pending unlock confirmation, so the next Debloquer click re-arms
        // instead of buying.
        this.confirmId = null;
        RcGui.playUi(success ? SoundEvents.PLAYER_LEVELUP : SoundEvents.VILLAGER_NO,
                success ? 1.4f : 1.0f);
    }

    /** The server answered an open request — start the reel. The strip
     *  lands on {@code winnerIndex}, then holds the result for a click. */
    public void startRoll(ReboxResultS2C msg) {
        reel.clear();
        ReboxPrize won = ReboxPrize.of(msg.winner());
        for (String id : msg.reel) {
            ReboxPrize p = ReboxPrize.of(id);
            // Ids the client cannot resolve are shown as the winner card. If the winner is unknown
            // too, they are dropped.
            if (p == null) p = won;
            if (p != null) reel.add(p);
        }
        // This is cleared even when nothing can be shown, so the tier buttons unlock right away.
        awaiting = false;
        // With an empty reel the phase stays 0 and no roulette appears.
        if (reel.isEmpty()) return; // unknown prizes: nothing to show
        this.rollWinnerIndex = msg.winnerIndex;
        this.rollDuplicate = msg.duplicate;
        this.rollShards = msg.shardsGained;
        this.phase = 1;
        this.rollStart = System.currentTimeMillis();
        this.lastTickIndex = -1;
        RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 0.7f);
    }

    private int rollWinnerIndex;

    private ReboxPrize rollWinner() {
        if (reel.isEmpty()) return null;
        // The server index is clamped into the reel, so an index past the end picks the last card
        // and a negative one picks the first.
        int i = Math.max(0, Math.min(rollWinnerIndex, reel.size() - 1));
        return reel.get(i);
    }

    private void renderRoll(GuiGraphics g, long t) {
        ReboxPrize winner = rollWinner();
        // With nothing to draw, fall back to idle so input works again.
        if (winner == null) { phase = 0; return; }

        // Dim + blank out the grid side so the strip is the only focus.
        g.fill(panelX + 1, panelY + 26, previewX - 5, panelY + panelH - 1, 0xF00A0616);

        // The strip is centred on the grid; the marker sits in its middle.
        int markerX = gridX + gridW / 2;
        // The band is centred vertically on the grid.
        int bandY = gridY + gridH / 2 - CARD_H / 2;

        int last = Math.max(0, Math.min(rollWinnerIndex, reel.size() - 1));
        // Progress over the 4.2 s scroll is clamped to 0..1, so frames after the end keep the
        // strip parked instead of overshooting.
        float p = Mth.clamp((System.currentTimeMillis() - rollStart) / (float) SCROLL_MS, 0f, 1f);
        // The eased offset runs from 0 to last * CARD_STEP, so when p reaches 1 the winner card
        // sits centred under the marker. With the winner at index 39 that is 39 * 50 = 1950 px of
        // travel over SCROLL_MS.
        float offset = RcGui.easeOutCubic(p) * (last * CARD_STEP);

        if (phase == 1) {
            // This is the index of the card nearest the marker. A tick plays once each time it
            // changes, with pitch rising from 1.2 to 1.8 as p goes from 0 to 1.
            int index = Math.round(offset / CARD_STEP);
            if (index != lastTickIndex) {
                lastTickIndex = index;
                RcGui.playUi(SoundEvents.NOTE_BLOCK_HAT.value(), 1.2f + p * 0.6f);
            }
            // The switch to phase 2 happens inside render, so onRollLanded runs exactly once per
            // roll. rollStart is reset to time the result display.
            if (p >= 1f) {
                phase = 2;
                rollStart = System.currentTimeMillis();
                onRollLanded(winner);
            }
        }

        // Header strip.
        g.drawCenteredString(font, Component.literal("§lOUVERTURE"), markerX, bandY - 22, 0xFFFFFFFF);

        int clipX1 = gridX;
        int clipX2 = gridX + gridW;
        // Cards are clipped to the grid width, plus 2 px above and below the band.
        g.enableScissor(clipX1, bandY - 2, clipX2, bandY + CARD_H + 2);
        int cx = 0;
        for (int i = 0; i < reel.size(); i++) {
            // At offset 0, card 0 is centred on the marker, and each later card is one CARD_STEP
            // (50 px) further right.
            cx = markerX - CARD_W / 2 - Math.round(offset) + i * CARD_STEP;
            // Cards entirely outside the clip band are skipped; the scissor would hide them
            // anyway.
            if (cx > clipX2 || cx + CARD_W < clipX1) continue;
            ReboxPrize e = reel.get(i);
            int accent = e.rarity().color;
            g.fill(cx, bandY, cx + CARD_W, bandY + CARD_H, 0xFF160E24);
            g.fill(cx, bandY, cx + CARD_W, bandY + 3, RcGui.argb(0xFF, accent));
            RcGui.hollow(g, cx, bandY, CARD_W, CARD_H, RcGui.argb(200, accent));
            drawFitName(g, e.display(), cx + CARD_W / 2, bandY + (float) CARD_H / 2 + 2, 40, 0xFFDCD2EC);
        }
        g.disableScissor();

        // The marker, a line through the strip so the winner snap is unmistakable.
        int mark = RcGui.argb(0xFF, RcGui.ORANGE);
        g.fill(markerX - 1, bandY - 6, markerX + 1, bandY + CARD_H + 6, mark);
        RcGui.glow(g, markerX - 3, bandY - 6, 6, CARD_H + 12, RcGui.ORANGE, 0.7f);

        if (phase == 2) renderRollResult(g, winner, markerX, bandY, t);
    }

    /** The reel just landed: rarity sound, then select and scroll to the prize in
     *  the grid so the screen reads as one connected result. */
    private void onRollLanded(ReboxPrize winner) {
        // Play the rarity-flavoured landing sound, bigger pull = flashier reveal.
        SoundEvent event = switch (winner.rarity()) {
            case LEGENDARY -> SoundEvents.UI_TOAST_CHALLENGE_COMPLETE;
            case EPIC      -> SoundEvents.PLAYER_LEVELUP;
            default        -> SoundEvents.EXPERIENCE_ORB_PICKUP;
        };
        // Legendary plays at normal pitch, every other rarity at 1.3.
        RcGui.playUi(event, winner.rarity() == SkinRarity.LEGENDARY ? 1.0f : 1.3f);

        // The prize is selected only when it belongs to the slot shown; otherwise the selection is
        // left as is.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id().equals(winner.id())) {
                selected = i;
                scrollTo(i);
                break;
            }
        }
    }

    private void renderRollResult(GuiGraphics g, ReboxPrize winner, int markerX, int bandY, long t) {
        int y = bandY + CARD_H + 14;
        String rar = winner.rarity().legacy.replace('&', '\u00A7') + winner.rarity().display;
        RcGui.glow(g, markerX - 70, y - 4, 140, 34, winner.rarity().color, 0.5f);
        g.drawCenteredString(font, Component.literal(rollDuplicate
                        ? "§eDoublon  §7+§b" + rollShards + " §7éclats"
                        : winner.isAura() ? "§a§lNOUVELLE AURA" : "§a§lNOUVEAU SKIN"),
                markerX, y, 0xFFFFFFFF);
        g.drawCenteredString(font, winner.display(), markerX, y + 12, 0xFFFFFFFF);
        g.drawCenteredString(font, Component.literal(rar), markerX, y + 22, 0xFFFFFFFF);
        // Blinks with a 1 s period: shown for 500 ms, then hidden for 500 ms.
        if ((t / 500) % 2 == 0)
            g.drawCenteredString(font, Component.literal("§8clic pour continuer"),
                    markerX, openBtnY + 5, 0xFF6E6580);
    }

    /* ---------------------------------------------------------------- input */

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // No control reacts while the strip scrolls, including the back chip and right clicks.
        if (phase == 1) return true; // mid-roll: swallow clicks
        // Dismissing only clears the reel; the selection and scroll set by onRollLanded stay.
        if (phase == 2) { // resolved: any click dismisses the reel
            phase = 0;
            reel.clear();
            RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.1f);
            return true;
        }
        if (button == 0) {
            // The sources overlay closes on any left click, before any button under it can react.
            if (showSources) { showSources = false; RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 0.9f); return true; }
            // The order of these tests decides which control wins where their boxes overlap. The
            // shop comes first, then tiers, back chip, tabs, grid cells, and finally Equiper and
            // Retirer.
            if (inside((int) mouseX, (int) mouseY, shopBtnX, shopBtnY, shopBtnW, shopBtnH)) {
                ClientActions.run(this, ActionType.URL, SHOP_URL);
                RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f);
                return true;
            }
            // Box-tier buttons. Empty tiers swallow the click but no request goes out.
            String clickedTier = tierAt((int) mouseX, (int) mouseY);
            // A tier hit always consumes the click, even when the tier is out of stock or a
            // request is pending.
            if (clickedTier != null) {
                if (!clickedTier.isEmpty() && !awaiting) {
                    // Stop any running Rebox scene before requesting a new opening.
                    ReboxScene.cancel();
                    // Set before sending, so a second click before the reply or the timeout cannot
                    // queue another opening.
                    awaiting = true;
                    awaitStart = System.currentTimeMillis();
                    Net.toServer(new OpenReboxC2S(clickedTier));
                    RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 0.9f);
                }
                return true;
            }
            // Back chip leaves the cosmetics tree.
            if (backHover) { RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f); onClose(); return true; }
            // Slot tabs jump between cosmetic slots without round-tripping through
            // the main menu.
            if (CosmeticTabs.click(this, panelX, panelY, (int) mouseX, (int) mouseY, currentSlot, null)) return true;
            for (int i = 0; i < entries.size(); i++) {
                if (!visible(i)) continue;
                if (inside((int) mouseX, (int) mouseY, cellX(i), cellY(i), CELL_W, CELL_H)) {
                    selected = i;
                    RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f);
                    return true;
                }
            }
            if (inside((int) mouseX, (int) mouseY, equipBtnX, equipBtnY, equipBtnW, equipBtnH)) {
                SkinEntry sel = selectedEntry();
                // With no selection the click is still consumed.
                if (sel == null) return true;
                if (ClientSkinTracker.isOwned(sel.id())) {
                    Net.toServer(new EquipSkinC2S(currentSlot.key, sel.id()));
                    RcGui.playUi(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.4f);
                } else {
                    tryUnlock(sel);
                }
                return true;
            }
            if (inside((int) mouseX, (int) mouseY, removeBtnX, removeBtnY, removeBtnW, removeBtnH)
                    && ClientSkinTracker.localEquipped().get(currentSlot) != null) {
                // An empty skin id asks the server to unequip the slot, and the local preview is
                // cleared right away.
                Net.toServer(new EquipSkinC2S(currentSlot.key, ""));
                ClientSkinTracker.setPreview(minecraft.player.getUUID(), currentSlot, "");
                selected = -1;
                RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 0.8f);
                return true;
            }
        }
        // Right and middle clicks, and left clicks on nothing handled above, go to the vanilla
        // widgets.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        ClientSkinTracker.clearPreview();
        ClientNav.backOrClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /* ---------------------------------------------------------------- helpers */

    private int cellX(int i) { return gridX + (i % COLS) * (CELL_W + GAP); }
    /**
     * Rows above scroll give negative offsets; callers check visible() before drawing or
     * hit-testing.
     */
    private int cellY(int i) { return gridY + ((i / COLS) - scroll) * (CELL_H + GAP); }

    /**
     * Ceiling division: 12 entries fill 3 rows, 10 fill 2.
     */
    private int totalRows() { return (entries.size() + COLS - 1) / COLS; }
    private int maxScroll() { return Math.max(0, totalRows() - rows); }
    private boolean visible(int i) {
        int row = i / COLS;
        return row >= scroll && row < scroll + rows;
    }

    /** Scroll the grid so entry {@code i}'s row is visible. */
    private void scrollTo(int i) {
        if (i < 0) return;
        int row = i / COLS;
        // Scrolls the least needed: up to the row when it is above, or so the row becomes the last
        // visible one when it is below.
        if (row < scroll) scroll = row;
        else if (row >= scroll + rows) scroll = row - rows + 1;
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    /** Mouse-wheel scrolls the grid one row at a time. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double delta) {
        if (inside((int) mouseX, (int) mouseY, gridX, gridY, gridW, gridH)) {
            // signum makes each wheel event move exactly one row, whatever its magnitude. A
            // positive delta (wheel up) scrolls toward the top.
            scroll = Math.max(0, Math.min(scroll - (int) Math.signum(delta), maxScroll()));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, delta);
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        // Half-open bounds: a box of width w covers x to x + w - 1, so adjacent cells never both
        // claim a pixel.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private boolean selectedOwned() {
        return selected >= 0 && selected < entries.size()
                && ClientSkinTracker.isOwned(entries.get(selected).id());
    }

    private SkinEntry selectedEntry() {
        return (selected >= 0 && selected < entries.size()) ? entries.get(selected) : null;
    }

    /** Rarity-unlock flow: check eclats, one-shot-confirm, then ask the server. */
    private void tryUnlock(SkinEntry sel) {
        int cost = ClientSkinTracker.unlockCost(sel.rarity());
        // Checks run cost first, then balance, then confirmation, so a failed check never arms the
        // confirm.
        if (cost <= 0) { showNotice("&cCe skin ne peut pas etre debloque aux eclats.", false); return; }
        if (ClientSkinTracker.shards() < cost) {
            showNotice("&cEclats insuffisants &7(" + cost + " requis)", false);
            return;
        }
        // The first click arms for CONFIRM_MS (3 s). A second click on the same skin within that
        // window sends the purchase.
        boolean armed = sel.id().equals(confirmId) && System.currentTimeMillis() < confirmUntil;
        if (armed) {
            confirmId = null;
            Net.toServer(new BuySkinC2S(sel.id()));
        } else {
            confirmId = sel.id();
            confirmUntil = System.currentTimeMillis() + CONFIRM_MS;
            // Hides any earlier error so it does not sit above the armed button.
            noticeText = null;
            RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 0.9f);
        }
    }

    /** Fits-and-centres a label within {@code maxWidth} around {@code cxCenter},
     *  delegating to {@link Ui#labelFitted}. */
    private void drawFitName(GuiGraphics g, String name, int cxCenter, float cyCenter,
                             int maxWidth, int color) {
        Ui.labelFitted(g, font, name, cxCenter, cyCenter, maxWidth, color);
    }

    /** French display name for a skin slot tab. */
    static String slotLabel(SkinSlot slot) {
        return switch (slot) {
            // No default: the switch expression must cover every SkinSlot, so a new slot fails to
            // compile until it gets a label.
            case HEAD  -> "Tete";
            case BODY  -> "Corps";
            case MULTI -> "Tenue";
            case ARM_RIGHT -> "Bras";
            case AURA  -> "Aura";
        };
    }

    /** Human form of a skin id: {@code "athlete"} to {@code "Athlete"}; {@code "?"} when empty. */
    private static String prettyName(String id) {
        if (id == null || id.isEmpty()) return "?";
        // Only the first character is upper-cased; the rest of the id is kept as is.
        return Character.toUpperCase(id.charAt(0)) + id.substring(1);
    }
}
