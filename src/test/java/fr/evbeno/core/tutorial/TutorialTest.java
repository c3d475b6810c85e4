package fr.evbeno.core.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import fr.evbeno.core.config.SpawnConfigFile;
import fr.evbeno.core.config.TutorialConfigFile;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.HostFixture;

/** S37, S38, S75–S77: the tutorial, from the first login through its run, guards and admin commands. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TutorialTest {

    private static ServerPlayer dev;

    @BeforeAll
    static void start() throws Exception {
        Path dir = HostFixture.folder();
        // The tutorial's dimension comes from the world's datapack, as on the server.
        Path dimension = dir.resolve("world/datapacks/evbeno_tuto/data/evbeno/dimension/tuto.json");
        Files.createDirectories(dimension.getParent());
        Files.writeString(dimension, "{\"type\": \"minecraft:overworld\"}");
        Path config = dir.resolve("config/recraftcore");
        Files.createDirectories(config);
        TutorialConfigFile tutorial = TutorialConfigFile.defaults();
        tutorial.enabled = true;
        Files.writeString(config.resolve("tutorial.json"), new Gson().toJson(tutorial));
        SpawnConfigFile spawn = new SpawnConfigFile();
        spawn.enabled = true;
        spawn.x = 5.5;
        Files.writeString(config.resolve("spawn.json"), new Gson().toJson(spawn));
        // A player without operator rights: the guards exempt operators. Admin commands go through the console.
        dev = HostFixture.host("Dev", 0).player;
        HostFixture.acceptRules();
    }

    private static String run(String... lines) {
        return String.join("\n", HostFixture.run(lines));
    }

    @Test
    @Order(1)
    void masterRoomBuiltInspectedClonedAndVisited() {
        String built = run("console /recraftcore tuto scaffold etapes");
        assertTrue(built.contains("Parcours pose") && built.contains("Les 12 etapes ont ete ecrites"), built);
        assertTrue(run("console /recraftcore tuto inspect").contains("minecraft:chest"));
        assertTrue(run("console /recraftcore tuto clone 1").contains("Salle 1 recopiee."));
    }

    @Test
    @Order(2)
    void firstLoginStartsTheRunFortyTicksLaterWithInventorySaved() {
        assertTrue(dev.getInventory().countItem(Items.PAPER) == 0);
        dev.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        String started = run("tick 45");
        assertTrue(started.contains("[bossbar] Bienvenue sur Evbeno (0/12)"), started);
        assertTrue(TutorialService.inTutorial(dev) && TutorialService.isTutorialLevel(dev.level()));
        assertEquals(0, dev.getInventory().countItem(Items.DIAMOND));
    }

    @Test
    @Order(3)
    void tutorialGuardsBlocksCommandsDamageAndDrops() {
        BlockPos outside = BlockPos.containing(dev.getX(), dev.getY() - 1, dev.getZ());
        dev.level().setBlock(outside, net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState(), 3);
        assertFalse(dev.gameMode.destroyBlock(outside));
        assertFalse(run("place " + outside.getX() + " " + (outside.getY() + 1) + " " + outside.getZ() + " minecraft:stone")
                .contains("[block]"));
        assertTrue(run("/rank").contains("[chat] Cette commande est indisponible pendant le tutoriel."));
        assertFalse(dev.hurt(new DamageSource(Holder.direct(new DamageType("mob"))), 5f));
        dev.getInventory().setItem(dev.getInventory().selected, new ItemStack(Items.BOOK, 1));
        run("drop all");
        for (var e : dev.serverLevel().getAllEntities()) {
            assertFalse(e instanceof net.minecraft.world.entity.item.ItemEntity, "dropped " + e);
        }
    }

    @Test
    @Order(4)
    void runAdvancesThenFinishesRestoringInventoryInTheHall() {
        String step = run("/tuto etape");
        assertTrue(step.contains("Bienvenue sur Evbeno (1/12)"), step);
        String done = run("/tuto passer", "tick 5");
        assertFalse(TutorialService.inTutorial(dev));
        assertTrue(TutorialService.done(dev));
        assertEquals(3, dev.getInventory().countItem(Items.DIAMOND));
        assertEquals(Level.OVERWORLD, dev.level().dimension());
        assertEquals(5.5, dev.getX(), 0.01);
        assertTrue(done.contains("[bossbar] removed Bienvenue sur Evbeno"), done);
    }

    @Test
    @Order(5)
    void adminStartsStepsFinishesResetsAndRestores() {
        assertTrue(run("console /recraftcore tuto start Dev").contains("Parcours lance pour §fDev"));
        assertTrue(run("console /recraftcore tuto status").contains("1/8 salle(s) occupee(s)"));
        assertTrue(run("console /recraftcore tuto step Dev").contains("(1/12)"));
        assertTrue(run("console /recraftcore tuto finish Dev").contains("Parcours termine pour §fDev"));
        assertTrue(run("console /recraftcore tuto reset Dev").contains("refera le parcours a sa prochaine connexion"));
        assertFalse(TutorialService.done(dev));
        assertTrue(run("console /recraftcore tuto restore Dev").contains("Inventaire rendu a §fDev"));
    }

    @Test
    @Order(6)
    void strangersEvictedAndRespawnWithoutBedGoesToTheHall() {
        dev.teleportTo(TutorialService.level(dev.server), 48, 65, 8, 0f, 0f);
        run("tick 20");
        assertEquals(Level.OVERWORLD, dev.level().dimension());
        dev.teleportTo(100, 70, 100);
        run("respawn");
        assertEquals(5.5, HostFixture.host().player.getX(), 0.01);
    }
}
