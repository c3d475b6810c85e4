// Stand-in for JEI's runtime: an in-memory list of recipes (type, inputs, outputs) that the host fills,
// answering the category look-ups and opening the recipe screen on a focus.
package mezz.jei.library.runtime;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IRecipeCategoriesLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.gui.recipes.RecipesGui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class JeiRuntime implements IJeiRuntime, IJeiHelpers, IFocusFactory, IRecipeManager, IRecipesGui {

    /** One recipe: its type, what goes in, what comes out. */
    public record Recipe(RecipeType<?> type, List<ItemStack> inputs, List<ItemStack> outputs) {}

    private record Category<T>(RecipeType<T> type, Component title) implements IRecipeCategory<T> {
        @Override
        public RecipeType<T> getRecipeType() {
            return type;
        }

        @Override
        public Component getTitle() {
            return title;
        }
    }

    private record Focus<V>(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) implements IFocus<V> {
        @Override
        public RecipeIngredientRole getRole() {
            return role;
        }

        @Override
        public IIngredientType<V> getType() {
            return type;
        }

        @Override
        public V getIngredient() {
            return ingredient;
        }
    }

    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final List<Recipe> recipes = new ArrayList<>();

    public synchronized void addRecipe(RecipeType<?> type, List<ItemStack> inputs, List<ItemStack> outputs) {
        // A category exists in this stub only once a recipe of its type is added, and it is titled
        // with the type id's path; in JEI, plugins register their categories and give them their
        // own titles.
        categories.computeIfAbsent(type, t -> new Category<>(t, Component.literal(t.uid().getPath())));
        recipes.add(new Recipe(type, List.copyOf(inputs), List.copyOf(outputs)));
    }

    public synchronized List<Recipe> getRecipes() {
        return new ArrayList<>(recipes);
    }

    /** Hands the runtime to each plugin, as JEI does once its recipes are loaded. */
    public void announce(Collection<? extends IModPlugin> plugins) {
        for (IModPlugin p : plugins) p.onRuntimeAvailable(this);
    }

    // --- IJeiRuntime / helpers ------------------------------------------------

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    public IRecipesGui getRecipesGui() {
        return this;
    }

    @Override
    public IFocusFactory getFocusFactory() {
        return this;
    }

    @Override
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient) {
        return new Focus<>(role, ingredientType, ingredient);
    }

    // --- look-ups -------------------------------------------------------------

    private static boolean sameItem(List<ItemStack> stacks, ItemStack wanted) {
        for (ItemStack s : stacks) {
            if (!s.isEmpty() && s.getItem() == wanted.getItem()) return true;
        }
        return false;
    }

    /** A recipe matches a focus when the item plays that role in it; no focus matches everything. */
    private static boolean matches(Recipe r, List<IFocus<?>> foci) {
        if (foci.isEmpty()) return true;
        for (IFocus<?> f : foci) {
            if (f.getType() != VanillaTypes.ITEM_STACK || !(f.getIngredient() instanceof ItemStack stack)) continue;
            switch (f.getRole()) {
                case OUTPUT -> {
                    if (sameItem(r.outputs(), stack)) return true;
                }
                // In this stub a catalyst focus matches a recipe's inputs; JEI matches a catalyst
                // against the crafting stations registered for a category.
                case INPUT, CATALYST -> {
                    if (sameItem(r.inputs(), stack)) return true;
                }
                default -> {
                }
            }
        }
        return false;
    }

    synchronized List<IRecipeCategory<?>> categoriesFor(List<IFocus<?>> foci) {
        List<IRecipeCategory<?>> out = new ArrayList<>();
        for (Map.Entry<RecipeType<?>, IRecipeCategory<?>> e : categories.entrySet()) {
            for (Recipe r : recipes) {
                if (r.type().equals(e.getKey()) && matches(r, foci)) {
                    out.add(e.getValue());
                    break;
                }
            }
        }
        return out;
    }

    @Override
    public IRecipeCategoriesLookup createRecipeCategoryLookup() {
        List<IFocus<?>> foci = new ArrayList<>();
        return new IRecipeCategoriesLookup() {
            @Override
            public IRecipeCategoriesLookup limitFocus(Collection<? extends IFocus<?>> focuses) {
                foci.addAll(focuses);
                return this;
            }

            @Override
            public Stream<IRecipeCategory<?>> get() {
                return categoriesFor(foci).stream();
            }
        };
    }

    // --- recipe screen --------------------------------------------------------

    @Override
    public <V> void show(IFocus<V> focus) {
        show(List.of(focus));
    }

    /** Opens the recipe screen on the first matching category; nothing opens when no recipe matches. */
    private void show(List<IFocus<?>> focuses) {
        List<IRecipeCategory<?>> found = categoriesFor(focuses);
        if (found.isEmpty()) return;
        List<Recipe> shown = new ArrayList<>();
        synchronized (this) {
            for (Recipe r : recipes) {
                if (found.stream().anyMatch(c -> c.getRecipeType().equals(r.type())) && matches(r, focuses)) shown.add(r);
            }
        }
        Minecraft.getInstance().setScreen(new RecipesGui(found, shown, focuses));
    }
}
