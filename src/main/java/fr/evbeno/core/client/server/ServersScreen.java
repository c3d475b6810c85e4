/*
 * Shows the server list received by ServerSwitch as a centred panel with one row per server, and
 * lets the player join a server by clicking its row. init() starts the ServerPings probes before
 * sizing the panel. render() advances those probes every frame through ServerPings.tick() and
 * rebuilds the hovered row, which the footer hint and the tooltip then read. A row can be joined
 * only when it is not the current server and has a non-blank address; clicking it passes the entry
 * to ServerSwitch.connect. removed() clears the probes, so they only run while this screen is
 * shown.
 */
package fr.evbeno.core.client.server;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.ui.Ui;
import fr.evbeno.core.network.ServersS2C;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * ÉCRAN DU RÉSEAU : la liste des serveurs.
 *
 * Chaque serveur qui a une adresse est SONDÉ en direct : état en ligne/hors ligne,
 * joueurs en ligne et ping viennent du serveur lui-même, comme dans le menu
 * multijoueur vanilla. Le serveur où l'on est déjà reste listé mais n'est pas cliquable.
 */
public final class ServersScreen extends Screen implements ClientNav.Step {

    private static final int PANEL_W = 300;
    private static final int ROW_H = 24;
    private static final int GAP = 4;
    private static final int FOOTER_H = 18;

    /**
     * Taken once from ServerSwitch.known() at construction; a list that ServerSwitch receives
     * later replaces its own field, not this one.
     */
    private final List<ServersS2C.Entry> servers;

    private int panelX, panelY, panelW, panelH;
    /**
     * Index of the row under the mouse, or -1 when there is none; it is reset and recomputed on
     * every render.
     */
    private int hovered = -1;
    /**
     * Set by Ui.header during render, so a click is judged against the last drawn frame.
     */
    private boolean backHover;

    public ServersScreen() {
        super(Component.literal(Tr.t("Serveurs")));
        this.servers = ServerSwitch.known();
    }

    @Override
    protected void init() {
        // Sonder d'abord, puis mesurer : l'état reste PENDING tant que les pings ne sont pas revenus.
        ServerPings.probe(servers);
        panelW = PANEL_W;
        // At least one row is reserved so the empty-list message has room; for example, three
        // servers give HEADER_H + 3*24 + 2*4 + 18 = HEADER_H + 98.
        int rows = Math.max(1, servers.size());
        panelH = Ui.HEADER_H + rows * ROW_H + (rows - 1) * GAP + FOOTER_H;
        panelX = (width - panelW) / 2;
        // Centres the panel vertically but keeps a 6-pixel top margin when the panel is taller
        // than the screen.
        panelY = Math.max(6, (height - panelH) / 2);
        playClick(0.9f);
    }

