package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.core.client.screen.RulesScreen;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.menu.MenuButton;
import fr.evbeno.core.menu.Page;
import fr.evbeno.core.network.EquipCosmeticC2S;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.OpenMenuS2C;
import fr.evbeno.core.network.ServersS2C;
import fr.evbeno.core.network.ShowPageS2C;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;
import standin.Loopback;

/** S7-S12, S16, S18, S19: the player commands, typed by a player who accepted the rules. */
class PlayerCommandsTest {

    @BeforeAll
    static void start() throws Exception {
        Path config = HostFixture.folder().resolve("config");
        write(config.resolve("rebox/loot/vote.json"), "{\"entries\": [{\"item\": \"minecraft:diamond\", \"weight\": 1},"
                + " {\"item\": \"minecraft:iron_ingot\", \"weight\": 3, \"min\": 4}]}");
        write(config.resolve("recraftcore/spawn.json"), "{\"enabled\": true, \"dimension\": \"minecraft:overworld\","
                + " \"x\": 10.5, \"y\": 70, \"z\": -3.5, \"onFirstJoin\": false}");
        write(config.resolve("recraftcore/servers.json"), "{\"enabled\": true, \"selfId\": \"lobby\", \"servers\": ["
                + "{\"id\": \"lobby\", \"display\": \"Lobby\", \"address\": \"127.0.0.1:25565\", \"enabled\": true},"
                + "{\"id\": \"survie\", \"display\": \"Survie\", \"address\": \"127.0.0.1:25566\", \"enabled\": true},"
                + "{\"id\": \"cache\", \"display\": \"Cache\", \"address\": \"127.0.0.1:25567\", \"enabled\": false}]}");
        HostFixture.acceptRules();
    }

    static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static String run(String... lines) {
        return String.join("\n", HostFixture.run(lines));
    }

    /** Each row of the last page received, as "left | right | action value". */
    static String pageRows() {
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
        run("console /recraftcore rank set Dev 5000");
        Net.toServer(new EquipCosmeticC2S("theme:emeraude"));
        String out = run("/menu");
        assertTrue(out.contains("[screen] MenuScreen Menu Aurora"), out);
        assertTrue(out.contains("[chat] Voila ton menu"), out);
        OpenMenuS2C menu = Loopback.received(OpenMenuS2C.class);
        assertEquals(ConfigManager.cosmetics().themes.get(1).accent, menu.accent);
        assertTrue(menu.buttons.stream().map(MenuButton::key).toList().contains("PAGE:ranks"));
        assertTrue(run("/premierspas").contains("[chat] ✔ Ouvrir le menu (/menu)"));
    }

    @Test
    void rulesReopenForReadingWithCloseButton() {
        for (String cmd : List.of("/reglement", "/rules")) {
            String out = run(cmd, "screen", "esc");
            assertTrue(out.contains("[screen] RulesScreen Bienvenue sur Re:Craft"), out);
            assertTrue(out.contains("text \"Fermer\"") && out.contains("J'ai pris connaissance"), out);
            assertFalse(Minecraft.getInstance().screen instanceof RulesScreen);
        }
    }

    @Test
    void helpRequestReachesOpHelpersStrippedThenCoolsDown() {
        HostFixture.host().login("Helper", 4);
        String out = run("/helpme ca &4bloque");
        assertTrue(out.contains("[chat] (Helper) [AIDE] Dev demande de l'aide : ca  4bloque"), out);
        assertTrue(out.contains("envoyee a 1 helper(s)"), out);
        assertTrue(run("/helpme encore").contains("avant une nouvelle demande"));
    }

    @Test
    void rankSummaryInChat() {
        run("console /recraftcore rank set Dev 40");
        String out = run("/rank");
        assertTrue(out.contains("[chat] Rang : Novice"), out);
        assertTrue(out.contains("[chat] PP : 40 / ") && out.contains("(prochain : Apprenti)"), out);
        assertTrue(out.contains("[chat] Temps de jeu actif : "), out);
    }

    @Test
    void dailyOpensRanksPageWithClaimRowRanksAndCosmetics() {
        String out = run("/daily");
        assertTrue(out.contains("[screen] PageScreen Rangs"), out);
        String rows = pageRows();
        assertTrue(rows.contains("| CLAIM_DAILY"), rows);
        assertTrue(rows.contains("| PAGE cosmetics:"), rows);
        assertTrue(rows.contains("Immortel"), rows);
    }

    @Test
    void boxPageListsLootChancesAndTiersAreSuggested() throws Exception {
        String out = run("/boite vote");
        assertTrue(out.contains("[screen] PageScreen Rebox de vote"), out);
        String rows = pageRows();
        assertTrue(rows.contains("Lingot de fer | &b75,0") && rows.contains("Diamant | &b25,0"), rows);
        var src = HostFixture.host().player.createCommandSourceStack();
        var dispatcher = HostFixture.host().server.getCommands().getDispatcher();
        var suggestions = dispatcher.getCompletionSuggestions(dispatcher.parse("boite ", src)).get();
        assertTrue(suggestions.getList().stream().anyMatch(s -> s.getText().equals("vote")));
    }

    @Test
    void spawnTeleportsToHallOrRefusesWhenOff() {
        ServerPlayer p = HostFixture.host().player;
        p.teleportTo(100, 64, 100);
        run("/spawn");
        assertEquals(10.5, p.getX());
        assertEquals(70, p.getY());
        assertEquals(-3.5, p.getZ());
        ConfigManager.spawn().enabled = false;
        try {
            assertTrue(run("/spawn").contains("Le hall n'est pas configure"));
        } finally {
            ConfigManager.spawn().enabled = true;
        }
    }

    @Test
    void firstStepsChecklist() {
        String out = run("/premierspas");
        assertTrue(out.contains("[chat] Premiers pas ("), out);
        assertTrue(out.contains("[chat] ✔ Lire le reglement"), out);
        assertTrue(out.contains("[chat] ✘ Jouer une premiere heure"), out);
    }

    @Test
    void serverListThenSwitchAndCurrentRefused() {
        String out = run("/serveur");
        assertTrue(out.contains("[screen] ServersScreen"), out);
        assertEquals(List.of("lobby", "survie"),
                Loopback.received(ServersS2C.class).servers.stream().map(ServersS2C.Entry::id).toList());
        assertTrue(run("/serveur lobby").contains("Tu es deja sur"));
        assertTrue(run("/serveur cache").contains("Aucun serveur"));
        out = run("/serveur survie");
        assertTrue(out.contains("[screen] ConnectScreen"), out);
        assertEquals("survie", Loopback.received(ServersS2C.class).connectTo);
        Minecraft.getInstance().setScreen(null);
    }
}
