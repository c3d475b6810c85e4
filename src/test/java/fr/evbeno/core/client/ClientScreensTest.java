/*
 * Uses the mod's screens the way a player would: commands, clicks on labels, Escape, scrolling and
 * typing. It does this on one host started in start() and shared by every test. Before each test,
 * three Escape presses clear any screens left over, stacked ones included. Results are checked
 * against the text lines the host records, which include screen names, drawn text and sprites,
 * chat, sounds and packets.
 */
package fr.evbeno.core.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.has;
import static standin.HostFixture.shown;

import fr.evbeno.core.data.PlayerFlagsData;
import fr.evbeno.core.menu.Page;
import fr.evbeno.core.network.ShowPageS2C;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostFixture;

/** The mod's screens opened by the server and used with mouse, keys and text. */
class ClientScreensTest {

    /**
     * Started once for the whole class; the tests use its server and its player Dev.
     */
    private static Host host;

    @BeforeAll
    static void start() {
        host = HostFixture.host();
    }

    @BeforeEach
    void closeScreens() {
        // Three presses, so that stacked screens such as a confirmation above a page above the
        // menu all close.
        HostFixture.run("esc", "esc", "esc");
    }

    @Test
    void menuButtonsRunTheirActions() {
        List<String> out = HostFixture.run("/menu", "screen");
        shown(out, "[screen] MenuScreen Menu Aurora");
        shown(out, "text \"Objectif de saison\"");
        // "Voter" is a link: confirmed first.
        shown(HostFixture.click("Voter"), "[screen] ConfirmLinkScreen");
        // The language slot, then the close slot.
        HostFixture.run("/menu");
        shown(HostFixture.click("item.minecraft.oak_hanging_sign"), "[screen] LanguageScreen");
        HostFixture.run("/menu");
        shown(HostFixture.click("item.minecraft.barrier"), "[screen] closed");
    }

    @Test
    void pageRowsRunAndBackStepsToTheMenu() {
        HostFixture.run("/menu");
        shown(HostFixture.click("Rangs"), "[screen] PageScreen Rangs");
        // Escape on a page goes back to the menu instead of closing everything.
        shown(HostFixture.run("esc"), "[screen] MenuScreen");
        HostFixture.click("Rangs");
        // Clicking a row sends a show_page packet to the server rather than acting only on the
        // client.
        shown(HostFixture.click("Reclamer ta recompense"), "[packet] recraftcore:show_page");
    }

    @Test
    void mandatoryRulesUnlockAfterScrollingAndStayUntilAccepted() {
        // The login opens the rules a second after it, while they are not accepted.
        shown(HostFixture.run("tick 20"), "[screen] RulesScreen");
        // Esc does nothing, and the boxes stay locked until the text is read to the end.
        List<String> out = HostFixture.run("esc", "click 40 175", "click 40 197");
        // This click happens while the boxes are still locked, so it must not accept the rules.
        out.addAll(HostFixture.click("Valider"));
        out.addAll(HostFixture.run("screen"));
        shown(out, "[screen] RulesScreen");
        // Escape did not close the mandatory rules screen.
        assertFalse(has(out, "[screen] closed"));
        shown(out, "sprite \"recraftcore:button_disabled\"");
        // Scrolling by -50 reaches the end of the text, so the same two box clicks at (40,175) and
        // (40,197) now count.
        out = HostFixture.run("scroll -50", "click 40 175", "click 40 197");
        out.addAll(HostFixture.click("Valider"));
        shown(out, "[chat] Reglement accepte.");
        shown(out, "[screen] closed");
        // Acceptance is stored on the server in PlayerFlagsData, keyed by the player's UUID.
        assertTrue(PlayerFlagsData.get(host.server).hasAccepted(host.player.getUUID()));
    }

    @Test
    void helpIsSentOnlyWithTextAndReachesHelpers() {
        // A second player who should receive the help message; logged out at the end so it does
        // not remain for later tests.
        ServerPlayer helper = host.login("Helper", 2);
        HostFixture.run("/menu");
        HostFixture.click("item.minecraft.bell");
        // Sending with an empty text keeps the HelpScreen open with a disabled button, and no
        // [AIDE] message goes out.
        List<String> out = HostFixture.click("Envoyer");
        out.addAll(HostFixture.run("screen"));
        shown(out, "[screen] HelpScreen");
        shown(out, "sprite \"recraftcore:button_disabled\"");
        assertFalse(has(out, "[AIDE]"));
        HostFixture.run("type Je suis coince");
        out = HostFixture.click("Envoyer");
        // The request reaches Helper's chat, and the screen returns to the menu.
        shown(out, "[chat] (Helper) [AIDE] Dev demande de l'aide : Je suis coince");
        shown(out, "[screen] MenuScreen");
        host.server.getPlayerList().logout(helper);
    }

    @Test
    void inventoryMenuButtonSendsMenu() {
        HostFixture.run("key key.inventory");
        List<String> out = HostFixture.click("MENU");
        shown(out, "[sound] minecraft:ui.button.click");
        shown(out, "[screen] MenuScreen");
    }

    @Test
    void keyMReopensTheLastMenu() {
        HostFixture.run("/menu", "esc");
        List<String> out = HostFixture.run("key key.recraftcore.menu");
        shown(out, "[screen] MenuScreen");
        // The menu key reopens the last menu on the client, without an open_menu request to the
        // server.
        assertFalse(has(out, "[packet] recraftcore:open_menu"));
    }

    @Test
    void steppedScreenRisesThenSettles() throws InterruptedException {
        HostFixture.run("/menu");
        List<String> out = HostFixture.click("Rangs");
        out.addAll(HostFixture.run("screen"));
        // Right after opening, the panel has not yet reached its resting place at 50,15; 250 ms
        // later it has.
        assertFalse(has(out, "sprite \"recraftcore:panel\" at 50,15"));
        Thread.sleep(250);
        shown(HostFixture.run("screen"), "sprite \"recraftcore:panel\" at 50,15");
    }

    @Test
    void pageRowIconsDrawnByTheRegisteredProviderOrFlatWhenItFails() {
        // Another mod hands its providers in, as PageIcons.register is meant for.
        PageIcons.register("x", (g, cx, feetY, size, id) -> {
            g.drawString(Minecraft.getInstance().font, "model " + id, cx, feetY, -1);
            // Returning true tells the caller the provider drew the icon itself.
            return true;
        });
        PageIcons.register("broken", (g, cx, feetY, size, id) -> {
            throw new IllegalStateException("no model");
        });
        Page page = new Page("icons", "Icones");
        // The live id "x:dragon" picks provider "x" and passes "dragon" to it, which draws "model
        // dragon".
        page.addSection("").add(new Page.Row("minecraft:diamond", "Dragon", "").live("x:dragon"));
        page.addSection("").add(new Page.Row("minecraft:emerald", "Cassé", "").live("broken:any"));
        PacketDistributor.sendToPlayer(host.player, new ShowPageS2C(page));
        List<String> out = HostFixture.run("tick 1", "screen");
        shown(out, "text \"model dragon\"");
        // Because the provider drew, the row's own diamond icon is not drawn.
        assertFalse(has(out, "item \"Diamant\""));
        // The throwing provider falls back to the flat emerald item icon.
        shown(out, "item \"Émeraude\"");
    }
}
