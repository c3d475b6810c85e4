package fr.evbeno.core.client.quest;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.KeyBindings;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.lang.ClientLangPrefs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Overlay du guide de quêtes : un cadre discret affichant la piste épinglée — piste,
 * chapitre, quête, indice et tâches live. Placé à droite selon l'ancre, au-dessus de la
 * barre d'action, sous le chat.
 */
@EventBusSubscriber(modid = "recraftcore", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class QuestGuideHud {

    /**
     * Wrap width for every line. The box is at most this plus 2 * PAD, which is 160 px wide.
     */
    private static final int MAX_TEXT_W = 150;
    private static final int PAD = 5;
    private static final int LINE_H = 10;
    private static final int ICON = 12;
    private static final int ICON_ROW_H = 14; // 12 + 2 px de respiration autour de l'icône
    private static final int GAP = 4;
    private static final int MARGIN = 4;
    private static final int MAX_TASKS = 3;
    private static final int MAX_REWARDS = 3;
    /** Hauteur de la barre d'action. */
    private static final int HOTBAR_H = 24;
    /** Demi-largeur de la hotbar : centrée, largeur 182. */
    private static final int HOTBAR_HALF_W = 91;
    /**
     * ARGB: alpha 0x80 gives half-transparent black.
     */
    private static final int BACKGROUND = 0x80000000;

    /** La dernière case dessinée (écran GUI), pour la déplacer à la souris ; 0 avant le 1er rendu. */
    static int lastX, lastY, lastW, lastH;

    private QuestGuideHud() {}

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        // Registered below the chat layer, so chat is drawn over the box.
        event.registerBelow(VanillaGuiLayers.CHAT, EvbenoCore.rl("quest_guide"),
                QuestGuideHud::render);
    }

    /** Ligne rendue : texte, retrait, icône facultative, espace avant et hauteur. */
    private record Row(FormattedCharSequence text, int indent, Object icon,
            boolean gapBefore, int height) {}

    private static void render(GuiGraphics g, DeltaTracker delta) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui
                || mc.getDebugOverlay().showDebugScreen()) return;
        if (!QuestGuideClient.visible()) return;
        var s = QuestGuideClient.pinned();
        if (s == null) return;
        Font font = mc.font;
        List<Row> rows = new ArrayList<>();
        // En-tête : piste, puis chapitre s'il existe.
        text(rows, font, s.track(), 0, false);
        if (!s.chapter().getString().isEmpty()) text(rows, font, s.chapter(), 0, false);
        text(rows, font, s.quest().copy().withStyle(ChatFormatting.WHITE), 0, true);
        if (!s.hintShort().getString().isEmpty()) text(rows, font, s.hintShort(), 0, false);
        if (!s.needsChoice()) {
            // Tâches live non finies (icône = item cible), 3 visibles au plus.
            int shown = 0;
            for (var t : s.tasks()) {
                if (t.done()) continue;
                // Finished tasks are skipped without counting. Example: with 5 unfinished tasks,
                // the first 3 are drawn.
                if (shown++ >= MAX_TASKS) break;
                task(rows, font, t);
            }
            if (!s.rewards().isEmpty()) {
                MutableComponent line = Component.literal(Tr.t("Récompense : ")).withStyle(ChatFormatting.GRAY);
                // Example: with 5 rewards, the first 3 are joined by commas, followed by " +2".
                for (int i = 0; i < Math.min(s.rewards().size(), MAX_REWARDS); i++) {
                    if (i > 0) line.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
                    line.append(s.rewards().get(i));
                }
                if (s.rewards().size() > MAX_REWARDS) {
                    line.append(Component.literal(" +" + (s.rewards().size() - MAX_REWARDS))
                            .withStyle(ChatFormatting.DARK_GRAY));
                }
                text(rows, font, line, 0, false);
            }
        } else {
            text(rows, font, Component.literal(Tr.t("Choisis la suivante dans le détail."))
                    .withStyle(ChatFormatting.GRAY), 0, false);
        }
        // Rappel de la touche qui ouvre le détail.
        MutableComponent hint = Component.literal("[").withStyle(ChatFormatting.DARK_GRAY)
                .append(KeyBindings.QUEST_GUIDE.getTranslatedKeyMessage().copy()
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("] " + Tr.t("détail et recette"))
                        .withStyle(ChatFormatting.DARK_GRAY));
        text(rows, font, hint, 0, true);

        // Mesure, puis placement selon l'ancre (haut / milieu / bas — bas par défaut),
        // remontée au-dessus de la hotbar si la case la touche.
        int textW = 0, h = PAD * 2;
        // Height is 2 * PAD plus each row height, plus GAP per gapped row. Example: 4 ten-px rows
        // with one gap give 10 + 40 + 4 = 54.
        for (var r : rows) {
            textW = Math.max(textW, r.indent() + font.width(r.text()));
            h += r.height() + (r.gapBefore() ? GAP : 0);
        }
        int w = textW + PAD * 2;
        int screenW = g.guiWidth(), screenH = g.guiHeight();
        int x = screenW - w - MARGIN;
        // anchor() only returns known values. Any other value lands at the bottom.
        int y = switch (QuestGuideClient.anchor()) {
            case "haut" -> MARGIN;
            case "milieu" -> (screenH - h) / 2;
            default -> screenH - h - MARGIN;
        };
        // The box counts as touching the hotbar when its left edge is left of the hotbar's right
        // end plus MARGIN and its bottom is below the hotbar's top. Example: screenW 480 gives a
        // limit of 240 + 91 + 4 = 335.
        if (x < screenW / 2 + HOTBAR_HALF_W + MARGIN
                && y + h > screenH - HOTBAR_H) {
            y = screenH - HOTBAR_H - h; // l'ancre touche la hotbar : la case se met au-dessus
        }
        // Keeps the top on screen. On very short screens the box can still cover the hotbar or
        // overflow the bottom.
        y = Math.max(MARGIN, y);
        // A dragged position (QuestHudMoveScreen) wins over the anchor.
        if (ClientLangPrefs.questGuideX() >= 0 && ClientLangPrefs.questGuideY() >= 0) {
            x = Math.round(ClientLangPrefs.questGuideX() * Math.max(1, screenW - w));
            y = Math.round(ClientLangPrefs.questGuideY() * Math.max(1, screenH - h));
        }
        lastX = x;
        lastY = y;
        lastW = w;
        lastH = h;
        g.fill(x, y, x + w, y + h, BACKGROUND);
        int cy = y + PAD;
        for (var r : rows) {
            if (r.gapBefore()) cy += GAP;
            // Centres an 8-px text line in its row: a 10-px row gives offset 1, and a 14-px row
            // gives offset 3.
            int textY = cy + (r.height() - 8) / 2;
            if (r.icon() != null) {
                QuestGuideFtb.drawIcon(g, r.icon(), x + PAD, cy + (r.height() - ICON) / 2, ICON);
            }
            // -1 is opaque white, so the colours come from the component styles. The text is drawn
            // with a shadow.
            g.drawString(font, r.text(), x + PAD + r.indent(), textY, -1, true);
            cy += r.height();
        }
    }

    private static void text(List<Row> rows, Font font, Component text, int indent, boolean gap) {
        // Wrapping at MAX_TEXT_W - indent keeps indented lines within the same total width. Only
        // the first wrapped line carries the gap.
        List<FormattedCharSequence> parts = font.split(text, MAX_TEXT_W - indent);
        for (int i = 0; i < parts.size(); i++) {
            rows.add(new Row(parts.get(i), indent, null, i == 0 && gap, LINE_H));
        }
    }

    /** Tâche : icône sur la première ligne, texte en retrait. */
    private static void task(List<Row> rows, Font font, QuestGuideClient.Task t) {
        // A 15-px indent, so task text wraps at 135 px.
        int indent = ICON + 3;
        List<FormattedCharSequence> parts = font.split(t.text().copy().withStyle(ChatFormatting.GRAY),
                MAX_TEXT_W - indent);
        for (int i = 0; i < parts.size(); i++) {
            // Only the first line gets the icon and the taller 14-px row. Continuation lines are
            // plain 10-px rows.
            rows.add(new Row(parts.get(i), indent, i == 0 ? t.icon() : null, false,
                    i == 0 ? ICON_ROW_H : LINE_H));
        }
    }
}
