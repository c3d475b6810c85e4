// Stand-in for JEI's IRecipeManager: recipe look-ups.
package mezz.jei.api.recipe;

public interface IRecipeManager {
    IRecipeCategoriesLookup createRecipeCategoryLookup();
}
