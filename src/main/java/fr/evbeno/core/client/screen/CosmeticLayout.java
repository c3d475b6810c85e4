package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.ui.Ui;
import fr.evbeno.core.skin.SkinSlot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Largeur, hauteur, padding et header communs aux menus cosmetiques
 * (selecteur de skin, catalogue emotes/auras, selecteur de titres).
 */
final class CosmeticLayout {
    /**
     * Shared so panels and tab rows line up when switching between cosmetic screens.
     */
    static final int PANEL_W = 460;
    static final int PANEL_H = 300;
    static final int PAD = 12;
    static final int HEADER = 50;

    private CosmeticLayout() {}

    /**
     * Fond + panneau + header d'un ecran cosmetique, et rend les onglets.
     * Renvoie vrai si le bouton retour du header est survole.
     */
    static boolean header(GuiGraphics g, Screen screen, Component title, int panelX, int panelY,
                          int panelW, int mouseX, int mouseY, SkinSlot activeSlot,
                          CatalogScreen.Kind activeCatalog, boolean activeTitles) {
        // Translucent black dim over the whole screen behind the panel.
        g.fill(0, 0, screen.width, screen.height, Ui.SCRIM);
        Ui.panel(g, panelX, panelY, panelW, PANEL_H);
        boolean back = Ui.header(g, Minecraft.getInstance().font, title, panelX, panelY, panelW, true, mouseX, mouseY);
        CosmeticTabs.render(g, screen, panelX, panelY, mouseX, mouseY, activeSlot, activeCatalog, activeTitles);
        return back;
    }

    static int panelX(int screenWidth) {
        // Centered; becomes negative when the screen is narrower than the panel.
        return (screenWidth - PANEL_W) / 2;
    }

    static int panelY(int screenHeight) {
        return (screenHeight - PANEL_H) / 2;
    }

    /**
     * Nombre de lignes qui tiennent dans {@code height} pixels.
     */
    static int rowsIn(int height, int cellH, int gap) {
        // n rows take n cells and n-1 gaps: (238 + 3) / (20 + 3) = 10. Never returns fewer than 1.
        return Math.max(1, (height + gap) / (cellH + gap));
    }

    /**
     * Hauteur necessaire a {@code rows} lignes.
     */
    static int heightOf(int rows, int cellH, int gap) {
        // 10 rows of 20 with gap 3 give 227; 0 rows give -gap.
        return rows * cellH + gap * (rows - 1);
    }
}
