/*
 * Loads the example quest and recipe files, pins the starter track and completes one quest, so the
 * guide shows a task to craft 8 oak planks. It then checks that the task's Recette button opens
 * JEI's recipe screen. planksQuest and clickRecette are package-visible static methods so
 * QuestRecipesWithoutJeiTest can repeat the same steps.
 */
package fr.evbeno.core.client.compat;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.core.client.quest.QuestGuideClient;

import java.util.List;

import mezz.jei.gui.recipes.RecipesGui;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.HostFixture;

/** A quest item with a recipe opens it in JEI (EMI without JEI: QuestRecipesWithoutJeiTest). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class QuestRecipesTest {

    @BeforeAll
    static void planksQuest() {
        HostFixture.examples("ftbquests.json", "recipes.json");
        HostFixture.host();
        QuestGuideClient.pin("nouveau_depart");
        // The 10 ticks let the completion reach the client's guide before any screen is opened.
        HostFixture.run("quest complete 1000000000000011", "tick 10");
    }

    static void clickRecette() {
        HostFixture.run("/quetes");
        HostFixture.click("Recette");
    }

    @Test
    void jeiOpensTheRecipe() {
        List<String> screen = HostFixture.run("/quetes", "screen");
        // The task shows 0 of the 8 planks needed.
        assertTrue(screen.stream().anyMatch(l -> l.contains("Crafter item.minecraft.oak_planks 0/8")), screen.toString());
        clickRecette();
        assertInstanceOf(RecipesGui.class, Minecraft.getInstance().screen);
    }
}
