/*
 * Lets the player set three language preferences, each on its own: the mod's screens, item and
 * entity text, and the quest book when it is available. init builds the rows and works out the
 * panel size. render draws each row with three choice buttons and records which button is under
 * the mouse. mouseClicked and footer then read that hover state from the last frame, so a click
 * applies the button the player saw highlighted. choose hands the chosen mode to ClientLangPrefs
 * or LanguageToggle.
 */
package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.lang.ClientLangPrefs;
import fr.evbeno.core.client.lang.LanguageToggle;
import fr.evbeno.core.client.lang.QuestLanguageBridge;
import fr.evbeno.core.client.ui.Ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * La page "Changer de langue". On y regle, independamment les unes des autres,
 * la langue des interfaces de Re:Craft, celle des infobulles et des ecrans des
 * autres mods, et (si disponible) celle du livre de quetes.
 */
public final class LanguageScreen extends Screen implements ClientNav.Step {
    private static final int PANEL_W = 300;
    private static final int ROW_H = 48;
    private static final int GAP = 6;
    private static final int FOOTER_H = 24;
    private static final int CHOICE_H = 15;
    private static final int CHOICE_GAP = 4;
    /** Vert des choix actifs. */
    private static final int ACTIVE = 0xFF55FF55;

    /**
     * The order here sets the left-to-right order of the buttons, and hoveredChoice is an index
     * into this array.
     */
    private static final String[] MODES = {"fr", "en", "auto"};

    private enum Which { MOD, ITEM, QUEST }

    private record Row(Which which, String title, String hint) {}

    private final List<Row> rows = new ArrayList<>();

    private int panelX, panelY, panelW, panelH;
    /**
     * Both are -1 when nothing is hovered; hoveredChoice is only meaningful while hoveredRow is 0
     * or more.
     */
    private int hoveredRow = -1, hoveredChoice = -1;
    private boolean backHover;

    public LanguageScreen() {
        super(Component.literal(Tr.t("Changer de langue")));
    }

    @Override
    protected void init() {
        // init runs again on resize and after a MOD language change, so the list is cleared to
        // avoid duplicate rows.
        rows.clear();
        rows.add(new Row(Which.MOD, Tr.t("Interfaces du mod"), Tr.t("Menus et pages Re:Craft")));
        rows.add(new Row(Which.ITEM, Tr.t("Objets & entit\u00e9s"), Tr.t("Infobulles et ecrans des autres mods")));
        if (LanguageToggle.questsAvailable()) {
            rows.add(new Row(Which.QUEST, Tr.t("Livre de quetes"), Tr.t("Titres et descriptions des quetes")));
        }

        panelW = PANEL_W;
        // Each row adds ROW_H + GAP and the last gap is removed; with three rows that is 3 * 54 -
        // 6 = 156 pixels, plus the 24-pixel footer, plus the header.
        panelH = Ui.HEADER_H + rows.size() * (ROW_H + GAP) - GAP + FOOTER_H;
        panelX = (width - panelW) / 2;
        // Keeps at least 6 pixels above the panel when the screen is too short to center it.
        panelY = Math.max(6, (height - panelH) / 2);

        playClick(0.9F);
    }

