// Stand-in for EMI's EmiApi: the current recipe manager and the recipe screen.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.runtime.EmiRecipeList;
import dev.emi.emi.screen.RecipeScreen;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;

public final class EmiApi {
    private EmiApi() {}

    public static EmiRecipeManager getRecipeManager() {
        return EmiRecipeList.current();
    }

    /** Opens the recipe screen on the recipes making the ingredient; nothing opens when there is none. */
    public static void displayRecipes(EmiIngredient ingredient) {
        Set<EmiRecipe> found = new LinkedHashSet<>();
        for (EmiStack s : ingredient.getEmiStacks()) found.addAll(getRecipeManager().getRecipesByOutput(s));
        if (found.isEmpty()) return;
        Minecraft.getInstance().setScreen(new RecipeScreen(ingredient, List.copyOf(found)));
    }
}
