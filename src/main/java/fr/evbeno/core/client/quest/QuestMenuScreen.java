package fr.evbeno.core.client.quest;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.screen.ArtScreen;
import fr.evbeno.core.client.ui.Pill;
import fr.evbeno.core.client.ui.RcFont;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Le petit menu rapide des quetes : chaque ligne de quete suivie ouvre le detail ; en bas, le
 * bouton Options ouvre les trois reglages du panneau (affiche, deplacement, auto-reclamation)
 * et le bouton Livre ouvre le livre de quetes.
 */
public class QuestMenuScreen extends ArtScreen {

    private static final ResourceLocation BLANK = gui("menu_blank");

    private static final int COL_X = 38, COL_W = 164;
    private static final int TITLE_Y = 42;
    /** Lignes de quete = rangees espacees de ROW_H + GAP. */
    private static final int LIST_Y = 62;
    private static final int ROW_H = 16;
    private static final int GAP = 3;
    /** Deux boutons en bandeau contre le bord bas. */
    private static final int TOOLS_Y = 146;
    private static final int TOOL_H = 14;
    private static final int TOOL_GAP = 2;
    private static final float NAME_SCALE = 0.60F;

    /** Cadre invisible : un rectangle vide qui garde sa place dans le layout sans jamais etre clique. */
    private static final int[] HIDDEN = {0, 0, 0, 0};
    /** Couleurs des lignes de quete, en alternance. */
    static final int[][] TONES = {Pill.PURPLE};

    /** Sous-menu "Options" ouvert : la liste des quetes cede la place aux 3 reglages. */
    private boolean options;

    /** Bouton a cocher sur une ligne de quete qui a une tache cochable. */
    private static final int CHECK_W = 16;

    /** Outil du bandeau du bas. */
    private static final int T_PANEL = 0, T_ANCHOR = 1, T_CLAIM = 2, T_OPTIONS = 3, T_BOOK = 4, T_BACK = 5;

    private List<QuestGuideClient.Section> sections = List.of();
    private int[][] rects = new int[0][];

    public QuestMenuScreen() {
        super(Component.literal(Tr.t("Quêtes")));
    }

    @Override
    protected void init() {
        super.init();
        sections = QuestGuideClient.sections();
        layout();
    }

    // ==================================================================
    //  Geometrie : une colonne de boutons
    // ==================================================================

    /**
     * Tous les rectangles, dans l'ordre : les lignes de quete, les outils (trois reglages,
     * options, livre, retour), puis les boutons a cocher. Un sous-menu ouvert CACHE la liste
     * (cadre invisible) au lieu de recharger ecran et art.
     */
    private void layout() {
        int n = sections.size();
        // Index layout for n quests: rows 0..n-1, the three option rows n..n+2, Options n+3, Book
        // n+4, back n+5, check boxes n+6..2n+5. With n = 2 the array holds 10 slots and the check
        // boxes are at 8 and 9.
        rects = new int[n + 6 + n][];
        for (int i = 0; i < n; i++) {
            /* Une tache cochable : la ligne se raccourcit pour laisser la place au bouton a cocher. */
            boolean check = !options && checkOf(sections.get(i)) != 0;
            // Example: 164 - 16 - 3 = 145 wide, so the box starts at 38 + 145 + 3 = 186 and ends
            // at 202, the right edge of the column.
            int w = check ? COL_W - CHECK_W - GAP : COL_W;
            int y = LIST_Y + i * (ROW_H + GAP);
            rects[i] = options ? HIDDEN : new int[]{COL_X, y, w, ROW_H};
            rects[n + 6 + i] = check ? new int[]{COL_X + w + GAP, y, CHECK_W, ROW_H} : HIDDEN;
        }
        // The three settings reuse the first three row positions of the list and are hidden
        // outside the submenu.
        for (int t = 0; t <= 2; t++) {
            rects[n + t] = options
                    ? new int[]{COL_X, LIST_Y + t * (ROW_H + GAP), COL_W, ROW_H}
                    : HIDDEN;
        }
        /* Bandeau outils : options et livre se partagent la rangee a parts egales. */
        int w = (COL_W - TOOL_GAP) / 2;
        rects[n + 3] = new int[]{COL_X, TOOLS_Y, w, TOOL_H};
        rects[n + 4] = new int[]{COL_X + w + TOOL_GAP, TOOLS_Y, COL_W - w - TOOL_GAP, TOOL_H};
        /* Bouton retour du titre. */
        rects[n + 5] = new int[]{COL_X, TITLE_Y, Pill.BACK_W, ROW_H};
    }

    @Override
    protected ResourceLocation art() {
        return BLANK;
    }

    @Override
    protected int[][] rects() {
        return rects;
    }

    // ==================================================================
    //  Index tires de rects() — seul endroit qui connait ce melange d'indices
    // ==================================================================

    /** Le bouton du bandeau derriere le curseur. */
    private int tool(int index) {
        // Rows give negative values and check boxes give 6 or more, so only the six tool slots
        // match a T_ constant.
        return index - sections.size();
    }

