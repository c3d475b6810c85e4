// Stand-in for EMI's recipe screen: opened on the recipes of an ingredient; draws nothing itself.
package dev.emi.emi.screen;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RecipeScreen extends Screen {
    public final EmiIngredient ingredient;
    public final List<EmiRecipe> recipes;

    public RecipeScreen(EmiIngredient ingredient, List<EmiRecipe> recipes) {
        super(ingredient instanceof EmiStack s && !s.isEmpty() ? s.getItemStack().getHoverName() : Component.empty());
        this.ingredient = ingredient;
        this.recipes = List.copyOf(recipes);
    }
}
