// Stand-in for JEI's IJeiRuntime: what JEI hands plugins once it runs.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IJeiHelpers getJeiHelpers();

    IRecipeManager getRecipeManager();

    IRecipesGui getRecipesGui();
}
