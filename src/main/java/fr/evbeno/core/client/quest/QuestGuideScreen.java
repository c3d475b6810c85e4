/*
 * Draws a quest guide panel with one tab per tracked section, showing either that section's
 * briefing and tasks or a list of track choices, plus option buttons and a footer. Each frame,
 * render lays everything out again and refills the hits list with clickable rectangles and their
 * actions. mouseClicked then runs the first hit under the cursor, so clicks act on what the last
 * frame drew. The fields selected, choosing and scroll hold the view state between frames. The
 * resizing flag lets a window resize redo the layout without resetting that state.
 */
package fr.evbeno.core.client.quest;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.compat.QuestEmiBridge;
import fr.evbeno.core.client.compat.QuestJeiBridge;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.ui.Ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Écran des quêtes suivies : une lignée par onglet, avec son briefing et ses tâches, ou la liste
 * des lignées à choisir. La recette d'une tâche fabricable s'ouvre d'un clic (via JEI, sinon EMI).
 */
public final class QuestGuideScreen extends Screen implements ClientNav.Step {
    /**
     * Upper bounds only: init shrinks the panel to fit smaller windows.
     */
    private static final int PANEL_W = 330;
    private static final int PANEL_H = 250;
    private static final int TAB_H = 16;
    private static final int BTN_H = 16;
    /**
     * Height in pixels of one wrapped text line; PARAGRAPH is the gap inserted for a blank
     * description line.
     */
    private static final int LINE = 10;
    private static final int PARAGRAPH = 5;
    private static final int ICON = 16;
    /**
     * Row height for a task: room for the 16-pixel icon plus one pixel above and below.
     */
    private static final int TASK_H = 18;
    private static final int CHOICE_H = 16;
    private static final int CHOICE_ICON = 12;
    private static final int GROUP_H = 12;
    private static final int GAP = 4;
    /**
     * Colours are ARGB, so the top byte is alpha.
     */
    private static final int GOLD = 0xFFFFAA00;
    private static final int GREEN = 0xFF55FF55;
    private static final int ROW_HOVER = 0x22FFFFFF;
    /**
     * Translucent gold behind the choice row that matches the track currently followed.
     */
    private static final int ROW_CURRENT = 0x33FFAA00;
    /**
     * Pixels moved per unit of wheel delta: a scrollY of 1.0 moves the content by 20 pixels.
     */
    private static final int SCROLL_STEP = 20;

    /**
     * Panel geometry is computed in init and read by render and its helpers.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * Index into QuestGuideClient.sections(); render resets it to 0 when the list has shrunk below
     * it.
     */
    private int selected;
    /** Liste des lignées ouverte à la main depuis le bouton « Lignée… ». */
    private boolean choosing;
    /**
     * Scroll offset in pixels, shared by the quest view and the choice view; each view clamps it
     * to [0, maxScroll] every frame, so mouseScrolled may push it out of range.
     */
    private int scroll;
    /**
     * Set only when at least one section exists; decides whether mouseScrolled consumes the wheel.
     */
    private boolean scrollable;
    /**
     * Filled by Ui.header each frame; mouseClicked checks it before any hit so the back control
     * wins.
     */
    private boolean backHover;
    /**
     * Rebuilt on every render; insertion order matters because mouseClicked runs only the first
     * hit containing the cursor.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Set by drawTask while a clickable task is hovered, so the recipe tooltip can be drawn last,
     * above everything.
     */
    private boolean hoveredRecipe;
    /**
     * Tooltip for the reward option button, drawn at the end of render.
     */
    private Component optionTip;
    /** Vrai pendant un redimensionnement : l'état de l'écran est alors conservé. */
    private boolean resizing;

    /** Une zone cliquable et son action. */
    private record Hit(int x, int y, int w, int h, Runnable action) {}

    /**
     * The title is passed through Tr.t before display.
     */
    public QuestGuideScreen() {
        super(Component.literal(Tr.t("Quêtes")));
    }

