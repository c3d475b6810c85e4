/*
 * Shows the travel menu in two modes selected by `category`: a picker drawn from baked-in art, and
 * a generated list of destination banners. `art()`, `hoverArt()` and `rects()` all branch on that
 * field, so the base screen draws and hit-tests whichever set of rectangles is current. `choose`
 * is the only method that changes the mode, and it refreshes `choices` and `banners` together. A
 * click on a banner sends a travel request and closes the screen. Closing while in list mode
 * returns to the picker.
 */
package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.ClientHooks;
import fr.evbeno.core.client.ClientIcons;
import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.RcGui;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.ui.Pill;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.TravelC2S;
import fr.evbeno.core.network.WorldChoice;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** The travel hub. First a picker (Ressources vs Construction), then one
 *  button per destination of the chosen category; picking one asks the
 *  server to travel there. */
public class WorldsScreen extends ArtScreen {

    private static final ResourceLocation ART = gui("menu_warp");
    private static final ResourceLocation ART_LIT = gui("menu_warp_hover");
    private static final ResourceLocation BLANK = gui("menu_blank");

    // Picker cards baked into the art, plus the back button.
    private static final int[][] CARDS = {
            {37, 53, 76, 104}, {127, 49, 77, 108},
            {37, 38, 18, 13}    // back
    };
    /**
     * Index of the back card within CARDS. The other two cards have indices 0 and 1, which `click`
     * passes straight to `choose` as the category value.
     */
    private static final int CARDS_BACK = 2;

    private static final String[][] CARD_TIPS = {
            {"&aRessources", "&7Des mondes à miner, remis à neuf chaque jour à 5 h."},
            {"&6Construction", "&7Des mondes pour bâtir, jamais remis à zéro."},
    };

    // Banner layout: one column, or two above five destinations.
    private static final int COL_X = 38;
    private static final int COL_W = 164;
    private static final int TITLE_Y = 42;  // the category heading
    private static final int LIST_Y = 64;   // first banner
    private static final int LIST_BOTTOM = 158;
    private static final int ROW_H = 16;
    private static final int GAP = 3;
    // Back button beside the category heading.
    private static final int[] BACK_RECT = {COL_X, TITLE_Y, Pill.BACK_W, ROW_H};

    /**
     * Change this only through `choose`, so that `choices` and `banners` always belong to the
     * current category.
     */
    private int category = -1; // -1 = picker, 0 = resources, 1 = building
    private List<WorldChoice> choices = List.of();
    private int[][] banners = new int[0][];

    public WorldsScreen() {
        super(Component.literal(Tr.t("Mondes")));
    }

    @Override
    protected ResourceLocation art() { return category < 0 ? ART : BLANK; }

    @Override
    protected ResourceLocation hoverArt() { return category < 0 ? ART_LIT : null; }

    @Override
    protected int[][] rects() { return category < 0 ? CARDS : banners; }

    private void choose(int c) {
        category = c;
        choices = c < 0 ? List.of()
                : c == 0 ? ClientHooks.worldsResources() : ClientHooks.worldsBuilding();
        layoutBanners();
    }

    /** The banner rects for the current category, plus the back button. */
    private void layoutBanners() {
        int n = choices.size();
        int cols = n > 5 ? 2 : 1; // more than five fills two columns
        // Worked example for n = 7: cols = 2, rows = (7 + 1) / 2 = 4. For n = 0, rows is still 1
        // and only the back rect gets built.
        int rows = Math.max(1, (n + cols - 1) / cols);
        int gap = rows > 1 ? Math.min(GAP, (LIST_BOTTOM - LIST_Y - rows * ROW_H) / (rows - 1)) : GAP;
        // Two columns share a 2px gutter, so each is (164 - 2) / 2 = 81 wide.
        int w = (COL_W - (cols - 1) * 2) / cols;
        this.banners = new int[n + 1][];
        for (int i = 0; i < n; i++) {
            // Fills column by column. With 7 choices and 4 rows, items 0 to 3 go on the left and
            // items 4 to 6 on the right.
            int col = i / rows;
            int row = i % rows;
            banners[i] = new int[] {COL_X + col * (w + 2), LIST_Y + row * (ROW_H + Math.max(0, gap)), w, ROW_H};
        }
        // The back rect is placed last, so its hit index equals `choices.size()`. `drawOver`,
        // `click` and `tooltip` all rely on that.
        banners[n] = BACK_RECT;
    }

