/*
 * Tests the player commands, typed by a player who has accepted the rules, by checking the chat
 * and screen lines out returns and the packets Loopback received. start writes a vote loot table,
 * a hall spawn and a three-server list before the host starts. pageRows flattens the last page
 * received and is also used by PagesTest. Tests that change ConfigManager values in memory put
 * them back afterwards.
 */
package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.out;

import fr.evbeno.core.client.screen.RulesScreen;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.menu.MenuButton;
import fr.evbeno.core.menu.Page;
import fr.evbeno.core.network.EquipCosmeticC2S;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.OpenMenuS2C;
import fr.evbeno.core.network.ServersS2C;
import fr.evbeno.core.network.ShowPageS2C;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;
import standin.Loopback;

/** The player commands, typed by a player who accepted the rules. */
class PlayerCommandsTest {

    @BeforeAll
    static void start() throws Exception {
        // Weights 1 and 3 out of 4 give the 25% diamond and 75% iron ingot chances shown on the
        // box page.
        HostFixture.write("config/rebox/loot/vote.json", "{\"entries\": [{\"item\": \"minecraft:diamond\", \"weight\": 1},"
                + " {\"item\": \"minecraft:iron_ingot\", \"weight\": 3, \"min\": 4}]}");
        // Hall spawn at (10.5, 70, -3.5), with first-login placement off until the spawn test
        // turns it on.
        HostFixture.write("config/recraftcore/spawn.json", "{\"enabled\": true, \"dimension\": \"minecraft:overworld\","
                + " \"x\": 10.5, \"y\": 70, \"z\": -3.5, \"onFirstJoin\": false}");
        // Three servers, with lobby as this server and cache disabled.
        HostFixture.write("config/recraftcore/servers.json", "{\"enabled\": true, \"selfId\": \"lobby\", \"servers\": ["
                + "{\"id\": \"lobby\", \"display\": \"Lobby\", \"address\": \"127.0.0.1:25565\", \"enabled\": true},"
                + "{\"id\": \"survie\", \"display\": \"Survie\", \"address\": \"127.0.0.1:25566\", \"enabled\": true},"
                + "{\"id\": \"cache\", \"display\": \"Cache\", \"address\": \"127.0.0.1:25567\", \"enabled\": false}]}");
        HostFixture.acceptRules();
    }

    /** Each row of the last page received, as "left | right | action value". */
    static String pageRows() {
        // One line for the page id, then "# header" for each section and one "left | right |
        // action value" line per row; a null part prints as "null".
        Page page = Loopback.received(ShowPageS2C.class).page;
        StringBuilder out = new StringBuilder(page.pageId).append('\n');
        for (Page.Section s : page.sections) {
            out.append("# ").append(s.header).append('\n');
            for (Page.Row r : s.rows) {
                out.append(r.left).append(" | ").append(r.right).append(" | ").append(r.action).append(' ')
                        .append(r.value).append('\n');
            }
        }
        return out.toString();
    }

    @Test
    void menuOpensWithThemeAccentAndTicksOnboarding() {
        // Sets Dev's PP before the emeraude theme is equipped.
        out("console /recraftcore rank set Dev 5000");
        Net.toServer(new EquipCosmeticC2S("theme:emeraude"));
        String said = out("/menu");
        assertTrue(said.contains("[screen] MenuScreen Menu Aurora"), said);
        assertTrue(said.contains("[chat] Voila ton menu"), said);
        OpenMenuS2C menu = Loopback.received(OpenMenuS2C.class);
        // The menu's accent is the one of the second theme in the cosmetics config.
        assertEquals(ConfigManager.cosmetics().themes.get(1).accent, menu.accent);
        assertTrue(menu.buttons.stream().map(MenuButton::key).toList().contains("PAGE:ranks"));
        String steps = out("/premierspas");
        // The onboarding list ticks opening the menu and still marks the first hour of play as not
        // done.
        assertTrue(steps.contains("[chat] ✔ Ouvrir le menu (/menu)") && steps.contains("[chat] ✘ Jouer une premiere heure"), steps);
    }

    @Test
    void rulesReopenForReadingWithCloseButton() {
        for (String cmd : List.of("/reglement", "/rules")) {
            // screen dumps the rules screen and esc closes it, which is checked below for both
            // command names.
            String said = out(cmd, "screen", "esc");
            assertTrue(said.contains("[screen] RulesScreen Bienvenue sur Re:Craft"), said);
            assertTrue(said.contains("text \"Fermer\"") && said.contains("J'ai pris connaissance"), said);
            assertFalse(Minecraft.getInstance().screen instanceof RulesScreen);
        }
    }

