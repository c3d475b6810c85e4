/*
 * Exercises the hall features an operator places (holograms, leaderboard boards, NPCs and action
 * zones) by typing commands through the host fixture and checking what appears in the world. Each
 * test moves the shared player to its own coordinates and runs commands with out. It then finds
 * the spawned display or NPC entities by the tag each feature gives them, using tagged. Every test
 * ends by removing what it created.
 */
package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.out;

import fr.evbeno.core.entity.NpcEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** Hall holograms, boards, NPCs and action zones, placed by an operator. */
class HallTest {

    /**
     * The one player every test drives, read once in start; tests teleport it to separate spots
     * (10, 20, 30 and 100) before placing anything.
     */
    private static ServerPlayer dev;

    @BeforeAll
    static void start() {
        // The rules are accepted before the player is read or any command is typed, the same setup
        // every suite here performs first.
        HostFixture.acceptRules();
        dev = HostFixture.host().player;
    }

    /**
     * Scans every entity in the player's level and keeps those that are of the given class and
     * carry exactly the given tag, cast to that class; returns an empty list when none match, so
     * callers can assert on size or isEmpty.
     */
    private static <T extends Entity> List<T> tagged(Class<T> type, String tag) {
        List<T> out = new ArrayList<>();
        for (Entity e : dev.serverLevel().getAllEntities()) {
            if (type.isInstance(e) && e.getTags().contains(tag)) out.add(type.cast(e));
        }
        return out;
    }

    @Test
    void hologramDrawnWithPlaceholdersThenMovedAndRemoved() throws Exception {
        dev.teleportTo(10, 64, 10);
        // The text after the name is split on '|' into lines, and %online% is filled with the
        // online count, which is 1 with only the dev logged in, giving "Bienvenue\n1 en ligne".
        out("/recraftcore holo add accueil Bienvenue|%online% en ligne");
        List<Display.TextDisplay> shown = tagged(Display.TextDisplay.class, "rcholo_accueil");
        assertEquals(1, shown.size());
        assertEquals("Bienvenue\n1 en ligne", shown.get(0).getText().getString());
        // The hologram is placed at the player's eye height, checked to within 0.01 blocks.
        assertEquals(dev.getEyeY(), shown.get(0).getY(), 0.01);
        // Adding a hologram also writes it to holograms.json under the game directory.
        assertTrue(Files.readString(HostFixture.gameDir().resolve("config/recraftcore/holograms.json")).contains("accueil"));
        // Changing the lines rewrites the text of the same tagged display rather than adding a
        // second one.
        out("/recraftcore holo lines accueil Autre texte");
        assertEquals("Autre texte", tagged(Display.TextDisplay.class, "rcholo_accueil").get(0).getText().getString());
        assertTrue(out("/recraftcore holo list").contains("§faccueil"));
        out("/recraftcore holo remove accueil");
        assertTrue(tagged(Display.TextDisplay.class, "rcholo_accueil").isEmpty());
    }

    @Test
    void boardDrawsVanillaStatLeaderboardWithPodiumHead() throws Exception {
        // Seeds the vanilla per-player stats file at world/stats/<uuid>.json with 321 jumps before
        // the board is added, so the leaderboard has a value to show.
        Path stats = HostFixture.gameDir().resolve("world/stats/" + dev.getUUID() + ".json");
        Files.createDirectories(stats.getParent());
        Files.writeString(stats, "{\"stats\": {\"minecraft:custom\": {\"minecraft:jump\": 321}}}");
        dev.teleportTo(20, 64, 20);
        // The stats are read off the server thread; the panel is redrawn once they are in.
        out("/recraftcore board add sauts \"stat:minecraft:jump\"", "wait 300", "/recraftcore board format sauts NUMBER");
        List<Display.TextDisplay> panel = tagged(Display.TextDisplay.class, "rcboard_sauts");
        assertEquals(1, panel.size());
        String text = panel.get(0).getText().getString();
        assertTrue(text.contains("Dev") && text.contains("321"), text);
        // The podium head is an ItemDisplay whose tag ends in a slot index; the sum accepts slot 0
        // or 1 but still requires exactly one head.
        assertEquals(1, tagged(Display.ItemDisplay.class, "rcboardhead_sauts_1").size()
                + tagged(Display.ItemDisplay.class, "rcboardhead_sauts_0").size());
        // Changing the period answers with a line naming the board.
        assertTrue(out("/recraftcore board period sauts WEEKLY").contains("sauts"));
        out("/recraftcore board remove sauts");
        assertTrue(tagged(Display.TextDisplay.class, "rcboard_sauts").isEmpty());
    }

    @Test
    void npcPlacedAndClickedShowsDialogThenAction() throws Exception {
        dev.teleportTo(30, 64, 30);
        // Several commands can go in one out call; the NPC's lines are split on '|' just like
        // hologram lines.
        out("/recraftcore npc add guide Le Guide", "/recraftcore npc action guide MENU",
                "/recraftcore npc lines guide Le guide|Clique-moi");
        Path file = HostFixture.gameDir().resolve("config/recraftcore/npcs.json");
        // The dialog is set by editing npcs.json directly, replacing the empty array, and the
        // reload below picks it up; %player% is later filled with the clicker's name, Dev.
        Files.writeString(file, Files.readString(file).replace("\"dialog\": []", "\"dialog\": [\"Salut %player% !\"]"));
        out("/recraftcore reload");
        // The NPC is looked up by its config id rather than by tag.
        NpcEntity npc = dev.serverLevel().getEntities(EntityTypeTest.forClass(NpcEntity.class),
                e -> e.configId().equals("guide")).get(0);
        assertEquals("Le Guide", npc.getCustomName().getString());
        assertTrue(!tagged(Display.TextDisplay.class, "rcnpc_guide").isEmpty());

        // The first interaction sends the dialog to chat and then runs the MENU action, which
        // shows up as an OpenMenuS2C packet.
        String clicked = out("interact");
        assertTrue(clicked.contains("[chat] Salut Dev !") && clicked.contains("OpenMenuS2C"), clicked);
        // A second interaction does not repeat the dialog.
        assertTrue(!out("interact").contains("Salut"));

        out("/recraftcore npc remove guide");
        // Either state counts as the NPC being gone after remove.
        assertTrue(!npc.isAlive() || npc.isRemoved());
    }

    @Test
    void zoneFiresItsActionOncePerEntry() {
        dev.teleportTo(100, 64, 100);
        // The two corners, (100,64,100) and (104,67,104), bound the zone created by zone add.
        out("/recraftcore zone pos1");
        dev.teleportTo(104, 67, 104);
        out("/recraftcore zone pos2", "/recraftcore zone add portail MENU");
        assertTrue(out("/recraftcore zone list").contains("§fportail §7MENU"));
        // Standing outside for a few ticks first makes the next move inside count as a fresh
        // entry.
        dev.teleportTo(120, 64, 120);
        out("tick 6");
        dev.teleportTo(102, 65, 102);
        // Entering fires the MENU action once; staying inside for 12 more ticks must not fire it
        // again.
        assertTrue(out("tick 6").contains("OpenMenuS2C"));
        assertTrue(!out("tick 12").contains("OpenMenuS2C"));
        out("/recraftcore zone add arrivee TELEPORT");
        // The zone target reply is checked for the word allumee.
        assertTrue(out("/recraftcore zone target arrivee").contains("allumee"));
        // Both zones are removed so they do not act on later moves of the shared player.
        out("/recraftcore zone remove portail", "/recraftcore zone remove arrivee");
    }
}
