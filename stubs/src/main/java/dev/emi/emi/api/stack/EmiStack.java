// Stand-in for EMI's EmiStack: one item stack as EMI sees it; equal when the item is the same.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(ItemStack.EMPTY);

    private final ItemStack stack;

    private EmiStack(ItemStack stack) {
        this.stack = stack;
    }

    public static EmiStack of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? EMPTY : new EmiStack(stack.copy());
    }

    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the item; EMI also compares data components, which this stub ignores.
        return o instanceof EmiStack other && (isEmpty() ? other.isEmpty() : !other.isEmpty() && stack.getItem() == other.stack.getItem());
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : stack.getItem().hashCode();
    }

    @Override
    public String toString() {
        return "EmiStack[" + stack + "]";
    }
}
