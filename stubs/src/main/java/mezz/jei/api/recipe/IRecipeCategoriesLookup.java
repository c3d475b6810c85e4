// Stand-in for JEI's IRecipeCategoriesLookup: a query for the categories holding recipes that match foci.
package mezz.jei.api.recipe;

import mezz.jei.api.recipe.category.IRecipeCategory;

import java.util.Collection;
import java.util.stream.Stream;

public interface IRecipeCategoriesLookup {
    IRecipeCategoriesLookup limitFocus(Collection<? extends IFocus<?>> focuses);

    Stream<IRecipeCategory<?>> get();
}
