/*
 * Shows the rank shop on its own plate. open() pushes the screen through ClientNav and sends a
 * request with index -1; accept() stores the server's reply in a static field and disarms an open
 * instance. A click on a tier tile either sends that index to the server at once or, for a buyable
 * tier, first arms it and sends only on a second click within CONFIRM_MS. drawOver and tooltip
 * read the stored reply to mark tiles and build the price, points, state and time readout, and
 * both cope with no reply yet.
 */
package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.ui.Pill;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.RankTiersC2S;
import fr.evbeno.core.network.RankTiersS2C;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The rank shop: three tier tiles and a back button, shown on the art itself.
 *
 * Buying a tier spends the player's points. A purchase needs a second click
 * within a few seconds to confirm it.
 */
public class RankTiersScreen extends ArtScreen {
    private static final ResourceLocation ART = gui("menu_rank");
    /**
     * The base render copies the hovered rectangle from this texture over the plate, so each tile
     * and the back button light up individually.
     */
    private static final ResourceLocation ART_LIT = gui("menu_rank_hover");

    /** Three tier tiles across, then the back button. */
    private static final int[][] RECTS = {
            { 38, 85, 56, 56 }, { 94, 85, 53, 56 }, { 147, 85, 55, 56 },
            { 37, 58, 18, 13 }
    };

    /**
     * The first TIERS entries of RECTS are tiles; BACK is the index of the back rectangle, so
     * click and tooltip test it before any tier lookup.
     */
    private static final int TIERS = 3;
    private static final int BACK = 3;
    private static final long CONFIRM_MS = 3000L;

    /**
     * Static, so a new screen reads the last reply until the next one replaces it; null until the
     * first reply arrives.
     */
    private static RankTiersS2C data;
    /**
     * The tile waiting for confirmation, or -1 for none; armedAt is when it was armed, in
     * milliseconds.
     */
    private int armed = -1;
    private long armedAt;

    public RankTiersScreen() {
        super(Component.literal(Tr.t("Rangs")));
    }

    public static void open() {
        ClientNav.open(new RankTiersScreen());
        Net.toServer(new RankTiersC2S(-1));
    }

    public static void accept(RankTiersS2C msg) {
        data = msg;
        if (Minecraft.getInstance().screen instanceof RankTiersScreen s) {
            // Dropping the pending confirmation on every reply means the next click on a buyable
            // tier arms it again instead of buying.
            s.armed = -1;
        }
    }

    @Override
    protected ResourceLocation art() {
        return ART;
    }

    @Override
    protected ResourceLocation hoverArt() {
        return ART_LIT;
    }

    @Override
    protected int[][] rects() {
        return RECTS;
    }

    /**
     * Null while no reply is stored or when the reply lists fewer tiers than the index, so callers
     * skip or show loading.
     */
    private static RankTiersS2C.Tier tier(int index) {
        return data != null && index < data.tiers.size() ? data.tiers.get(index) : null;
    }

    private boolean isArmed(int index) {
        return armed == index && System.currentTimeMillis() - armedAt < CONFIRM_MS;
    }

    @Override
    protected void click(int index) {
        if (index == BACK) {
            onClose();
            return;
        }

        RankTiersS2C.Tier t = tier(index);
        if (t == null) {
            return;
        }

        if (t.state() != RankTiersS2C.BUYABLE) {
            // Only a buyable tier (state 1) needs confirming; anything else
            // goes straight to the server.
            Net.toServer(new RankTiersC2S(index));
            return;
        }
        // Armed at 1000 ms, a click at 3999 ms buys; at 4000 ms the difference is 3000, not below
        // CONFIRM_MS, so the tile is re-armed with a new time instead.
        if (isArmed(index)) {
            armed = -1;
            Net.toServer(new RankTiersC2S(index));
        } else {
            armed = index;
            armedAt = System.currentTimeMillis();
        }
    }

    @Override
    protected void drawOver(GuiGraphics g, int hovered) {
        // Drawn before the data check so the back button shows while the reply is still pending.
        int[] b = RECTS[BACK];
        Pill.backSmall(g, b[0], b[1], Pill.AQUA, hovered == BACK);
        if (data == null) {
            return;
        }

        for (int i = 0; i < TIERS; i++) {
            var t = tier(i);
            if (t == null) {
                continue;
            }
            int[] r = RECTS[i];

            switch (t.state()) {
                case RankTiersS2C.OWNED:
                    // A check mark near the tile's top-right corner, 10 px in from its right edge.
                    g.drawString(font, "✔", r[0] + r[2] - 10, r[1] + 4, 0xFF55FF55, true);
                    break;
                case RankTiersS2C.LOCKED:
                case RankTiersS2C.NOT_ON_SALE:
                    // Darkens the tile, inset 2 px from each edge.
                    g.fill(r[0] + 2, r[1] + 2, r[0] + r[2] - 2, r[1] + r[3] - 2, 0x70000000);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void tooltip(GuiGraphics g, int index, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();

        if (index == BACK) {
            tip(g, List.of(Component.literal(Tr.t("Retour"))), mouseX, mouseY);
            return;
        }

        var t = tier(index);
        if (t == null) {
            lines.add(LegacyText.parse(Tr.t("&7Chargement...")));
        } else {
            lines.add(LegacyText.parse(t.name()));
            for (String s : t.lines()) {
                lines.add(LegacyText.parse(Tr.t(s)));
            }
            lines.add(Component.empty());
            lines.add(LegacyText.parse(Tr.t("&7Prix : &e") + t.price() + Tr.t(" points")));
            lines.add(LegacyText.parse(Tr.t("&7Tes points : &e") + data.points));

            String s;
            switch (t.state()) {
                case RankTiersS2C.OWNED ->
                    s = Tr.t("&aDéjà débloqué");
                case RankTiersS2C.POOR ->
                    s = Tr.t("&cIl te manque &e") + (t.price() - data.points) + Tr.t(" points");
                case RankTiersS2C.LOCKED ->
                    s = Tr.t("&cDébloque d'abord ")
                            + (index > 0 && tier(index - 1) != null ? tier(index - 1).name() : Tr.t("le rang précédent"));
                case RankTiersS2C.NOT_ON_SALE ->
                    s = Tr.t("&8Pas encore en vente");
                default ->
                    s = Tr.t(isArmed(index) ? "&e&lClique encore pour confirmer" : "&aClique pour acheter");
            }
            lines.add(LegacyText.parse(s));
            // Owned tiers get no earning estimate.
            if (t.state() != RankTiersS2C.OWNED) {
                if (data.pointsPerMinute > 0) {
                    // Price 6000 at 10 per minute gives 600 minutes, so 10 h; price 100 gives 10
                    // minutes, which rounds to 0 and is raised to 1 h.
                    long hours = Math.max(1, Math.round(t.price() / data.pointsPerMinute / 60.0));
                    lines.add(LegacyText.parse(Tr.t("&8Environ ") + hours + Tr.t(" h en zone AFK sans grade")));
                } else {
                    lines.add(LegacyText.parse(Tr.t("&8Gagne des points en zone AFK")));
                }
            }
        }
        tip(g, lines, mouseX, mouseY);
    }
}