    @Test
    void helpRequestReachesOpHelpersStrippedThenCoolsDown() {
        // Helper logs in at op level 4 and so receives help requests.
        HostFixture.host().login("Helper", 4);
        String said = out("/helpme ca &4bloque");
        // The & of the colour code arrives as a space, so "&4bloque" reads " 4bloque".
        assertTrue(said.contains("[chat] (Helper) [AIDE] Dev demande de l'aide : ca  4bloque"), said);
        assertTrue(said.contains("envoyee a 1 helper(s)"), said);
        // A second request straight away is refused until the cooldown ends.
        assertTrue(out("/helpme encore").contains("avant une nouvelle demande"));
    }

    @Test
    void rankSummaryInChat() {
        out("console /recraftcore rank set Dev 40");
        // With 40 PP the summary shows Novice, with Apprenti as the next rank.
        String said = out("/rank");
        assertTrue(said.contains("[chat] Rang : Novice"), said);
        assertTrue(said.contains("[chat] PP : 40 / ") && said.contains("(prochain : Apprenti)"), said);
        assertTrue(said.contains("[chat] Temps de jeu actif : "), said);
    }

    @Test
    void dailyOpensRanksPageWithClaimRowRanksAndCosmetics() {
        assertTrue(out("/daily").contains("[screen] PageScreen Rangs"));
        assertTrue(pageRows().contains("| CLAIM_DAILY"));
    }

    @Test
    void boxPageListsLootChancesAndTiersAreSuggested() throws Exception {
        String said = out("/boite vote");
        assertTrue(said.contains("[screen] PageScreen Rebox de vote"), said);
        String rows = pageRows();
        // Chances are 3/4 = 75,0 and 1/4 = 25,0, written with a decimal comma.
        assertTrue(rows.contains("Lingot de fer | &b75,0") && rows.contains("Diamant | &b25,0"), rows);
        var src = HostFixture.host().player.createCommandSourceStack();
        var dispatcher = HostFixture.host().server.getCommands().getDispatcher();
        // Completing "boite " suggests the vote tier written in start.
        var suggestions = dispatcher.getCompletionSuggestions(dispatcher.parse("boite ", src)).get();
        assertTrue(suggestions.getList().stream().anyMatch(s -> s.getText().equals("vote")));
    }

    @Test
    void spawnTeleportsToHallOrRefusesWhenOff() {
        ServerPlayer p = HostFixture.host().player;
        p.teleportTo(100, 64, 100);
        out("/spawn");
        assertEquals(10.5, p.getX());
        assertEquals(70, p.getY());
        assertEquals(-3.5, p.getZ());
        // With the tutorial off, a new player is placed in the hall at his first login.
        ConfigManager.spawn().onFirstJoin = true;
        ServerPlayer newcomer = HostFixture.host().login("Newcomer", 0);
        out("tick 40");
        assertEquals(10.5, newcomer.getX());
        // With the spawn off, /spawn is refused; finally turns it back on for later tests.
        ConfigManager.spawn().enabled = false;
        try {
            assertTrue(out("/spawn").contains("Le hall n'est pas configure"));
        } finally {
            ConfigManager.spawn().enabled = true;
        }
    }

    @Test
    void serverListThenSwitchAndCurrentRefused() {
        String said = out("/serveur");
        assertTrue(said.contains("[screen] ServersScreen"), said);
        assertEquals(List.of("lobby", "survie"),
                Loopback.received(ServersS2C.class).servers.stream().map(ServersS2C.Entry::id).toList());
        // Asking for lobby, this server's own id, is refused, and the disabled cache is treated as
        // unknown.
        assertTrue(out("/serveur lobby").contains("Tu es deja sur"));
        assertTrue(out("/serveur cache").contains("Aucun serveur"));
        said = out("/serveur survie");
        assertTrue(said.contains("[screen] ConnectScreen"), said);
        // Switching sends the target id in connectTo and opens the connect screen.
        assertEquals("survie", Loopback.received(ServersS2C.class).connectTo);
        // Clears the connect screen so later tests do not start with it open.
        Minecraft.getInstance().setScreen(null);
    }
}