    @Override
    protected void init() {
        // Panel fits the window: for a width of 300, panelW = min(330, 284) = 284 and panelX =
        // (300 - 284) / 2 = 8.
        this.panelW = Math.min(PANEL_W, this.width - 16);
        this.panelH = Math.min(PANEL_H, this.height - 12);
        this.panelX = (this.width - this.panelW) / 2;
        // The top margin never drops below 6 pixels, even when the window is shorter than the
        // panel.
        this.panelY = Math.max(6, (this.height - this.panelH) / 2);
        // super.resize calls init again; returning here keeps the tab, choice mode and scroll, and
        // skips the opening click sound.
        if (this.resizing) {
            return;
        }
        List<QuestGuideClient.Section> all = QuestGuideClient.sections();
        // Quête suivie si elle vit encore ; sinon la première lignée active.
        QuestGuideClient.Section pinned = QuestGuideClient.pinned();
        // indexOf gives -1 when the pinned section is not in the list, which Math.max turns into
        // the first tab.
        this.selected = pinned == null ? 0 : Math.max(0, all.indexOf(pinned));
        this.choosing = false;
        this.scroll = 0;
        playClick(0.9f);
    }

    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        // The finally block clears the flag even if the resize throws, so a later init resets the
        // state as usual.
        this.resizing = true;
        try {
            super.resize(minecraft, width, height);
        } finally {
            this.resizing = false;
        }
    }

    /**
     * The guard skips the sound while no Minecraft instance is attached to the screen.
     */
    private void playClick(float pitch) {
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch));
        }
    }

    /** Les recettes passent par JEI, sinon par EMI : indisponibles si aucun des deux n'est prêt. */
    private static boolean jei() {
        // The mod is checked first, so the bridge's ready() is only called when the mod is loaded.
        return ModList.get().isLoaded("jei") && QuestJeiBridge.ready();
    }

    private static boolean emi() {
        return ModList.get().isLoaded("emi") && QuestEmiBridge.ready();
    }

    /** Vrai si JEI, sinon EMI, connaît une recette de l'objet. */
    static boolean craftable(ItemStack item) {
        // && binds tighter than ||: an empty stack gives false; otherwise JEI with a recipe, or
        // failing that EMI with a recipe.
        return !item.isEmpty() && (jei() && QuestJeiBridge.hasRecipe(item) || emi() && QuestEmiBridge.hasRecipe(item));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, Ui.SCRIM);
        Ui.panel(g, this.panelX, this.panelY, this.panelW, this.panelH);
        this.backHover = Ui.header(g, this.font, this.title, this.panelX, this.panelY,
                this.panelW, true, mouseX, mouseY);
        // Per-frame state is cleared before drawing, because the pieces drawn below set it again.
        this.hits.clear();
        this.hoveredRecipe = false;
        this.optionTip = null;
        this.scrollable = false;

        // Rows are placed from the bottom up: with panelY 6 and panelH 250, footerY is 244,
        // optionsY 224 and actionsY 204.
        int x = this.panelX + 12;
        int w = this.panelW - 24;
        int y = this.panelY + Ui.HEADER_H;
        int footerY = this.panelY + this.panelH - 12;
        int optionsY = footerY - GAP - BTN_H;
        int actionsY = optionsY - GAP - BTN_H;
        List<QuestGuideClient.Section> all = QuestGuideClient.sections();

        if (all.isEmpty()) {
            // Aucune lignée : juste un message.
            Ui.inset(g, x, y, w, actionsY - GAP - y);
            Ui.labelCentered(g, this.font,
                    Component.literal(Tr.t("Aucune quête à suivre pour l'instant.")),
                    this.panelX + this.panelW / 2, y + 20, Ui.TEXT_DIM);
        } else {
            // The sections list can shrink between frames, which would leave selected out of
            // range.
            if (this.selected >= all.size()) {
                this.selected = 0;
            }
            QuestGuideClient.Section pinned = QuestGuideClient.pinned();
            // Tabs split the width equally after the gaps: with w = 306 and 3 sections, tw = (306
            // - 8) / 3 = 99, at x, x + 103 and x + 206; rounding can leave a pixel or two unused.
            int tw = (w - GAP * (all.size() - 1)) / all.size();
            for (int i = 0; i < all.size(); i++) {
                int tx = x + i * (tw + GAP);
                QuestGuideClient.Section s = all.get(i);
                Ui.tab(g, tx, y, tw, TAB_H, i == this.selected);
                FormattedCharSequence label = clip(s.track(), tw - 8);
                g.drawString(this.font, label, tx + (tw - this.font.width(label)) / 2,
                        y + (TAB_H - 8) / 2, Ui.TEXT, false);
                // Reference comparison: only the section object returned by pinned() gets the gold
                // underline.
                if (s == pinned) {
                    g.fill(tx + 3, y + TAB_H - 3, tx + tw - 3, y + TAB_H - 2, GOLD);
                }
                // A copy of i is taken because the lambda needs a value that does not change.
                int index = i;
                // Switching tabs also leaves choice mode and scrolls back to the top.
                this.hits.add(new Hit(tx, y, tw, TAB_H, () ->
                        { this.selected = index; this.choosing = false; this.scroll = 0; }));
            }
            y += TAB_H + 4;
            int bodyBottom = actionsY - GAP;
            Ui.inset(g, x, y, w, bodyBottom - y);
            QuestGuideClient.Section s = all.get(this.selected);
            this.scrollable = true;
            // Une lignée terminée ne révèle pas seule la suivante : on la choisit.
            if (s.needsChoice() || this.choosing) {
                renderChoices(g, s, x, y, w, bodyBottom, actionsY, mouseX, mouseY);
            } else {
                renderQuest(g, s, pinned, x, y, w, bodyBottom, actionsY, mouseX, mouseY);
            }
        }

        // Options du panneau en jeu.
        int third = (w - GAP * 2) / 3;
        // The current value is captured so a click flips what this frame showed.
        boolean visible = QuestGuideClient.visible();
        button(g, x, optionsY, third, Tr.t(visible ? "Panneau : affiché" : "Panneau : masqué"),
                true, mouseX, mouseY, () -> QuestGuideClient.setVisible(!visible));
        String anchor = QuestGuideClient.anchor();
        button(g, x + third + GAP, optionsY, third, Tr.t("Position : " + anchor), true, mouseX, mouseY,
                () -> QuestGuideClient.setAnchor(QuestGuideClient.nextAnchor(anchor)));
        int ax = x + (third + GAP) * 2;
        int aw = w - (third + GAP) * 2;
        boolean offered = QuestGuideClient.autoClaimOffered();
        // Auto mode is shown only when the server offers it; otherwise the button is disabled.
        boolean auto = offered && QuestGuideClient.autoClaim();
        button(g, ax, optionsY, aw, Tr.t(auto ? "Récomp. : auto" : "Récomp. : livre"),
                offered, mouseX, mouseY, () -> QuestGuideClient.setAutoClaim(!QuestGuideClient.autoClaim()));
        // The hover test ignores enabled, so the disabled button still explains why through its
        // tooltip.
        if (inside(mouseX, mouseY, ax, optionsY, aw, BTN_H)) {
            // The auto-claim tooltip has three texts: not offered, auto on, or auto off.
            this.optionTip = Component.literal(Tr.t(!offered
                    ? "La réclamation automatique est désactivée sur ce serveur : les récompenses se réclament dans le livre."
                    : auto
                    ? "Les récompenses des quêtes suivies arrivent seules dès qu'elles sont terminées. Clic : les réclamer toi-même dans le livre."
                    : "Tu réclames toi-même les récompenses dans le livre. Clic : les recevoir automatiquement, y compris celles qui attendent déjà."));
        }
        Ui.labelCentered(g, this.font,
                Component.literal(Tr.t("Toutes les quêtes : livre en haut à gauche de l'inventaire")),
                this.panelX + this.panelW / 2, footerY, Ui.TEXT_MUTED);

        // Tooltips are drawn last so they sit over the panel and buttons.
        if (this.hoveredRecipe) {
            g.renderTooltip(this.font, Component.literal(Tr.t("Clic : voir la recette")), mouseX, mouseY);
        }
        if (this.optionTip != null) {
            // The option tip is split to lines at most 220 pixels wide.
            g.renderTooltip(this.font, this.font.split(this.optionTip, 220), mouseX, mouseY);
        }
    }

    /**
     * Une ligne dessinée. {@code height} la fait passer pour du texte (hauteur de police), du vide
     * ({@code text} nul, pour l'aération) ou une tâche ({@code task} posé).
     */
    private record Line(FormattedCharSequence text, int colour, int height, QuestGuideClient.Task task) {}

    /** Le briefing d'une lignée et ses tâches : la vue par défaut. */
    private void renderQuest(GuiGraphics g, QuestGuideClient.Section s, QuestGuideClient.Section pinned,
            int x, int y, int w, int bodyBottom, int actionsY, int mouseX, int mouseY) {
        // Content is inset 6 pixels inside the body box, with 4 pixels at the top and 3 at the
        // bottom.
        int cx = x + 6;
        int cw = w - 12;
        int top = y + 4;
        int bottom = bodyBottom - 3;
        // Every row is built first with its height, then the heights are summed for the scroll
        // range, and only then are rows drawn.
        List<Line> lines = new ArrayList<>();
        wrap(lines, s.chapter(), cw, Ui.TEXT_DIM);
        wrap(lines, s.quest().copy().withStyle(ChatFormatting.BOLD), cw, Ui.TEXT);
        // The subtitle is skipped when blank (whitespace only); the hint below only when its
        // string is empty.
        if (!s.subtitle().getString().isBlank()) {
            wrap(lines, s.subtitle(), cw, Ui.TEXT_DIM);
        }
        if (!s.hint().getString().isEmpty()) {
            space(lines, 3);
            wrap(lines, Component.literal("» ").withStyle(ChatFormatting.GOLD).append(s.hint()), cw, Ui.TEXT);
        }
        if (!s.description().isEmpty()) {
            space(lines, 4);
            for (Component d : s.description()) {
                if (d.getString().isBlank()) {
                    // Ligne vide : un saut de paragraphe.
                    space(lines, PARAGRAPH);
                    continue;
                }
                wrap(lines, d, cw, Ui.TEXT_DIM);
            }
        }
        space(lines, PARAGRAPH + 1);
        wrap(lines, Component.literal(Tr.t("Objectifs")), cw, GOLD);
        // Each task takes a single TASK_H row without text; drawTask renders it.
        for (QuestGuideClient.Task t : s.tasks()) {
            lines.add(new Line(null, 0, TASK_H, t));
        }
        if (!s.rewards().isEmpty()) {
            space(lines, 4);
            MutableComponent line = Component.literal(Tr.t("Récompenses : ")).withStyle(ChatFormatting.GOLD);
            // Rewards are joined into one component with grey commas, then wrapped like any other
            // text.
            for (int i = 0; i < s.rewards().size(); i++) {
                if (i > 0) {
                    line.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
                }
                line.append(s.rewards().get(i));
            }
            wrap(lines, line, cw, Ui.TEXT);
        }
        int total = 0;
        for (Line l : lines) {
            total += l.height();
        }
        // Excess height becomes the scroll range: 300 pixels of rows in a 160-pixel view give
        // maxScroll 140.
        int maxScroll = Math.max(0, total - (bottom - top));
        // Clamping here absorbs wheel overshoot and content that has shrunk since the last frame.
        this.scroll = Math.max(0, Math.min(this.scroll, maxScroll));
        // The scissor clips rows that are only partly inside the body.
        g.enableScissor(x + 1, top, x + w - 1, bottom);
        int ry = top - this.scroll;
        for (Line l : lines) {
            // Rows wholly above or below the view are skipped; rows that straddle an edge are
            // drawn and clipped.
            if (ry + l.height() > top && ry < bottom) {
                if (l.task() != null) {
                    drawTask(g, l.task(), cx, cw, ry, top, bottom, mouseX, mouseY);
                } else if (l.text() != null) {
                    g.drawString(this.font, l.text(), cx, ry, l.colour(), false);
                }
            }
            ry += l.height();
        }
        g.disableScissor();
        scrollbar(g, x, w, top, bottom, maxScroll);

        // Actions. « Recette » prend la première tâche fabricable ; sinon le bouton est grisé.
        int bw = (w - GAP * 3) / 4;
        boolean isPinned = s == pinned;
        String trackId = s.trackId();
        // "Suivre" is disabled when this section is already pinned.
        button(g, x, actionsY, bw, isPinned ? "✔ " + Tr.t("Suivie") : Tr.t("Suivre"), !isPinned,
                mouseX, mouseY, () -> QuestGuideClient.pin(trackId));
        // Found each frame with the same rule drawTask uses for clickable tasks; empty disables
        // the "Recette" button.
        ItemStack target = firstCraftable(s);
        button(g, x + (bw + GAP), actionsY, bw, Tr.t("Recette"), !target.isEmpty(), mouseX, mouseY,
                () -> showRecipe(target));
        long questId = s.questId();
        button(g, x + (bw + GAP) * 2, actionsY, bw, Tr.t("Livre"), true, mouseX, mouseY,
                () -> QuestGuideFtb.openBook(questId));
        button(g, x + (bw + GAP) * 3, actionsY, w - (bw + GAP) * 3, Tr.t("Lignée…"), true, mouseX, mouseY,
                () -> { this.choosing = true; this.scroll = 0; });
    }

    /** Une tâche : icône, libellé, et la recette au clic si elle se fabrique. */
    private void drawTask(GuiGraphics g, QuestGuideClient.Task t, int cx, int cw, int ry, int top, int bottom,
                          int mouseX, int mouseY) {
        // Only unfinished tasks whose item has a known recipe react to the mouse.
        boolean clickable = !t.done() && craftable(t.item());
        // The hit area is clamped to the visible slice: with ry = top - 5, hy = top and hh = 13,
        // so no clicks register outside the body.
        int hy = Math.max(ry, top);
        int hh = Math.min(ry + TASK_H, bottom) - hy;
        // hh > 0 excludes rows fully outside the view.
        boolean hover = clickable && hh > 0 && inside(mouseX, mouseY, cx - 2, hy, cw + 4, hh);
        if (hover) {
            // The highlight covers the whole row; the scissor trims the hidden part.
            g.fill(cx - 2, ry, cx + cw + 2, ry + TASK_H, ROW_HOVER);
            this.hoveredRecipe = true;
        }
        QuestGuideFtb.drawIcon(g, t.icon(), cx, ry + 1, ICON);
        MutableComponent text = t.done()
                ? Component.literal("✔ ").withStyle(ChatFormatting.GREEN)
                .append(t.text().copy().withStyle(ChatFormatting.DARK_GRAY))
                : t.text().copy().withStyle(ChatFormatting.GRAY);
        // Text is clipped to the width left after the icon and a 4-pixel gap, then centred
        // vertically in the row.
        g.drawString(this.font, clip(text, cw - ICON - 4), cx + ICON + 4, ry + (TASK_H - 8) / 2, Ui.TEXT, false);
        if (clickable && hh > 0) {
            ItemStack item = t.item();
            this.hits.add(new Hit(cx - 2, hy, cw + 4, hh, () -> showRecipe(item)));
        }
    }

    /**
     * Ajoute les lignes qui tiennent dans la largeur ; leur hauteur sert ensuite au calcul du
     * défilement.
     */
    private void wrap(List<Line> lines, Component text, int width, int colour) {
        // font.split wraps to the width; each piece counts LINE pixels toward the scroll total.
        for (FormattedCharSequence part : this.font.split(text, width)) {
            lines.add(new Line(part, colour, LINE, null));
        }
    }

    /** Du vide pour aérer, sans rien afficher. */
    private static void space(List<Line> lines, int height) {
        lines.add(new Line(null, 0, height, null));
    }

    /** La liste des lignées, groupées, pour choisir celle à suivre. */
    private void renderChoices(GuiGraphics g, QuestGuideClient.Section s, int x, int y, int w,
                               int bodyBottom, int actionsY, int mouseX, int mouseY) {
        int cx = x + 6;
        int cw = w - 12;
        int cy = y + 5;
        // The heading tells apart a forced choice after a finished track and a choice opened by
        // hand.
        String head = s.needsChoice() ? "Lignée terminée ! Choisis la suivante :" : "Choisis la lignée à suivre :";
        g.drawString(this.font, Component.literal(Tr.t(head)), cx, cy, GOLD, false);
        cy += LINE + 3;

        int top = cy;
        int bottom = bodyBottom - 3;
        List<QuestGuideClient.Choice> choices = QuestGuideClient.choices(s.trackId());
        // First pass: total height, adding a group header whenever the group name differs from the
        // previous choice's; the drawing loop below repeats the same rule so both agree.
        int total = 0;
        String lastGroup = null;
        for (QuestGuideClient.Choice c : choices) {
            String group = c.group().getString();
            if (!group.equals(lastGroup)) {
                total += GROUP_H;
                lastGroup = group;
            }
            total += CHOICE_H;
        }
        // Same clamping as in renderQuest, over the height of the choice list.
        int maxScroll = Math.max(0, total - (bottom - top));
        this.scroll = Math.max(0, Math.min(this.scroll, maxScroll));
        if (choices.isEmpty()) {
            g.drawString(this.font, Component.literal(Tr.t("Aucune lignée disponible.")), cx, top + 2, Ui.TEXT_MUTED, false);
        }
        g.enableScissor(x + 1, top, x + w - 1, bottom);
        int ry = top - this.scroll;
        lastGroup = null;
        // Compared against each choice's filename to mark the followed row; a forced choice uses
        // an empty string instead of the chapter file.
        String following = s.needsChoice() ? "" : s.chapterFile();
        String trackId = s.trackId();
        for (QuestGuideClient.Choice c : choices) {
            String group = c.group().getString();
            if (!group.equals(lastGroup)) {
                lastGroup = group;
                // Group headers outside the view are skipped but still advance ry.
                if (ry + GROUP_H > top && ry < bottom) {
                    g.drawString(this.font, clip(c.group(), cw), cx, ry + 2, Ui.TEXT_DIM, false);
                }
                ry += GROUP_H;
            }
            if (ry + CHOICE_H > top && ry < bottom) {
                // A choice counts as complete when done reaches total, e.g. 5/5.
                boolean complete = c.done() >= c.total();
                boolean current = c.filename().equals(following);
                // Ni une lignée terminée ni celle déjà suivie ne se choisissent ; la zone cliquable
                // se limite à la partie visible.
                int hy = Math.max(ry, top);
                int hh = Math.min(ry + CHOICE_H, bottom) - hy;
                boolean pickable = !complete && !current && hh > 0;
                boolean hover = pickable && inside(mouseX, mouseY, cx - 2, hy, cw + 4, hh);
                if (current) {
                    g.fill(cx - 2, ry, cx + cw + 2, ry + CHOICE_H, ROW_CURRENT);
                } else if (hover) {
                    g.fill(cx - 2, ry, cx + cw + 2, ry + CHOICE_H, ROW_HOVER);
                }
                QuestGuideFtb.drawIcon(g, c.icon(), cx + 2, ry + 2, CHOICE_ICON);
                // The right-hand text is measured so the title can be clipped before it.
                String right = complete ? "✔" : c.done() + "/" + c.total();
                int rw = this.font.width(right);
                // Title width is what remains after the icon, 12 pixels of gaps and the progress
                // text.
                g.drawString(this.font, clip(c.title(), cw - CHOICE_ICON - 12 - rw), cx + CHOICE_ICON + 6, ry + 4,
                        complete ? Ui.TEXT_MUTED : Ui.TEXT, false);
                g.drawString(this.font, right, cx + cw - rw, ry + 4,
                        complete ? GREEN : Ui.TEXT_DIM, false);
                if (pickable) {
                    String file = c.filename();
                    // Picking a choice records it and returns to the quest view at the top.
                    this.hits.add(new Hit(cx - 2, hy, cw + 4, hh, () -> {
                        QuestGuideClient.choose(trackId, file);
                        this.choosing = false;
                        this.scroll = 0;
                    }));
                }
            }
            ry += CHOICE_H;
        }
        g.disableScissor();
        scrollbar(g, x, w, top, bottom, maxScroll);

        // Two buttons split the row; the second takes the remainder.
        int bw = (w - GAP) / 2;
        // Une lignée terminée n'a pas de « retour » : il faut choisir la suivante.
        button(g, x, actionsY, bw, Tr.t("Retour"), !s.needsChoice(), mouseX, mouseY,
                () -> { this.choosing = false; this.scroll = 0; });
        // "Parcours conseillé" is enabled only when a choice is stored for this track; it passes
        // an empty filename to choose.
        boolean custom = !QuestGuideClient.chosen(trackId).isEmpty();
        button(g, x + bw + GAP, actionsY, w - bw - GAP, Tr.t("Parcours conseillé"), custom, mouseX, mouseY, () -> {
            QuestGuideClient.choose(trackId, "");
            this.choosing = false;
            this.scroll = 0;
        });
    }

    /** Une fine barre, affichée seulement quand le contenu dépasse. */
    private void scrollbar(GuiGraphics g, int x, int w, int top, int bottom, int maxScroll) {
        if (maxScroll <= 0) {
            return;
        }
        int trackH = bottom - top;
        // Thumb size is proportional to the visible share: trackH 160 and maxScroll 140 give 160 *
        // 160 / 300 = 85, never below 10.
        int thumb = Math.max(10, trackH * trackH / (trackH + maxScroll));
        // Thumb position follows the scroll ratio: at scroll 70 of 140, ty = top + 75 * 70 / 140 =
        // top + 37.
        int ty = top + (trackH - thumb) * this.scroll / maxScroll;
        g.fill(x + w - 4, ty, x + w - 2, ty + thumb, 0x60FFFFFF);
    }

    /** L'objet de la première tâche non faite qu'on sait fabriquer, sinon vide. */
    private static ItemStack firstCraftable(QuestGuideClient.Section s) {
        // Tasks are checked in order, with the same unfinished-and-craftable test as drawTask.
        for (QuestGuideClient.Task t : s.tasks()) {
            if (!t.done() && craftable(t.item())) {
                return t.item();
            }
        }
        return ItemStack.EMPTY;
    }

    private static void showRecipe(ItemStack item) {
        // JEI is used when ready and it knows the recipe; otherwise EMI, if ready.
        if (jei() && QuestJeiBridge.hasRecipe(item)) {
            QuestJeiBridge.showRecipe(item);
        } else if (emi()) {
            QuestEmiBridge.showRecipe(item);
        }
    }

    private void button(GuiGraphics g, int bx, int by, int bw, String text, boolean enabled,
                        int mouseX, int mouseY, Runnable action) {
        // Disabled buttons never show hover, are drawn muted and register no hit.
        boolean hover = enabled && inside(mouseX, mouseY, bx, by, bw, BTN_H);
        Ui.button(g, bx, by, bw, BTN_H, hover, enabled);
        // The label is clipped to leave 3 pixels on each side.
        FormattedCharSequence label = clip(Component.literal(text), bw - 6);
        g.drawString(this.font, label, bx + (bw - this.font.width(label)) / 2,
                by + (BTN_H - 8) / 2, enabled ? Ui.TEXT : Ui.TEXT_MUTED, false);
        if (enabled) {
            this.hits.add(new Hit(bx, by, bw, BTN_H, action));
        }
    }

    private FormattedCharSequence clip(Component text, int maxWidth) {
        // A zero or negative width yields an empty sequence rather than an ellipsis.
        if (maxWidth <= 0) {
            return FormattedCharSequence.EMPTY;
        }
        if (this.font.width(text) <= maxWidth) {
            return text.getVisualOrderText();
        }
        // Room for "..." is kept: for maxWidth 50, the text is cut to 50 minus the ellipsis width,
        // then the ellipsis is appended.
        FormattedText cut = this.font.substrByWidth(text, Math.max(0, maxWidth - this.font.width("...")));
        // Converting through Language gives the visual order used for drawing.
        return Language.getInstance().getVisualOrder(FormattedText.composite(cut, FormattedText.of("...")));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go to the default handling.
        if (button == 0) {
            if (this.backHover) {
                playClick(1.0f);
                onClose();
                return true;
            }
            // A snapshot of the hits is looped; the first rectangle containing the cursor runs and
            // ends the click.
            for (Hit h : List.copyOf(this.hits)) {
                if (inside(mouseX, mouseY, h.x(), h.y(), h.w(), h.h())) {
                    playClick(1.1f);
                    h.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.scrollable) {
            // Positive scrollY (wheel up) lowers the offset; no clamp here, since the next render
            // clamps it.
            this.scroll -= (int) Math.round(scrollY * SCROLL_STEP);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Half-open rectangle: the right and bottom edges are outside, so adjacent areas never both
     * match.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public void onClose() {
        // Closing goes through ClientNav.backOrClose instead of the default Screen close.
        ClientNav.backOrClose();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
