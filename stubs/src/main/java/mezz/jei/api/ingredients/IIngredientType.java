// Stand-in for JEI's IIngredientType: the kind of ingredient a focus is about.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
