package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.ui.Ui;
import fr.evbeno.core.client.widget.ScrollArea;
import fr.evbeno.core.menu.RulesContent;
import fr.evbeno.core.network.AcceptRulesC2S;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

/**
 * ÉCRAN : CHARTE DES RÈGLES.
 *
 * Contenu défilant dans une zone encadrée, et formulaire à cocher sous le texte :
 *
 *   - le contenu est défilable (ScrollArea : molette, glisser la barre)
 *     dans une zone « incrustée » au style du reste du menu ;
 *   - **deux cases distinctes**, chacune avec son libellé ;
 *   - le bouton n'est cliquable qu'une fois les deux cases cochées ET le
 *     défilement atteint le bas ;
 *   - l'obligation de défiler est signalée sous le contenu tant qu'elle n'est pas remplie.
 *
 * On « accepte » en cochant les cases puis le bouton, ce qui envoie
 * {@code AcceptRulesC2S} au serveur.
 */
public class RulesScreen extends Screen implements ClientNav.Step {

    /** Taille d'une case à cocher dessinée. */
    private static final int BOX = 14;
    private static final int PAD = 12;
    /** Écart entre la zone de contenu et la rangée de cases. */
    private static final int GAP = 8;

    private final RulesContent content;
    private final boolean mandatory;
    private final Component titleC;

    private final ScrollArea scroll = new ScrollArea();
    /** Lignes du corps, déjà césurées sur la largeur de la zone. */
    private final List<FormattedCharSequence> bodyLines = new ArrayList<>();
    /** Libellés des cases, déjà césurés (un libellé peut prendre plusieurs lignes). */
    private List<FormattedCharSequence> cb1Lines = new ArrayList<>();
    private List<FormattedCharSequence> cb2Lines = new ArrayList<>();
    private final Component acceptLabel;

    // Géométrie, résolue dans init().
    private int panelLeft, panelTop, panelWidth, panelHeight;
    private int textTop, textHeight;
    private int cb1Y, cb2Y, cbX;
    private final int[] btnRect = new int[4]; // x, y, w, h

    private boolean checked1;
    private boolean checked2;
    /** Vrai une fois le défilement atteint le bas : condition commune aux deux cases. */
    private boolean reachedBottom;
    private boolean accepted;
    private boolean backHover;

    public RulesScreen(RulesContent content) {
        super(LegacyText.parse(Tr.t(content.title)));
        this.content = content;
        this.mandatory = content.mandatory;
        this.titleC = LegacyText.parse(Tr.t(content.title));
        this.acceptLabel = LegacyText
                .parse(Tr.t(content.alreadyAccepted ? "Fermer" : content.acceptButton));
        // Rules already accepted count as checked and fully read, so the "Fermer" button works at
        // once and only leaves.
        if (content.alreadyAccepted) {
            checked1 = checked2 = true;
            reachedBottom = true;
        }
    }

    /** Le retour n'est proposé que si les règles sont facultatives ou déjà acceptées. */
    private boolean showBack() {
        // Mandatory rules offer no back button until they are accepted here.
        return !mandatory || accepted;
    }

