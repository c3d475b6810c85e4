package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.ClientHooks;
import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.ui.Ui;
import fr.evbeno.core.network.HelpRequestC2S;
import fr.evbeno.core.network.Net;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Ecran pour demander de l'aide : un gros champ de texte + un bouton "Envoyer".
 *
 * Le champ est multi-lignes ({@link MultiLineEditBox}), pour que le joueur puisse
 * expliquer son probleme a l'aise.
 */
public class HelpScreen extends Screen implements ClientNav.Step {
    private static final int PANEL_W = 320;
    private static final int SEND_H = 20;
    private static final int PAD = 12;

    private MultiLineEditBox editBox;

    private int panelX, panelY, panelW, panelH;
    private final int[] sendRect = new int[4];
    private boolean backHover, sendHover;

    public HelpScreen() {
        super(Component.literal(Tr.t("Demander de l'aide")));
    }

    @Override
    protected void init() {
        // The panel keeps a 20 px margin on each side in small windows. It is never wider than 320
        // or taller than 200.
        panelW = Math.min(PANEL_W, width - 40);
        panelH = Math.min(200, height - 40);
        panelX = (width - panelW) / 2;
        // The top never goes above 10 px, even when the window is shorter than the panel.
        panelY = Math.max(10, (height - panelH) / 2);

        int fieldX = panelX + PAD;
        // Below the header. These field bounds are recomputed in render and must use the
        // same formula.
        int fieldY = panelY + Ui.HEADER_H + PAD;
        int fieldW = panelW - PAD * 2;
        // Le champ occupe tout l'espace disponible entre l'en-tete et le bouton Envoyer.
        int fieldH = (panelY + panelH - PAD - SEND_H - 8) - fieldY;
        // Le MultiLineEditBox gere lui-meme son fond ; on lui donne notre zone.
        String previous = editBox == null ? null : editBox.getValue();
        editBox = new MultiLineEditBox(font, fieldX + 2, fieldY + 2, fieldW - 4, fieldH - 4,
                Component.literal(Tr.t("Decris ton probleme ici...")), Component.literal(Tr.t("Message d'aide")));
        // Inset 2 px on each side so the box sits inside the frame drawn by Ui.inset in render.
        addRenderableWidget(editBox);
        if (previous != null) editBox.setValue(previous);
        setInitialFocus(editBox);

        // sendRect holds x, y, width, height. The 100 px button is right-aligned, PAD above the
        // panel's bottom edge.
        sendRect[0] = panelX + panelW - PAD - 100;
        sendRect[1] = panelY + panelH - PAD - SEND_H;
        sendRect[2] = 100;
        sendRect[3] = SEND_H;

        // init also runs when the window is resized, so the click plays again then.
        playClick(0.9F);
    }

    private void playClick(float pitch) {
        if (minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch));
        }
    }

    private boolean canSend() {
        // render can run before init creates the box. A null or blank message cannot be sent.
        String text = editBox == null ? null : editBox.getValue();
        return text != null && !text.isBlank();
    }

    /** Envoie le message au serveur, joue un son de validation, puis revient au menu. */
    private void send() {
        if (!canSend()) return;
        Net.toServer(new HelpRequestC2S(editBox.getValue()));
        if (minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.1F));
        }
        // Goes back to the menu, not to the previous navigation step that onClose would restore.
        ClientHooks.reopenMenu();
    }

    /**
     * On relaie le rendu aux WIDGETS (le champ de saisie) SANS passer par le fond sombre
     * de {@link Screen} : l'appel {@code super.render()} appliquerait son
     * {@code renderBackground} par-dessus notre panneau.
     */
    private void renderWidgets(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // renderables holds only the edit box. Iterating it draws the box without Screen's
        // background.
        for (Renderable r : renderables) r.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Voile semi-transparent sur tout l'ecran.
        g.fill(0, 0, width, height, Ui.SCRIM);
        Ui.panel(g, panelX, panelY, panelW, panelH);
        // backHover is set each frame and read by mouseClicked, so a click uses the hover state of
        // the last drawn frame.
        backHover = Ui.header(g, font, Component.literal(Tr.t("Demander de l'aide")), panelX, panelY, panelW, true, mouseX, mouseY);

        // Sous-titre discret au-dessus du champ.
        Ui.labelCentered(g, font, Component.literal(Tr.t("Ton message part a tout le staff en ligne.")),
                panelX + panelW / 2, panelY + Ui.HEADER_H + 1, Ui.TEXT_MUTED);

        // Encadre le champ pour qu'il se detache sur le panneau.
        int fieldX = panelX + PAD;
        int fieldY = panelY + Ui.HEADER_H + PAD;
        int fieldW = panelW - PAD * 2;
        // Same formula as init. With panelY 40 and panelH 200, fieldY is 82 and fieldH is 118.
        int fieldH = (panelY + panelH - PAD - SEND_H - 8) - fieldY;
        Ui.inset(g, fieldX, fieldY, fieldW, fieldH);

        renderWidgets(g, mouseX, mouseY, partialTick);

        boolean enabled = canSend();
        // A disabled button never shows hover. The tooltip below explains why.
        sendHover = enabled && inside(mouseX, mouseY, sendRect);
        Ui.button(g, sendRect[0], sendRect[1], sendRect[2], sendRect[3], sendHover, enabled);
        Ui.labelCentered(g, font, Component.literal(Tr.t("Envoyer")),
                sendRect[0] + sendRect[2] / 2, sendRect[1] + (sendRect[3] - font.lineHeight) / 2 + 1,
                enabled ? Ui.TEXT : Ui.TEXT_MUTED);

        if (!enabled && inside(mouseX, mouseY, sendRect)) {
            g.renderTooltip(font, Component.literal(Tr.t("Ecris ton message d'abord.")), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (backHover) { playClick(1.0F); onClose(); return true; }
            // canSend is checked again here because the text may have become blank since the last
            // frame.
            if (canSend() && inside(mouseX, mouseY, sendRect)) {
                playClick(1.0F);
                send();
                return true;
            }
            // Un clic dans le champ de saisie est gere par ses widgets via super.
        }
        // Lets the edit box take focus and place its cursor.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private static boolean inside(double mx, double my, int[] r) {
        // Half-open test: the right and bottom edges fall outside the rectangle.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    /** Revient a l'etape precedente de la navigation, ou ferme l'ecran. */
    @Override
    public void onClose() {
        ClientNav.backOrClose();
    }

    /** Ne met pas le jeu en pause. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
