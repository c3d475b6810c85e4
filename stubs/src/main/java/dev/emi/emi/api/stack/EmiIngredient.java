// Stand-in for EMI's EmiIngredient: something that can sit in a recipe slot.
package dev.emi.emi.api.stack;

import java.util.List;

public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    boolean isEmpty();
}