    @Override
    protected void init() {
        // Width is capped at 440 and keeps 20 pixels free on each side. A 300-wide window gives
        // panelWidth 260 and panelLeft 20.
        panelWidth = Math.min(440, width - 40);
        panelLeft = (width - panelWidth) / 2;
        panelTop = 16;
        panelHeight = height - panelTop * 2;

        int padding = 4; // entre le bord de la zone et le texte
        // The 6 pixels taken off leave room for the scrollbar beside the text.
        int textWidth = panelWidth - PAD * 2 - 6; // -6 : place de la barre

        // A label starts at BOX + 8 = 22 pixels from the box, so 24 leaves 2 pixels of slack.
        int labelWidth = panelWidth - PAD * 2 - 24;
        cb1Lines = font.split(LegacyText.parse(Tr.t(content.checkbox1)), labelWidth);
        cb2Lines = font.split(LegacyText.parse(Tr.t(content.checkbox2)), labelWidth);

        /* Zone réservée sous le texte : pied + les deux cases + le bouton. On doit
         * savoir ce qu'elles prennent AVANT de dimensionner la zone du dessus. */
        int cb1H = Math.max(BOX, cb1Lines.size() * font.lineHeight) + padding;
        int cb2H = Math.max(BOX, cb2Lines.size() * font.lineHeight) + padding;
        // This sum must follow the same order as cb1Y, cb2Y and btnRect below: warning line, two
        // boxes, gap, 20-pixel button, padding.
        int bottomBlock = font.lineHeight + GAP          // avertissement de défilement
                + cb1H + cb2H + GAP + 20 + PAD;          // + bouton

        textTop = panelTop + Ui.HEADER_H;
        // The text area never goes below 60 pixels. In a very short window the block under it can
        // then run past the panel.
        textHeight = Math.max(60, panelHeight - Ui.HEADER_H - bottomBlock);

        bodyLines.clear();
        for (String line : content.body) {
            List<FormattedCharSequence> wrapped = font.split(LegacyText.parse(Tr.t(line)), textWidth);
            // An empty source line wraps to nothing. EMPTY keeps it as a blank line, so paragraph
            // spacing survives.
            if (wrapped.isEmpty()) bodyLines.add(FormattedCharSequence.EMPTY);
            else bodyLines.addAll(wrapped);
        }
        // Text is drawn 4 pixels below textTop. The extra PAD keeps the last line clear of the
        // bottom edge when fully scrolled.
        scroll.contentHeight = bodyLines.size() * font.lineHeight + PAD;
        scroll.setViewport(panelLeft + PAD, textTop, panelWidth - PAD * 2, textHeight);
        /* Si tout le texte tient sans défiler, il n'y a rien à faire défiler
         * (sinon l'accord resterait à jamais bloqué). */
        if (!scroll.hasScroll()) reachedBottom = true;

        cbX = panelLeft + PAD;
        // One text line plus GAP is left free under the text area for the scroll reminder.
        cb1Y = textTop + textHeight + font.lineHeight + GAP;
        cb2Y = cb1Y + cb1H;
        int bw = 200;
        btnRect[0] = panelLeft + (panelWidth - bw) / 2;
        btnRect[1] = cb2Y + cb2H + GAP;
        btnRect[2] = bw;
        btnRect[3] = 20;

        // init() also runs on resize, so the click sound plays then too.
        playClick(0.9f);
    }

