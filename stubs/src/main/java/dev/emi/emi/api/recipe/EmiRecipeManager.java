// Stand-in for EMI's EmiRecipeManager: recipe look-ups.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

public interface EmiRecipeManager {
    List<EmiRecipe> getRecipes();

    List<EmiRecipe> getRecipesByOutput(EmiStack stack);
}
