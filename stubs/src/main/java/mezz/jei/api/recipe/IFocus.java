// Stand-in for JEI's IFocus: an ingredient looked up in one role (its recipes, or its uses).
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocus<V> {
    RecipeIngredientRole getRole();

    IIngredientType<V> getType();

    V getIngredient();
}
