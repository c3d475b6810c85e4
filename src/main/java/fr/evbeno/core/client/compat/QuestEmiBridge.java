package fr.evbeno.core.client.compat;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.stack.EmiStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Quests -> EMI bridge: asks EMI whether an item has a recipe and opens its
 * recipe view.
 *
 * <p>Every EMI call is guarded, so a failing lookup answers "no" instead of
 * throwing into the caller.</p>
 */
public final class QuestEmiBridge {

    /** item -> "has at least one real recipe", cached; cleared on EMI's manager swapping. */
    private static final Map<Item, Boolean> HAS_RECIPE = new HashMap<>();
    private static EmiRecipeManager seen;

    private QuestEmiBridge() {}

    /** Whether EMI's recipe index is loaded enough to answer questions. */
    public static boolean ready() {
        try {
            EmiRecipeManager m = EmiApi.getRecipeManager();
            return m != null && !m.getRecipes().isEmpty();
        } catch (Exception e) {
            // EMI is not usable yet; treat it as not ready.
            return false;
        }
    }

    /** True when EMI has a recipe other than an info page whose output is this item. */
    public static boolean hasRecipe(ItemStack stack) {
        // A not-ready EMI returns here before the cache is touched, so answers given while EMI
        // loads are never cached.
        if (stack == null || stack.isEmpty() || !ready()) return false;
        EmiRecipeManager manager = EmiApi.getRecipeManager();
        // Only the cache check is locked. The EMI lookup runs unlocked, so two threads may both
        // compute the same item; the last put wins with the same value.
        synchronized (HAS_RECIPE) {
            // A new manager instance means EMI rebuilt its index, so every cached answer is
            // dropped.
            if (manager != seen) {
                HAS_RECIPE.clear();
                seen = manager;
            }
            Boolean known = HAS_RECIPE.get(stack.getItem());
            if (known != null) return known;
        }
        boolean found;
        try {
            // The result is cached per item, not per stack, so the first stack looked up decides
            // the answer for that item.
            List<EmiRecipe> recipes = manager.getRecipesByOutput(EmiStack.of(stack));
            found = recipes.stream()
                    .anyMatch(r -> r.getCategory() != VanillaEmiRecipeCategories.INFO);
        } catch (Exception e) {
            // A failed lookup counts as "no recipe".
            found = false;
        }
        synchronized (HAS_RECIPE) {
            // A failed lookup is cached as false too, and stays that way until the manager
            // changes.
            HAS_RECIPE.put(stack.getItem(), found);
        }
        return found;
    }

    /** Opens EMI's recipe view for this item. */
    public static void showRecipe(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !ready()) return;
        EmiApi.displayRecipes(EmiStack.of(stack));
    }
}
