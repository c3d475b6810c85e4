// Stand-in for FTB Library's ItemIcon: an icon showing one item stack.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public class ItemIcon extends Icon {
    private final ItemStack stack;

    private ItemIcon(ItemStack stack) {
        this.stack = stack;
    }

    /** An icon for the stack, or {@link Icon#empty()} for an empty stack. */
    public static Icon getItemIcon(ItemStack stack) {
        return stack == null || stack.isEmpty() ? Icon.empty() : new ItemIcon(stack.copy());
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    @Override
    public Object getIngredient() {
        return stack;
    }

    /** Draws the item at (x, y); the GUI records it, nothing is painted. */
    @Override
    public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
        if (!stack.isEmpty()) graphics.renderItem(stack, x, y);
    }

    @Override
    public String toString() {
        return "item:" + stack;
    }
}