    private void playClick(float pitch) {
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch));
        }
    }

    /** Les cases ne répondent qu'une fois le texte entièrement défilé. */
    private boolean canInteract() {
        return reachedBottom;
    }

    private boolean canValidate() {
        return content.alreadyAccepted || (checked1 && checked2 && reachedBottom);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Reaching the bottom is latched. Scrolling back up afterwards does not lock the boxes
        // again.
        if (scroll.atBottom()) reachedBottom = true;

        g.fill(0, 0, width, height, Ui.SCRIM);
        Ui.panel(g, panelLeft, panelTop, panelWidth, panelHeight);
        backHover = Ui.header(g, font, titleC, panelLeft, panelTop, panelWidth, showBack(), mouseX, mouseY);

        // Zone de texte encadrée.
        Ui.inset(g, panelLeft + PAD, textTop, panelWidth - PAD * 2, textHeight);
        // The scissor clips the translated text to the inset, so scrolled-out lines do not spill
        // over the header or the boxes.
        g.enableScissor(panelLeft + PAD, textTop, panelLeft + panelWidth - PAD, textTop + textHeight);
        g.pose().pushPose();
        g.pose().translate(0, -scroll.scroll, 0);
        int ly = textTop + 4;
        for (FormattedCharSequence line : bodyLines) {
            // The pose is shifted by -scroll, so visibility is tested in unscrolled coordinates.
            // Only lines overlapping the visible window are drawn.
            if (ly + font.lineHeight >= textTop + scroll.scroll
                    && ly <= textTop + scroll.scroll + textHeight) {
                g.drawString(font, line, panelLeft + PAD + 4, ly, Ui.TEXT_DIM, false);
            }
            ly += font.lineHeight;
        }
        g.pose().popPose();
        g.disableScissor();
        scroll.renderScrollbar(g);

        // Rappel tant que le bas du texte n'est pas atteint.
        if (!reachedBottom) {
            Ui.labelCentered(g, font, Component.literal(Tr.t("Fais defiler jusqu'en bas")),
                    panelLeft + panelWidth / 2, textTop + textHeight + 3, Ui.TEXT_MUTED);
        }

        // Les deux cases, distinctes et nommées.
        boolean interact = canInteract();
        drawCheckbox(g, cbX, cb1Y, checked1, cb1Lines, interact, mouseX, mouseY);
        drawCheckbox(g, cbX, cb2Y, checked2, cb2Lines, interact, mouseX, mouseY);

        boolean valid = canValidate();
        // Hover is shown only when the button is usable, so a disabled button never lights up.
        boolean btnHover = valid && inRect(mouseX, mouseY, btnRect);
        Ui.button(g, btnRect[0], btnRect[1], btnRect[2], btnRect[3], btnHover, valid);
        Ui.labelCentered(g, font, acceptLabel,
                btnRect[0] + btnRect[2] / 2, btnRect[1] + (btnRect[3] - font.lineHeight) / 2 + 1,
                valid ? Ui.TEXT : Ui.TEXT_MUTED);
    }

    private void drawCheckbox(GuiGraphics g, int x, int y, boolean checked,
                              List<FormattedCharSequence> label, boolean enabled, int mouseX, int mouseY) {
        boolean hover = enabled && mouseX >= x && mouseX < x + BOX && mouseY >= y && mouseY < y + BOX;
        Ui.button(g, x, y, BOX, BOX, hover, enabled);
        if (checked) {
            g.fill(x + 4, y + 4, x + BOX - 4, y + BOX - 4, enabled ? 0xFF7BD88F : 0xFF557755);
        }
        int textColour = enabled ? Ui.TEXT : Ui.TEXT_MUTED;
        // A label that fits inside the box is centred on it. One 9-pixel line starts at y + (14 -
        // 9) / 2 = y + 2. Taller labels start at the box top and run below it.
        int lineY = label.size() * font.lineHeight > BOX
                ? y : y + (BOX - label.size() * font.lineHeight) / 2;
        for (FormattedCharSequence line : label) {
            g.drawString(font, line, x + BOX + 8, lineY, textColour, false);
            lineY += font.lineHeight;
        }
    }

    private static boolean inRect(double mx, double my, int[] r) {
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The scroll area sees the click first, so grabbing the scrollbar never toggles a box or
        // presses the button.
        if (scroll.mouseClicked(mouseX, mouseY, button)) return true;
        if (button == 0) {
            if (showBack() && backHover) {
                playClick(1.0f);
                leave();
                return true;
            }
            // A click on the button always reaches onValidate(), which makes its own checks, even
            // while the button is drawn disabled.
            if (inRect(mouseX, mouseY, btnRect)) {
                onValidate();
                return true;
            }
            // Boxes stay locked until the text is read, and for ever once the rules were already
            // accepted.
            if (canInteract() && !content.alreadyAccepted) {
                if (inBox(mouseX, mouseY, cbX, cb1Y)) {
                    checked1 = !checked1;
                    playClick(1.1F);
                    return true;
                }
                if (inBox(mouseX, mouseY, cbX, cb2Y)) {
                    checked2 = !checked2;
                    playClick(1.1F);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Seule la case elle-même est cliquable, pas son libellé. */
    private boolean inBox(double mx, double my, int x, int y) {
        return mx >= x && mx < x + BOX && my >= y && my < y + BOX;
    }

    private void onValidate() {
        if (content.alreadyAccepted) {
            leave();
            return;
        }
        if (!canValidate()) return;
        // Once sent, the screen closes and the navigation history is cleared instead of going back
        // a step.
        Net.toServer(new AcceptRulesC2S(true, true));
        accepted = true;
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.2f));
        }
        if (minecraft != null) minecraft.setScreen(null);
        ClientNav.clear();
    }

    private void leave() {
        ClientNav.backOrClose();
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (scroll.mouseDragged(mouseY)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        scroll.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scroll.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Règles obligatoires : pas de fermeture par Échap.
        return !mandatory;
    }

    @Override
    public void onClose() {
        // Mandatory rules that are not yet accepted ignore closing, and shouldCloseOnEsc() already
        // blocks Esc.
        if (mandatory && !accepted) return;
        leave();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
