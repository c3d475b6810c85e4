/*
 * Checks the client side of the quest guide: the HUD panel for the pinned track, the /quetes
 * commands and key, the guide screen with its chapter choice, and the notices shown on completion.
 * Tests run by @Order rather than source order. Nothing resets the guide between them, so each one
 * sees what earlier ones left, such as the anchor set to "haut" or the chosen chapter. login loads
 * the example quests and keeps the output of the first 12 ticks in shown.
 */
package fr.evbeno.core.client.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.has;
import static standin.HostFixture.shown;

import fr.evbeno.core.client.lang.ClientLangPrefs;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.HostFixture;

/** The quest guide on the client (HUD, screen, notices), in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuestGuideClientTest {

    /**
     * Kept from login so the third test can find the one-time hint printed during those ticks.
     */
    private static List<String> shown;

    @BeforeAll
    static void login() {
        HostFixture.examples("ftbquests.json");
        shown = HostFixture.run("tick 12");
    }

    @Test
    @Order(3)
    void clientTickReadsSectionsAndHintsOnce() {
        // The example quest file gives three sections.
        assertEquals(3, QuestGuideClient.sections().size());
        shown(shown, "[chat] [Quêtes] Appuie sur Y (ou /quetes)");
        // The hint is printed only once: 20 more ticks show it no more.
        assertFalse(has(HostFixture.run("tick 20"), "Appuie sur"));
    }

    @Test
    @Order(1)
    void hudShowsPinnedTrackUnlessHidden() {
        List<String> hud = HostFixture.run("hud");
        for (String part : List.of("Starter (", "Cocher dans le livre", "Récompense : 2x", "[Y] détail et recette")) shown(hud, part);
        Minecraft.getInstance().options.hideGui = true;
        // With the GUI hidden, only the "[hud]" header line is left.
        assertEquals(List.of("[hud]"), HostFixture.run("hud"));
        Minecraft.getInstance().options.hideGui = false;
    }

    @Test
    @Order(2)
    void quetesCommandsOpenHideAndMove() throws Exception {
        HostFixture.run("/quetes position haut");
        assertEquals("haut", ClientLangPrefs.questGuideAnchor());
        HostFixture.run("hud");
        // Anchored at "haut", the panel is drawn from y = 4.
        assertEquals(4, QuestGuideHud.lastY);
        HostFixture.run("/quetes off");
        assertFalse(has(HostFixture.run("hud"), "Starter ("));
        // Turning the guide off is saved as "questGuide": false in the client preferences.
        assertTrue(Files.readString(HostFixture.gameDir().resolve("config/recraftcore/client.json"))
                .contains("\"questGuide\": false"));
        HostFixture.run("/quetes on", "/quetes");
        assertInstanceOf(QuestGuideScreen.class, Minecraft.getInstance().screen);
        // The quests key opens the same screen as /quetes.
        HostFixture.run("esc", "key key.recraftcore.quests");
        assertInstanceOf(QuestGuideScreen.class, Minecraft.getInstance().screen);
        HostFixture.run("esc");
    }

    @Test
    @Order(4)
    void screenChoosesAnotherChapterOfTheTrack() {
        HostFixture.run("/quetes");
        shown(HostFixture.run("screen"), "Choisis ton Pokémon de départ");
        HostFixture.click("Lignée…");
        List<String> list = HostFixture.run("screen");
        assertTrue(has(list, "Trainers I") && has(list, "Choisis la lignée à suivre"), list.toString());
        // A choice completes nothing: it is taken silently, while a real completion after it is announced.
        assertFalse(has(HostFixture.click("Trainers I"), "[title]"));
        // The choice is stored per section, here trainers_1 for cobblemon.
        assertEquals("trainers_1", QuestGuideClient.chosen("cobblemon"));
        shown(HostFixture.run("screen"), "Beat a trainer");
        HostFixture.click("Lignée…");
        // Goes back to the advised track before completing a quest of it.
        HostFixture.click("Parcours conseillé");
        HostFixture.run("tick 10", "esc");
        shown(HostFixture.run("quest complete 2000000000000111", "tick 10"), "[title] Quête terminée !");
        // The quest file's image line is no text: the guide leaves it out.
        QuestGuideClient.pin("nouveau_depart");
        List<String> guide = HostFixture.run("/quetes", "screen", "esc");
        assertTrue(has(guide, "Trees are everywhere.") && !has(guide, "image:foo"), guide.toString());
    }

    @Test
    @Order(5)
    void completionsAreAnnounced() {
        // Pinned again so the completions below belong to the tracked chapter.
        QuestGuideClient.pin("nouveau_depart");
        HostFixture.run("quest complete 1000000000000011", "tick 10");
        List<String> out = HostFixture.run("quest complete 1000000000000121", "tick 10");
        // One of the quest's two tasks done gives an action-bar notice with 1/2.
        shown(out, "[actionbar] ✔ Objectif accompli (1/2) Planks");
        out = HostFixture.run("quest complete 1000000000000122", "tick 10");
        // The second task completes the quest, which shows a title and a chat line.
        shown(out, "[title] Quête terminée !");
        shown(out, "[chat] [Quêtes] Quête terminée.");
    }
}