    private void playClick(float pitch) {
        if (minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch));
        }
    }

    /**
     * Row 1, for example, starts at panelY + HEADER_H + 54.
     */
    private int rowY(int index) {
        return panelY + Ui.HEADER_H + index * (ROW_H + GAP);
    }

    /** Le mode actuellement choisi pour une rubrique : fr, en ou auto. */
    private static String selected(Which which) {
        return switch (which) {
            case MOD -> orAuto(ClientLangPrefs.modLanguage());
            case ITEM -> orAuto(ClientLangPrefs.itemLanguage());
            case QUEST -> {
                if (QuestLanguageBridge.isAuto()) yield "auto";
                String locale = QuestLanguageBridge.currentLocale();
                // A locale that starts with neither "fr" nor "en" yields null, so no quest button
                // is shown as active.
                yield locale.startsWith("fr") ? "fr" : locale.startsWith("en") ? "en" : null;
            }
        };
    }

    /**
     * No stored preference means the game language is followed, shown as the "auto" button.
     */
    private static String orAuto(String mode) {
        return mode == null ? "auto" : mode;
    }

    private static String label(String mode) {
        return switch (mode) {
            case "fr" -> Tr.t("Francais");
            case "en" -> Tr.t("Anglais");
            // This default branch also labels "auto".
            default -> Tr.t("Langue du jeu");
        };
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, Ui.SCRIM);
        Ui.panel(g, panelX, panelY, panelW, panelH);
        backHover = Ui.header(g, font, Component.literal(Tr.t("Changer de langue")),
                panelX, panelY, panelW, true, mouseX, mouseY);

        // Reset on every frame so a button the mouse has left no longer counts as hovered.
        hoveredRow = -1;
        hoveredChoice = -1;

        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            int x = panelX + 12;
            int y = rowY(i);
            int w = panelW - 24;
            Ui.inset(g, x, y, w, ROW_H);

            Ui.label(g, font, Component.literal(clip(r.title(), w - 16)), x + 8, y + 6, Ui.TEXT);
            Ui.label(g, font, Component.literal(clip(r.hint(), w - 16)), x + 8, y + 17, Ui.TEXT_MUTED);

            // Les trois choix, en ligne : fr, en, auto.
            String current = selected(r.which());
            // Three buttons share the inner width minus two gaps; with w = 276 that gives (276 -
            // 16 - 8) / 3 = 84 pixels each.
            int choiceW = (w - 16 - CHOICE_GAP * (MODES.length - 1)) / MODES.length;
            // Puts the buttons 6 pixels above the row's bottom edge, at y + 48 - 15 - 6 = y + 27.
            int cy = y + ROW_H - CHOICE_H - 6;
            for (int c = 0; c < MODES.length; c++) {
                int cx = x + 8 + c * (choiceW + CHOICE_GAP);
                boolean on = MODES[c].equals(current);
                boolean hover = inside(mouseX, mouseY, cx, cy, choiceW, CHOICE_H);
                if (hover) { hoveredRow = i; hoveredChoice = c; }

                Ui.button(g, cx, cy, choiceW, CHOICE_H, hover || on, true);
                // Draws a green underline one pixel high under the active choice.
                if (on) g.fill(cx + 2, cy + CHOICE_H - 2, cx + choiceW - 2, cy + CHOICE_H - 1, ACTIVE);
                Ui.labelCentered(g, font, Component.literal(clip(label(MODES[c]), choiceW - 6)),
                        cx + choiceW / 2, cy + 4, on ? ACTIVE : (hover ? Ui.TEXT : Ui.TEXT_DIM));
            }
        }

        // Called after the row loop, so footer sees the hover state from this frame.
        Ui.labelCentered(g, font, Component.literal(Tr.t(footer())),
                panelX + panelW / 2, panelY + panelH - 14, Ui.TEXT_MUTED);
    }

    private String footer() {
        if (hoveredRow < 0) return "Echap pour revenir";
        Which which = rows.get(hoveredRow).which();
        String mode = MODES[hoveredChoice];
        // Clicking the mode that is already active does nothing, so the footer says so.
        if (mode.equals(selected(which))) return "Deja choisi";
        // Only the item row warns about a reload, and only when LanguageToggle reports one is
        // needed for this mode.
        if (which == Which.ITEM && LanguageToggle.itemNeedsReload(mode)) {
            return "Clic pour choisir, recharge quelques secondes";
        }
        return "Clic pour choisir";
    }

    private String clip(String text, int maxWidth) {
        // A width of zero or less returns the text unclipped.
        if (maxWidth <= 0 || font.width(text) <= maxWidth) return text;
        // Trims so the text plus "..." fits; the max stops a negative width when "..." alone is
        // wider than the limit.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("...")))
                + "...";
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (backHover) {
                playClick(1.0F);
                onClose();
                return true;
            }
            if (hoveredRow >= 0) {
                Which which = rows.get(hoveredRow).which();
                String mode = MODES[hoveredChoice];
                if (!mode.equals(selected(which))) {
                    playClick(1.1F);
                    choose(which, mode);
                }
                // The click is consumed even when the mode was already selected, so it never
                // reaches the widgets behind the row.
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void choose(Which which, String mode) {
        switch (which) {
            case MOD -> {
                ClientLangPrefs.setModLanguage(mode);
                // init also plays its own 0.9-pitch click after the 1.1 one from mouseClicked.
                init(); // reconstruit les rubriques avec la nouvelle langue
            }
            case ITEM -> LanguageToggle.selectItem(mode);
            case QUEST -> LanguageToggle.selectQuest(mode);
        }
    }

    /**
     * Bounds are half-open: the right and bottom edges do not count as inside.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public void onClose() {
        ClientNav.backOrClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
