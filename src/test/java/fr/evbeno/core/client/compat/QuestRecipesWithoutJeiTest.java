/*
 * Repeats QuestRecipesTest's setup after limiting the mods property to FTB Quests, its libraries
 * and EMI. It then checks that the Recette button opens EMI's recipe screen.
 */
package fr.evbeno.core.client.compat;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.emi.emi.screen.RecipeScreen;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Started without JEI (-Dmods), a quest item's recipe opens in EMI. */
class QuestRecipesWithoutJeiTest {

    @BeforeAll
    static void withoutJei() {
        System.setProperty("mods", "ftbquests,ftblibrary,architectury,emi");
        QuestRecipesTest.planksQuest();
    }

    @Test
    void emiOpensTheRecipeWithoutJei() {
        QuestRecipesTest.clickRecette();
        assertInstanceOf(RecipeScreen.class, Minecraft.getInstance().screen);
    }
}
