// Stand-in for EMI's VanillaEmiRecipeCategories: the built-in categories the mod names.
package dev.emi.emi.api.recipe;

import net.minecraft.resources.ResourceLocation;

public final class VanillaEmiRecipeCategories {
    public static final EmiRecipeCategory INFO = new EmiRecipeCategory(ResourceLocation.fromNamespaceAndPath("emi", "info"));

    private VanillaEmiRecipeCategories() {}
}