    @Override
    protected void drawOver(GuiGraphics g, int hovered) {
        if (category < 0) {
            int[] b = CARDS[CARDS_BACK];
            Pill.backSmall(g, b[0], b[1], Pill.BLUE, hovered == CARDS_BACK);
            return;
        }
        int n = choices.size();
        int[] tone = category == 0 ? Pill.GREEN : Pill.GOLD;
        // Back button beside the heading; clicking it returns to the picker.
        Pill.back(g, this.font, BACK_RECT[0], BACK_RECT[1], BACK_RECT[3], Pill.BLUE, hovered == n);
        Pill.heading(g, this.font,
                Tr.t(category == 0 ? "Ressources" : "Construction"), ItemStack.EMPTY,
                62, COL_X + COL_W, TITLE_Y, BACK_RECT[3], tone);
        if (choices.isEmpty()) {
            Component none = Component.literal(Tr.t("Aucune destination pour l'instant."));
            Pill.fitted(g, this.font, none, COL_X, LIST_Y + 20, COL_W, 0xFFD2C8F0, 0, Pill.CENTRE);
            return;
        }
        for (int i = 0; i < n; i++) {
            int[] r = banners[i];
            WorldChoice c = choices.get(i);
            // `getString` drops the legacy formatting to give plain text for the button. The raw
            // label still goes to `coloursOf`.
            String plain = LegacyText.parse(Tr.t(c.label())).getString();
            Pill.button(g, this.font, r[0], r[1], r[2], r[3],
                    Pill.coloursOf(c.label(), Pill.BLUE), i == hovered, plain,
                    ClientIcons.stack(c.icon()));
        }
    }

    @Override
    protected void click(int index) {
        if (category < 0) {
            if (index == CARDS_BACK) onClose();
            else choose(index);
            return;
        }
        // `rects()` holds n + 1 entries in list mode, so the only index at or beyond the size is
        // the back button.
        if (index >= choices.size()) { // the back button: back to the picker
            choose(-1);
            return;
        }
        // The boolean is true for the building category. The index is the position within that
        // category's list.
        Net.toServer(new TravelC2S(category == 1, index));
        ClientNav.clear();
        // Closes the screen directly rather than through `onClose`, which in list mode would only
        // return to the picker.
        Minecraft.getInstance().setScreen(null);
    }

    @Override
    protected void tooltip(GuiGraphics g, int index, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        // The tooltip branches mirror `click`: the picker back card, the picker cards, the list
        // back button, and then a destination's label followed by its own tooltip lines.
        if (category < 0 && index == CARDS_BACK) lines.add(Component.literal(Tr.t("Retour")));
        else if (category < 0) for (String s : CARD_TIPS[index]) lines.add(LegacyText.parse(Tr.t(s)));
        else if (index >= choices.size()) lines.add(Component.literal(Tr.t("Retour")));
        else {
            WorldChoice c = choices.get(index);
            lines.add(LegacyText.parse(Tr.t(c.label())));
            for (String s : c.tooltip()) lines.add(LegacyText.parse(Tr.t(s)));
        }
        tip(g, lines, mouseX, mouseY);
    }

    @Override
    public void onClose() {
        // Escape or back in list mode plays the back sound and returns to the picker. Only the
        // picker actually closes the screen.
        if (category >= 0) {
            RcGui.backSound();
            choose(-1);
            return;
        }
        super.onClose();
    }
}