    private void playClick(float pitch) {
        if (minecraft != null)
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch));
    }

    /** Y du haut d'une rangée. */
    private int rowY(int i) {
        // Rows are ROW_H + GAP = 28 pixels apart, so row 2 starts 56 pixels below the header.
        return panelY + Ui.HEADER_H + i * (ROW_H + GAP);
    }

    private boolean openable(ServersS2C.Entry e) {
        // Ids are compared ignoring case, as ServerSwitch.accept does for connectTo.
        return !e.id().equalsIgnoreCase(ServerSwitch.current())
                && e.address() != null && !e.address().isBlank();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Fait avancer les sondages en cours.
        ServerPings.tick();

        g.fill(0, 0, width, height, Ui.SCRIM);
        Ui.panel(g, panelX, panelY, panelW, panelH);
        backHover = Ui.header(g, font, Component.literal(Tr.t("Reseau Re:Craft")),
                panelX, panelY, panelW, true, mouseX, mouseY);

        if (servers.isEmpty()) {
            Ui.labelCentered(g, font, Component.literal(Tr.t("Aucun serveur declare")),
                    panelX + panelW / 2, panelY + Ui.HEADER_H + 8, Ui.TEXT_MUTED);
        }

        hovered = -1;
        for (int i = 0; i < servers.size(); i++) {
            ServersS2C.Entry e = servers.get(i);
            int x = panelX + 12;
            int y = rowY(i);
            int w = panelW - 24;
            // here and open are mutually exclusive: the current server is never openable, yet its
            // row is still drawn enabled.
            boolean here = e.id().equalsIgnoreCase(ServerSwitch.current());
            boolean open = openable(e);
            boolean hover = inside(mouseX, mouseY, x, y, w, ROW_H);
            if (hover) hovered = i;

            // Only joinable rows get the hover highlight.
            Ui.button(g, x, y, w, ROW_H, hover && open, open || here);

            // Centres the text line in the 24-pixel row, shifted down by one pixel.
            int textY = y + (ROW_H - font.lineHeight) / 2 + 1;
            String name = (e.display() == null || e.display().isBlank()) ? e.id() : e.display();
            Ui.label(g, font, LegacyText.parse(name), x + 8, textY,
                    (open || here) ? Ui.TEXT : Ui.TEXT_MUTED);

            Component sub = here ? Component.literal(Tr.t("Vous etes ici"))
                    : open ? statusLine(e.id()) : Component.literal(Tr.t("Pas encore ouvert"));
            int subColour = here ? 0xFF7BD88F : open ? Ui.TEXT_DIM : Ui.TEXT_MUTED;
            // Right-aligns the status 8 pixels from the row's right edge by subtracting its
            // measured width.
            Ui.label(g, font, sub, x + w - 8 - font.width(sub), textY, subColour);
        }

        Ui.labelCentered(g, font,
                Component.literal(Tr.t(hovered >= 0 && openable(servers.get(hovered))
                        ? "Clic pour rejoindre" : "Echap pour revenir")),
                panelX + panelW / 2, panelY + panelH - FOOTER_H + 6, Ui.TEXT_MUTED);

        if (hovered >= 0) tooltip(g, servers.get(hovered), mouseX, mouseY);
    }

    /** Libellé d'état d'un serveur sondé. */
    private Component statusLine(String id) {
        // PENDING covers both servers that were never probed and pings still in flight.
        return switch (ServerPings.state(id)) {
            case ONLINE -> Component.literal(Tr.t("En ligne"));
            case OFFLINE -> Component.literal(Tr.t("Hors ligne"));
            case PENDING -> Component.literal("· · ·");
        };
    }

    private void tooltip(GuiGraphics g, ServersS2C.Entry e, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>(4);
        String name = (e.display() == null || e.display().isBlank()) ? e.id() : e.display();
        lines.add(LegacyText.parse(name));
        String desc = e.description() == null ? "" : e.description();
        if (!desc.isBlank()) lines.add(LegacyText.parse("&7" + desc));
        // Players and ping are each added only when known; players() can still return null while
        // the state is ONLINE.
        if (ServerPings.state(e.id()) == ServerPings.State.ONLINE) {
            int[] p = ServerPings.players(e.id());
            long ms = ServerPings.ping(e.id());
            if (p != null) lines.add(LegacyText.parse("&8" + p[0] + " / " + p[1] + " joueurs"));
            if (ms >= 0) lines.add(LegacyText.parse("&8" + ms + " ms"));
        } else if (!openable(e) && !e.id().equalsIgnoreCase(ServerSwitch.current())) {
            lines.add(LegacyText.parse("&8" + Tr.t("Ce serveur n'a pas encore d'adresse.")));
        }
        g.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    /** Coupe les sondages à la fermeture de l'écran. */
    @Override
    public void removed() {
        // Drops the probe connections; the next init() probes again because the probed map is then
        // empty.
        ServerPings.clear();
        super.removed();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (backHover) {
                playClick(1.0f);
                // The back arrow goes through onClose, so it and Escape both end in
                // ClientNav.backOrClose.
                onClose();
                return true;
            }
            for (int i = 0; i < servers.size(); i++) {
                ServersS2C.Entry e = servers.get(i);
                // Re-tests the same row geometry as render instead of trusting hovered, and skips
                // rows that cannot be joined.
                if (openable(e) && inside(mouseX, mouseY, panelX + 12, rowY(i), panelW - 24, ROW_H)) {
                    playClick(1.0f);
                    ServerSwitch.connect(e);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        ClientNav.backOrClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Right and bottom edges are exclusive, so a point on x + w is outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