    /** La quete dont le bouton a cocher est survole. */
    private int checkIndex(int index) {
        int i = index - sections.size() - 6;
        // Returns -1 for any index outside the check box range.
        return i >= 0 && i < sections.size() ? i : -1;
    }

    /** L'identifiant de la premiere tache cochable, ou 0 si la ligne attend un choix ou n'en a pas. */
    private static long checkOf(QuestGuideClient.Section s) {
        // 0 means "nothing to check", so a task whose checkId is 0 would never be offered a box.
        if (s.needsChoice()) return 0L;
        for (QuestGuideClient.Task t : s.tasks()) if (t.checkable()) return t.checkId();
        return 0L;
    }

    // ==================================================================
    //  Vie de l'ecran
    // ==================================================================

    @Override
    public void tick() {
        super.tick();
        /* Les sections ont change : on refait la mise en page. */
        List<QuestGuideClient.Section> now = QuestGuideClient.sections();
        // Compared by reference: the layout is only rebuilt when sections() returns a different
        // list instance.
        if (now != sections) {
            sections = now;
            layout();
        }
    }

    @Override
    protected void drawOver(GuiGraphics g, int hovered) {
        Pill.back(g, font, COL_X, TITLE_Y, ROW_H, Pill.PURPLE, tool(hovered) == T_BACK);
        Pill.heading(g, font, Tr.t(options ? "Options" : "Quêtes"),
                new ItemStack(Items.WRITABLE_BOOK), 62, COL_X + COL_W, TITLE_Y, ROW_H, Pill.PURPLE);

        int n = sections.size();
        int[] opt = rects[n + 3], book = rects[n + 4];
        Pill.button(g, font, opt[0], opt[1], opt[2], opt[3], Pill.YELLOW,
                tool(hovered) == T_OPTIONS, Tr.t("Options"), ItemStack.EMPTY);
        Pill.button(g, font, book[0], book[1], book[2], book[3], Pill.YELLOW,
                tool(hovered) == T_BOOK, Tr.t("Livre"), ItemStack.EMPTY);

        if (options) {
            drawOptions(g, hovered);
            return; // la liste des quetes attend derriere le sous-menu
        }

        // The empty message depends on whether the server offers the guide at all.
        if (sections.isEmpty()) {
            Component none = Component.literal(Tr.t(QuestGuideClient.offeredByServer()
                    ? "Aucune quête en cours." : "Le guide n'est pas actif ici."));
            Pill.fitted(g, font, none, COL_X, 86, COL_W, 0xFFD2C8F0, 0, Pill.CENTRE);
        }

        for (int i = 0; i < sections.size(); i++) {
            QuestGuideClient.Section s = sections.get(i);
            int[] r = rects[i];
            int done = 0;
            for (QuestGuideClient.Task t : s.tasks()) if (t.done()) done++;
            String name = s.needsChoice() ? Tr.t("Suite") : s.quest().getString();
            // Example: 2 of 3 tasks done shows "Name  2/3"; a quest with no tasks shows no count.
            if (!s.tasks().isEmpty()) name += "  " + done + "/" + s.tasks().size();
            Pill.buttonSmall(g, font, r[0], r[1], r[2], r[3], TONES[i % TONES.length],
                    i == hovered, name, icon(s), NAME_SCALE);

            int[] c = rects[sections.size() + 6 + i];
            if (c != HIDDEN) {
                /* Enfonce quand la case est visee, comme les autres boutons du menu. */
                Pill.body(g, c[0], c[1], c[2], c[3], Pill.YELLOW, checkIndex(hovered) == i);
                // Centres the tick: for a 16-pixel box and 8-pixel text height the tick sits 4
                // pixels down.
                g.drawString(font, "\u2714", c[0] + (c[2] - RcFont.width(font, "\u2714")) / 2,
                        c[1] + (c[3] - 8) / 2, 0xFFFFFFFF, true);
            }
        }
    }

    /** Les trois reglages du panneau, a la place des rangees de quetes. */
    private void drawOptions(GuiGraphics g, int hovered) {
        String[] names = {
                Tr.t(QuestGuideClient.visible() ? "Panneau : oui" : "Panneau : non"),
                Tr.t("Déplacer"),
                Tr.t(!QuestGuideClient.autoClaimOffered() ? "Récompenses"
                        : (QuestGuideClient.autoClaim() ? "Auto : oui" : "Auto : non")),
        };
        int[][] colours = {Pill.PURPLE, Pill.PURPLE, Pill.PURPLE};
        ItemStack[] icons = {
                new ItemStack(Items.PAINTING), new ItemStack(Items.COMPASS),
                new ItemStack(Items.CHEST),
        };
        for (int t = 0; t <= 2; t++) {
            // Option rows live at rects[n + t], so t doubles as T_PANEL, T_ANCHOR and T_CLAIM for
            // the hover test.
            int[] r = rects[sections.size() + t];
            Pill.button(g, font, r[0], r[1], r[2], r[3], colours[t], tool(hovered) == t, names[t], icons[t]);
        }
    }

