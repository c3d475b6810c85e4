/*
 * Builds the tab row shared by the cosmetic screens, draws it, and turns clicks on it into
 * navigation. tabs() re-reads the skin registry on every call, so render and click each rebuild
 * the list and recompute tab positions independently; the width formula and the gap must stay
 * identical in both. A click on an inactive tab opens a SkinScreen or a CatalogScreen, or for
 * titles asks the server with OpenTitlesC2S; a click on the active tab is consumed without any
 * change.
 */
package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.ui.Ui;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.OpenTitlesC2S;
import fr.evbeno.core.skin.SkinRegistry;
import fr.evbeno.core.skin.SkinSlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/**
 * Rangee d'onglets partagee par les trois ecrans cosmetiques : une page
 * par slot de skin ayant des skins enregistres, puis Emotes / Auras / Titres.
 * Si aucun slot n'a de skin, la tete est affichee seule.
 */
public final class CosmeticTabs {
    /**
     * Hauteur d'un onglet.
     */
    public static final int HEIGHT = 14;
    /**
     * Position Y de la rangee, relative au panneau.
     */
    public static final int OFFSET_Y = 28;
    /**
     * Horizontal spacing between tabs; render and click both add it after each tab.
     */
    private static final int GAP = 2;

    private CosmeticTabs() {
    }

    /**
     * The factories set exactly one of slot, catalog or titles, which is how render and click tell
     * the three kinds of tab apart.
     */
    public record Tab(String label, SkinSlot slot, CatalogScreen.Kind catalog, boolean titles) {
        static Tab of(SkinSlot slot) {
            return new Tab(SkinScreen.slotLabel(slot), slot, null, false);
        }

        static Tab of(String label, CatalogScreen.Kind kind) {
            return new Tab(label, null, kind, false);
        }

        static Tab titles(String label) {
            return new Tab(label, null, null, true);
        }
    }

    /**
     * Onglets affiches : un par slot ayant des skins, + Emotes, Auras et Titres.
     */
    public static List<Tab> tabs() {
        List<Tab> out = new ArrayList<>();
        for (SkinSlot slot : SkinSlot.values()) {
            // AURA is left out of the skin tabs because auras have their own catalog tab.
            if (slot != SkinSlot.AURA && !SkinRegistry.bySlot(slot).isEmpty()) out.add(Tab.of(slot));
        }
        // If no slot has skins, a HEAD tab is still shown so the skin selector stays reachable.
        if (out.isEmpty()) out.add(Tab.of(SkinSlot.HEAD));
        out.add(Tab.of("Emotes", CatalogScreen.Kind.EMOTES));
        out.add(Tab.of("Auras", CatalogScreen.Kind.AURAS));
        out.add(Tab.titles("Titres"));
        return out;
    }

    /**
     * Dessine les onglets ; l'element actif est mis en evidence. Seul un des
     * parametres actifs est renseigne : slot d'equipement, catalogue
     * cosmetique hors slot, ou titres.
     */
    public static void render(GuiGraphics g, Screen screen, int panelX, int panelY, int mouseX, int mouseY,
                              SkinSlot activeSlot, CatalogScreen.Kind activeCatalog) {
        // Overload for callers without a titles screen; activeTitles is false.
        render(g, screen, panelX, panelY, mouseX, mouseY, activeSlot, activeCatalog, false);
    }

    public static void render(GuiGraphics g, Screen screen, int panelX, int panelY, int mouseX, int mouseY,
                              SkinSlot activeSlot, CatalogScreen.Kind activeCatalog, boolean activeTitles) {
        int x = panelX + CosmeticLayout.PAD;
        int y = panelY + OFFSET_Y;
        Font font = Minecraft.getInstance().font;
        for (Tab tab : tabs()) {
            // Width is the label plus 8 pixels of padding on each side; the text is drawn at x + 8
            // to match.
            int w = font.width(tab.label()) + 16;
            // A tab is active when its single non-empty field matches the caller's matching active
            // argument.
            boolean active = (tab.slot() != null && tab.slot() == activeSlot)
                    || (tab.catalog() != null && tab.catalog() == activeCatalog)
                    || (tab.titles() && activeTitles);
            boolean hover = inside(mouseX, mouseY, x, y, w, HEIGHT);
            Ui.tab(g, x, y, w, HEIGHT, active);
            g.drawString(font, tab.label(), x + 8, y + 3,
                    active ? Ui.TEXT : hover ? Ui.TEXT_DIM : Ui.TEXT_MUTED, false);
            x += w + GAP;
        }
    }

    /**
     * Gere le clic sur un onglet ; vrai si le clic a ete consomme.
     */
    public static boolean click(Screen screen, int panelX, int panelY, int mouseX, int mouseY,
                                SkinSlot activeSlot, CatalogScreen.Kind activeCatalog) {
        // Overload with activeTitles set to false, matching the two-argument render overload.
        return click(screen, panelX, panelY, mouseX, mouseY, activeSlot, activeCatalog, false);
    }

    public static boolean click(Screen screen, int panelX, int panelY, int mouseX, int mouseY,
                                SkinSlot activeSlot, CatalogScreen.Kind activeCatalog, boolean activeTitles) {
        int x = panelX + CosmeticLayout.PAD;
        int y = panelY + OFFSET_Y;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        for (Tab tab : tabs()) {
            // Must match the width computed in render, or clicks would land on different tabs than
            // the ones drawn.
            int w = font.width(tab.label()) + 16;
            if (inside(mouseX, mouseY, x, y, w, HEIGHT)) {
                boolean already = (tab.slot() != null && tab.slot() == activeSlot)
                        || (tab.catalog() != null && tab.catalog() == activeCatalog)
                        || (tab.titles() && activeTitles);
                if (!already) {
                    mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f));
                    if (tab.titles()) {
                        // Titles are opened by the server, so no screen is set locally here.
                        Net.toServer(new OpenTitlesC2S());
                    } else if (tab.catalog() != null) {
                        mc.setScreen(new CatalogScreen(tab.catalog()));
                    } else {
                        mc.setScreen(new SkinScreen(tab.slot()));
                    }
                }
                // Any click inside a tab is consumed, even on the already active tab, so the
                // caller's own handling does not run.
                return true;
            }
            x += w + GAP;
        }
        // False lets the calling screen go on with its own hit-testing.
        return false;
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
