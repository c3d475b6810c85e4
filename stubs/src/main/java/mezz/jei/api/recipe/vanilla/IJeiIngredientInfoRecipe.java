// Stand-in for JEI's information "recipe": text pages about an ingredient.
package mezz.jei.api.recipe.vanilla;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface IJeiIngredientInfoRecipe {
    List<Component> getDescription();
}
