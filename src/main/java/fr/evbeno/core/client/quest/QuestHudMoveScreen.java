package fr.evbeno.core.client.quest;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.lang.ClientLangPrefs;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Mode d'édition du panneau qui le suit à la souris : on le colle exactement là où le curseur
 * se trouve, et il se cale tout seul sur les bords pour une position propre. On le relâche avec
 * un clic, puis Échap valide.
 */
public class QuestHudMoveScreen extends Screen {

    /** Distance sous laquelle la boîte se colle au bord le plus proche (en pixels de l'écran). */
    private static final int SNAP = 8;

    /**
     * Frame colour in ARGB form, drawn one pixel outside the panel on every side (hence the -1 and
     * +2 below).
     */
    private static final int FRAME = 0xFFC73FD4;

    private boolean dragging;
    /** Décalage entre le curseur et l’angle du panneau : on garde le point saisi sous la souris. */
    private double grabX;
    private double grabY;

    /** Coin haut/gauche courant du panneau, en pixels d’écran (après collage magnétique). */
    private int x;
    private int y;

    public QuestHudMoveScreen() {
        super(Component.literal(Tr.t("Déplacer le panneau")));
    }

    @Override
    protected void init() {
        /* Part de là où le panneau est aujourd’hui : pas de saut au premier drag. */
        this.x = QuestGuideHud.lastX;
        this.y = QuestGuideHud.lastY;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        /* Rien n’a encore dessiné le panneau : on pose sa place (indicatif, même taille que lui). */
        int w = Math.max(40, QuestGuideHud.lastW), h = Math.max(20, QuestGuideHud.lastH);
        int frameX = QuestGuideHud.lastX, frameY = QuestGuideHud.lastY;
        if (QuestGuideHud.lastW == 0) {
            g.fill(x, y, x + w, y + h, 0x80300940);
            // The frame goes round the placeholder, wherever the drag has taken it.
            frameX = x;
            frameY = y;
        }
        g.renderOutline(frameX - 1, frameY - 1, w + 2, h + 2, FRAME);

        Component help = Component.literal(Tr.t("Glisse le panneau, Échap pour valider, R pour le remettre sous la minimap"));
        List<FormattedCharSequence> parts = font.split(help, Math.max(40, width - 20));
        for (int i = 0; i < parts.size(); i++) {
            // Lines sit 10 pixels apart around the centre: with 3 lines, (3 - 1) / 2 = 1 gives
            // offsets -10, 0 and +10.
            g.drawCenteredString(font, parts.get(i), width / 2, height / 2 - 4 + (i - (parts.size() - 1) / 2) * 10, 0xFFFFFFFF);
        }
    }

    private boolean over(double mx, double my) {
        int w = Math.max(40, QuestGuideHud.lastW), h = Math.max(20, QuestGuideHud.lastH);
        return mx >= QuestGuideHud.lastX && mx < QuestGuideHud.lastX + w && my >= QuestGuideHud.lastY && my < QuestGuideHud.lastY + h;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 1) {
            onClose();
            return true; // clic droit : on quitte le mode déplacement
        }
        if (button == 0 && over(mx, my)) {
            dragging = true;
            // Keeping the grab offset holds the same point of the panel under the cursor for the
            // whole drag.
            grabX = mx - QuestGuideHud.lastX;
            grabY = my - QuestGuideHud.lastY;
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (!dragging) {
            return false;
        }
        int w = QuestGuideHud.lastW, h = QuestGuideHud.lastH;
        // Room is at least 1, so the fractions stored below never divide by zero, even when the
        // panel fills the screen.
        int roomX = Math.max(1, width - w), roomY = Math.max(1, height - h);
        /* Le coin suit la souris (point saisi resté sous le curseur), puis il se cale sur le bord
         * le plus proche quand on passe près. */
        int nx = (int) Math.round(mx - grabX);
        int ny = (int) Math.round(my - grabY);
        nx = Math.max(0, Math.min(roomX, nx));
        ny = Math.max(0, Math.min(roomY, ny));
        // Snap example: screen 320 wide, panel 100, so roomX is 220; x = 5 becomes 0 and x = 215
        // becomes 220.
        if (nx < SNAP) nx = 0;
        if (nx > roomX - SNAP) nx = roomX;
        if (ny < SNAP) ny = 0;
        if (ny > roomY - SNAP) ny = roomY;
        x = nx;
        y = ny;
        /* Stocke tout de suite => le panneau suit la souris en continu, pas d’instantané au drop. */
        ClientLangPrefs.setQuestGuidePos((float) nx / roomX, (float) ny / roomY, false);
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (dragging) {
            // Re-stores the values left by the last drag step, this time through the two-argument
            // call.
            ClientLangPrefs.setQuestGuidePos(ClientLangPrefs.questGuideX(), ClientLangPrefs.questGuideY()); // une écriture, à la fin
        }
        dragging = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        /* R : recolle sous la minimap à droite. */
        if (keyCode == 82) {
            QuestGuideClient.setAnchor("droite");
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        /* Quitte le mode déplacement SANS tout fermer : retour au menu qui l’avait ouvert. */
        ClientNav.backOrClose();
    }
}
