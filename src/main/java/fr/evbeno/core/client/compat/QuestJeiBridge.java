package fr.evbeno.core.client.compat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Montre une recette JEI pour un objet des quetes, sans charger JEI s'il est absent.
 *
 * Pourquoi le cache : un objet de quete peut etre affiche a chaque rendu. On interroge donc JEI
 * une seule fois par objet et on garde la reponse. Le cache s'efface quand JEI change de runtime
 * (via {@link #setRuntime(IJeiRuntime)}).
 */
public final class QuestJeiBridge {

    private QuestJeiBridge() {}

    /** Runtime JEI courant ; null tant que JEI n'a pas demarre (ou n'est pas installe). */
    private static volatile IJeiRuntime runtime;

    /**
     * Reponses memorisees : objet -> a-t-il une vraie recette. L'interrogation de JEI n'a lieu
     * qu'au premier rendu d'un objet, puis plus jamais jusqu'au prochain changement de runtime.
     */
    private static final Map<Item, Boolean> HAS_RECIPE = new HashMap<>();

    /** Appele par {@link QuestJeiPlugin} ; passer null vide aussi le cache. */
    static void setRuntime(IJeiRuntime rt) {
        runtime = rt;
        synchronized (HAS_RECIPE) {
            HAS_RECIPE.clear();
        }
    }

    /** vrai si le runtime JEI est disponible. */
    public static boolean ready() {
        return runtime != null;
    }

    /**
     * vrai si au moins une recette produit {@code stack}. Ignore {@code RecipeTypes.INFORMATION},
     * qui n'est pas une vraie recette a consulter. Resultat memorise par objet.
     */
    public static boolean hasRecipe(ItemStack stack) {
        // Read the volatile field once, so a concurrent setRuntime(null) cannot clear it between
        // the null check and the JEI queries below.
        IJeiRuntime rt = runtime;
        if (rt == null || stack == null || stack.isEmpty()) return false;
        synchronized (HAS_RECIPE) {
            // Keyed by Item, not by stack, so every stack of one item shares a single answer
            // whatever its components or count.
            Boolean known = HAS_RECIPE.get(stack.getItem());
            if (known != null) return known;
        }
        // The JEI query runs outside the lock. Two threads may query the same item at once, and
        // the later put overwrites the earlier one.
        boolean found;
        try {
            IFocus<ItemStack> focus = rt.getJeiHelpers().getFocusFactory()
                    .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack);
            // anyMatch stops at the first category that is not INFORMATION. An item with only
            // information pages counts as having no recipe.
            found = rt.getRecipeManager().createRecipeCategoryLookup().limitFocus(List.of(focus)).get()
                    .anyMatch(c -> !RecipeTypes.INFORMATION.equals(c.getRecipeType()));
        } catch (Exception e) {
            // Echec de la requete : on considere qu'il n'y a pas de recette, et ce verdict est memorise.
            found = false;
        }
        synchronized (HAS_RECIPE) {
            HAS_RECIPE.put(stack.getItem(), found);
        }
        return found;
    }

    /**
     * Affiche « toutes les recettes qui fabriquent {@code stack} ».
     * Sans effet si JEI est absent ou si l'objet est vide.
     */
    public static void showRecipe(ItemStack stack) {
        // Same single read of the runtime as in hasRecipe. This call is not cached and asks JEI
        // every time.
        IJeiRuntime rt = runtime;
        if (rt == null || stack == null || stack.isEmpty()) return;
        IFocus<ItemStack> focus = rt.getJeiHelpers().getFocusFactory()
                .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack);
        rt.getRecipesGui().show(focus);
    }
}
