// Stand-in for JEI's recipe screen: opened on the categories and recipes matching a focus; draws nothing itself.
package mezz.jei.gui.recipes;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.runtime.JeiRuntime;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;

public class RecipesGui extends Screen {
    public final List<IRecipeCategory<?>> categories;
    public final List<JeiRuntime.Recipe> recipes;
    public final List<IFocus<?>> focuses;

    public RecipesGui(List<IRecipeCategory<?>> categories, List<JeiRuntime.Recipe> recipes, List<IFocus<?>> focuses) {
        super(categories.get(0).getTitle());
        this.categories = List.copyOf(categories);
        this.recipes = List.copyOf(recipes);
        this.focuses = List.copyOf(focuses);
    }
}
