/*
 * Drives the tutorial end to end on one in-process host through ordered tests that share the
 * non-operator player Dev. Setup writes the tutorial dimension's datapack and enabled tutorial and
 * spawn configs before the host starts. The tests then build the master room, wait for the delayed
 * start, probe the guards, advance and skip the run, drive the console admin commands, and finish
 * with eviction and bedless respawn. Each test relies on the state the previous one left, so the
 * @Order values fix a required sequence. Checks read the text the host printed while console lines
 * ran.
 */
package fr.evbeno.core.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.out;

import com.google.gson.Gson;

import fr.evbeno.core.config.SpawnConfigFile;
import fr.evbeno.core.config.TutorialConfigFile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.HostFixture;

/** The tutorial, from the first login through its run, guards and admin commands. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TutorialTest {

    /**
     * Set once in start and shared by every test. Because the host is started with this player,
     * later HostFixture.host() calls return the same host.
     */
    private static ServerPlayer dev;

    @BeforeAll
    static void start() throws Exception {
        // The tutorial's dimension comes from the world's datapack, as on the server.
        HostFixture.write("world/datapacks/evbeno_tuto/data/evbeno/dimension/tuto.json", "{\"type\": \"minecraft:overworld\"}");
        // Only the enabled switch changes; every other tutorial setting stays at its defaults.
        TutorialConfigFile tutorial = TutorialConfigFile.defaults();
        tutorial.enabled = true;
        HostFixture.write("config/recraftcore/tutorial.json", new Gson().toJson(tutorial));
        SpawnConfigFile spawn = new SpawnConfigFile();
        spawn.enabled = true;
        // The x of 5.5 is what the finish and respawn tests read back from getX() to recognise the
        // hall.
        spawn.x = 5.5;
        HostFixture.write("config/recraftcore/spawn.json", new Gson().toJson(spawn));
        // A player without operator rights: the guards exempt operators. Admin commands go through the console.
        dev = HostFixture.host("Dev", 0).player;
        // Needs the running host, so it follows host(); without it the rules gate blocks the
        // commands sent below.
        HostFixture.acceptRules();
    }

    @Test
    @Order(1)
    void masterRoomBuiltInspectedClonedAndVisited() {
        // Scaffolding comes first, since inspect expects a chest in the room it laid and clone
        // copies that room into room 1.
        String built = out("console /recraftcore tuto scaffold etapes");
        assertTrue(built.contains("Parcours pose") && built.contains("Les 12 etapes ont ete ecrites"), built);
        assertTrue(out("console /recraftcore tuto inspect").contains("minecraft:chest"));
        assertTrue(out("console /recraftcore tuto clone 1").contains("Salle 1 recopiee."));
    }

    @Test
    @Order(2)
    void firstLoginStartsTheRunFortyTicksLaterWithInventorySaved() {
        // The three diamonds added next are the inventory that must be stored at the start and
        // given back at the end.
        assertTrue(dev.getInventory().countItem(Items.PAPER) == 0);
        dev.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        // 45 ticks covers the 40-tick delay with a margin; the boss bar at 0/12 shows the run
        // began.
        String started = out("tick 45");
        assertTrue(started.contains("[bossbar] Bienvenue sur Evbeno (0/12)"), started);
        assertTrue(TutorialService.inTutorial(dev) && TutorialService.isTutorialLevel(dev.level()));
        assertEquals(0, dev.getInventory().countItem(Items.DIAMOND));
    }

    @Test
    @Order(3)
    void tutorialGuardsBlocksCommandsDamageAndDrops() {
        BlockPos feet = dev.blockPosition();
        // A chest under the feet gives the break a real block to target; flag 3 updates neighbours
        // and notifies clients.
        dev.level().setBlock(feet.below(), net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState(), 3);
        String x = feet.getX() + " ", z = " " + feet.getZ();
        // Neither the break nor the place may report a [block] change.
        assertFalse(out("break " + x + (feet.getY() - 1) + z, "place " + x + feet.getY() + z + " minecraft:stone").contains("[block]"));
        assertTrue(out("/rank").contains("[chat] Cette commande est indisponible pendant le tutoriel."));
        // 20 damage equals a default player's full health, so staying alive shows the damage was
        // cancelled.
        out("hurt 20");
        assertTrue(dev.isAlive());
        dev.getInventory().setItem(dev.getInventory().selected, new ItemStack(Items.BOOK, 1));
        out("drop all");
        // No ItemEntity in the level means the book was never thrown.
        for (var e : dev.serverLevel().getAllEntities()) {
            assertFalse(e instanceof net.minecraft.world.entity.item.ItemEntity, "dropped " + e);
        }
    }

    @Test
    @Order(4)
    void runAdvancesThenFinishesRestoringInventoryInTheHall() {
        // One step forward takes the counter from 0/12 to 1/12.
        String step = out("/tuto etape");
        assertTrue(step.contains("Bienvenue sur Evbeno (1/12)"), step);
        String done = out("/tuto passer", "tick 5");
        assertFalse(TutorialService.inTutorial(dev));
        assertTrue(TutorialService.done(dev));
        // Exactly the 3 diamonds saved in the second test must come back.
        assertEquals(3, dev.getInventory().countItem(Items.DIAMOND));
        assertEquals(Level.OVERWORLD, dev.level().dimension());
        assertEquals(5.5, dev.getX(), 0.01);
        assertTrue(done.contains("[bossbar] removed Bienvenue sur Evbeno"), done);
    }

    @Test
    @Order(5)
    void adminStartsStepsFinishesResetsAndRestores() {
        assertTrue(out("console /recraftcore tuto start Dev").contains("Parcours lance pour §fDev"));
        // One of 8 rooms is taken, by the run just started for Dev.
        assertTrue(out("console /recraftcore tuto status").contains("1/8 salle(s) occupee(s)"));
        assertTrue(out("console /recraftcore tuto step Dev").contains("(1/12)"));
        assertTrue(out("console /recraftcore tuto finish Dev").contains("Parcours termine pour §fDev"));
        // Reset clears the done flag that finish had set, which the next assertion checks.
        assertTrue(out("console /recraftcore tuto reset Dev").contains("refera le parcours a sa prochaine connexion"));
        assertFalse(TutorialService.done(dev));
        assertTrue(out("console /recraftcore tuto restore Dev").contains("Inventaire rendu a §fDev"));
    }

    @Test
    @Order(6)
    void strangersEvictedAndRespawnWithoutBedGoesToTheHall() {
        // Dev has no run in progress, so after 20 ticks the guard must move him out of the
        // tutorial level.
        dev.teleportTo(TutorialService.level(dev.server), 48, 65, 8, 0f, 0f);
        out("tick 20");
        assertEquals(Level.OVERWORLD, dev.level().dimension());
        // Moving away from spawn first means a respawn landing at x 5.5 can only come from the
        // hall spawn.
        dev.teleportTo(100, 70, 100);
        out("respawn");
        // Vanilla respawn builds a new ServerPlayer, so this reads the host's current player
        // instead of the dev field.
        assertEquals(5.5, HostFixture.host().player.getX(), 0.01);
    }
}
