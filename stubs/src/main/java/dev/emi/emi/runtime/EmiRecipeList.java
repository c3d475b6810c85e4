// Stand-in for EMI's loaded recipe index: an in-memory list of recipes the host fills; a reload swaps the manager.
package dev.emi.emi.runtime;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * One static instance is current. reload() swaps in an empty one, so recipes later added to an
 * instance fetched earlier are no longer found through current(). Reads copy or filter the list
 * under the lock, and output matching uses EmiStack equals.
 */
public final class EmiRecipeList implements EmiRecipeManager {
    private static volatile EmiRecipeList current = new EmiRecipeList();

    /** A plain recipe held by the list. */
    public record SimpleRecipe(EmiRecipeCategory category, ResourceLocation id, List<EmiIngredient> inputs,
            List<EmiStack> outputs) implements EmiRecipe {
        @Override
        public EmiRecipeCategory getCategory() {
            return category;
        }

        @Override
        public ResourceLocation getId() {
            return id;
        }

        @Override
        public List<EmiStack> getOutputs() {
            return outputs;
        }
    }

    private final List<EmiRecipe> recipes = new ArrayList<>();

    public static EmiRecipeList current() {
        return current;
    }

    /** Replaces the index, as EMI does when it reloads; returns the new, empty one. */
    public static EmiRecipeList reload() {
        current = new EmiRecipeList();
        return current;
    }

    public synchronized EmiRecipe add(EmiRecipeCategory category, ResourceLocation id, List<ItemStack> inputs,
            List<ItemStack> outputs) {
        List<EmiIngredient> in = new ArrayList<>();
        for (ItemStack s : inputs) in.add(EmiStack.of(s));
        List<EmiStack> out = new ArrayList<>();
        for (ItemStack s : outputs) out.add(EmiStack.of(s));
        EmiRecipe r = new SimpleRecipe(category, id, List.copyOf(in), List.copyOf(out));
        recipes.add(r);
        return r;
    }

    @Override
    public synchronized List<EmiRecipe> getRecipes() {
        return new ArrayList<>(recipes);
    }

    @Override
    public synchronized List<EmiRecipe> getRecipesByOutput(EmiStack stack) {
        List<EmiRecipe> out = new ArrayList<>();
        for (EmiRecipe r : recipes) {
            if (r.getOutputs().contains(stack)) out.add(r);
        }
        return out;
    }
}