    /** L'icone de la ligne : l'objet de la premiere tache encore a faire, sinon une icone par defaut. */
    private static ItemStack icon(QuestGuideClient.Section s) {
        for (QuestGuideClient.Task t : s.tasks()) {
            if (!t.done() && t.item() != null && !t.item().isEmpty()) return t.item();
        }
        return new ItemStack(Items.BOOK);
    }

    // ==================================================================
    //  Actions
    // ==================================================================

    @Override
    protected void click(int index) {
        Minecraft mc = Minecraft.getInstance();
        int check = checkIndex(index);
        // Check boxes sit after the rows and tools, so a valid checkIndex never overlaps a row or
        // tool index.
        if (check >= 0) {
            /* Coche directement la tache, sans ouvrir le livre. */
            long id = checkOf(sections.get(check));
            if (id != 0L) QuestGuideFtb.check(id);
            return;
        }
        if (index < sections.size()) {
            /* Mettre la quete en avant ET la montrer tout de suite au centre du guide. */
            QuestGuideClient.pin(sections.get(index).trackId());
            ClientNav.open(new QuestGuideScreen());
            return;
        }
        switch (tool(index)) {
            case T_PANEL -> QuestGuideClient.setVisible(!QuestGuideClient.visible());
            case T_ANCHOR -> {
                // The panel is shown first so there is something on screen to drag.
                if (!QuestGuideClient.visible()) QuestGuideClient.setVisible(true);
                ClientNav.open(new QuestHudMoveScreen());
            }
            case T_CLAIM -> {
                // The toggle does nothing when the server does not offer auto-claim.
                if (QuestGuideClient.autoClaimOffered()) {
                    QuestGuideClient.setAutoClaim(!QuestGuideClient.autoClaim());
                }
            }
            case T_OPTIONS -> {
                /* Le sous-menu REMPLACE la liste (meme ecran) au lieu d'y empiler une navigation. */
                options = !options;
                layout();
            }
            case T_BOOK -> {
                /* On vide la navigation, ferme l'ecran et demande l'ouverture du livre FTB Quests. */
                ClientNav.clear();
                mc.setScreen(null);
                if (mc.player != null) mc.player.connection.sendCommand("ftbquests open_book");
            }
            case T_BACK -> {
                // Back closes the options submenu first; only a second press leaves the screen.
                if (options) { options = false; layout(); }
                else onClose();
            }
            default -> {
            }
        }
    }

    @Override
    protected void tooltip(GuiGraphics g, int index, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        if (checkIndex(index) >= 0) {
            lines.add(Component.literal(Tr.t("Cocher la tâche")));
            lines.add(LegacyText.parse(Tr.t("&7Valide la case de la quête sans ouvrir le livre")));
        } else if (index < sections.size()) {
            QuestGuideClient.Section s = sections.get(index);
            lines.add(s.quest().copy().withStyle(ChatFormatting.GOLD));
            lines.add(s.chapter().copy().withStyle(ChatFormatting.DARK_GRAY));
            if (!s.subtitle().getString().isBlank()) {
                lines.add(s.subtitle().copy().withStyle(ChatFormatting.GRAY));
            }
            if (!s.tasks().isEmpty()) {
                lines.add(Component.empty());
                lines.add(LegacyText.parse(Tr.t("&eObjectifs :")));
                for (QuestGuideClient.Task t : s.tasks()) {
                    lines.add(Component.literal(t.done() ? " ✔ " : " ✘ ").withStyle(t.done() ? ChatFormatting.GREEN : ChatFormatting.RED)
                            .append(t.text().copy().withStyle(t.done() ? ChatFormatting.DARK_GREEN : ChatFormatting.WHITE)));
                }
            }
            if (!s.rewards().isEmpty()) {
                lines.add(Component.empty());
                lines.add(LegacyText.parse(Tr.t("&eRécompenses :")));
                for (Component r : s.rewards()) {
                    lines.add(Component.literal(" + ").append(r));
                }
            }
            lines.add(Component.empty());
            lines.add(LegacyText.parse(Tr.t("&7Clic : suivre et voir le détail")));
        } else {
            lines.add(Component.literal(switch (tool(index)) {
                case T_PANEL -> Tr.t("Afficher ou masquer le panneau de quête à l'écran");
                case T_ANCHOR -> Tr.t("Glisser le panneau où tu veux sur l'écran");
                case T_CLAIM -> Tr.t(QuestGuideClient.autoClaimOffered()
                        ? "Réclamer les récompenses automatiquement" : "Non proposé sur ce serveur");
                case T_OPTIONS -> Tr.t("Réglages du panneau de quête");
                case T_BACK -> Tr.t("Retour");
                // The default case covers T_BOOK, the only tool not listed above.
                default -> Tr.t("Ouvrir le livre de quêtes complet");
            }));
        }
        tip(g, lines, mouseX, mouseY);
    }
}
