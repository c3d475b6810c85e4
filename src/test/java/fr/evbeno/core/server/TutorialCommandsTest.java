/*
 * Covers /tuto and its sub-commands for a non-op player, and the TutorialService and
 * OnboardingService calls other code makes. Setup writes a datapack dimension, starts the host,
 * enables the tutorial but not on first join, and reloads the config. The main test walks one run:
 * entering moves the player and holds the inventory away, leaving restores both, and skipping
 * marks the tutorial done.
 */
package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.out;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.tutorial.TutorialService;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** /tuto and its sub-commands for a player without op, and the tutorial and first-steps API. */
class TutorialCommandsTest {

    private static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        // The tutorial dimension is defined by this datapack file, so the file must exist before
        // the host starts.
        HostFixture.write("world/datapacks/evbeno_tuto/data/evbeno/dimension/tuto.json", "{\"type\": \"minecraft:overworld\"}");
        player = HostFixture.host("Dev", 0).player;
        Path tutorial = HostFixture.gameDir().resolve("config/recraftcore/tutorial.json");
        // Edits the generated tutorial.json in place and then reloads, so every other setting
        // keeps its default.
        JsonObject json = JsonParser.parseString(Files.readString(tutorial)).getAsJsonObject();
        json.addProperty("enabled", true);
        // Off so that login starts no run; the test starts one itself with /tuto.
        json.addProperty("runOnFirstJoin", false);
        Files.writeString(tutorial, json.toString());
        HostFixture.run("console /recraftcore reload");
        HostFixture.acceptRules();
    }

    @Test
    void tutorialRunsStepsAndEndsWhereItStarted() {
        // A known position and one diamond let the test check afterwards that leaving puts the
        // player back at x 5 with the diamond returned.
        player.teleportTo(5, 64, 5);
        player.getInventory().add(new ItemStack(Items.DIAMOND));
        String said = out("/tuto");
        // Entering shows step 0 of 8, moves the player to the evbeno:tuto dimension and holds the
        // inventory away, so no diamond is left.
        assertTrue(said.contains("[bossbar] Bienvenue sur Re:Craft (0/8)"), said);
        assertEquals("evbeno:tuto", player.level().dimension().location().toString());
        assertEquals(0, player.getInventory().countItem(Items.DIAMOND));
        String spawn = out("/spawn");
        assertTrue(spawn.contains("tutoriel") && TutorialService.isTutorialLevel(player.level()), spawn);

        assertTrue(out("/tuto etape").contains("(1/8)"));
        assertEquals("nom", TutorialService.currentStep(player));

        // Other systems tick EXTERNAL steps: only the current one moves the run on.
        assertFalse(TutorialService.complete(player, "combat"));
        // Completing the current step returns true and advances the run to the next step.
        assertTrue(TutorialService.complete(player, "nom"));
        assertEquals("combat", TutorialService.currentStep(player));

        // Leaving without finishing does not count as done. The player is back in the overworld at
        // the starting spot with the diamond.
        out("/tuto sortir");
        assertFalse(TutorialService.inTutorial(player));
        assertFalse(TutorialService.done(player));
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(5, player.getX());
        assertEquals(1, player.getInventory().countItem(Items.DIAMOND));

        out("/tuto");
        // Skipping ends the run as done. That ticks the first-steps line and turns a later /tuto
        // away.
        said = out("/tuto passer");
        assertTrue(said.contains("[chat] Bienvenue chez toi."), said);
        assertTrue(TutorialService.done(player));
        assertTrue(out("/premierspas").contains("✔ Terminer le tutoriel"));
        assertTrue(out("/tuto").contains("Tu as deja fait le tutoriel"));
        assertFalse(TutorialService.inTutorial(player));
    }

    @Test
    void otherSystemsTickFirstSteps() {
        // complete returns true only the first time for a given step. event marks a step by
        // trigger name, and both show as ticked in /premierspas.
        assertTrue(OnboardingService.complete(player, "quotidien"));
        assertFalse(OnboardingService.complete(player, "quotidien"));
        OnboardingService.event(player, "MENU_OPENED");
        String said = out("/premierspas");
        assertTrue(said.contains("✔ Reclamer ta recompense du jour") && said.contains("✔ Ouvrir le menu"), said);
    }
}
