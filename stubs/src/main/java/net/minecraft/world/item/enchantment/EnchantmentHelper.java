// Stand-in for the game's EnchantmentHelper: questions about the enchantments on a stack.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {

    private EnchantmentHelper() {}

    /** True when one of the stack's enchantments carries that effect. */
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, null);
        if (enchantments == null) return false;
        for (Enchantment e : enchantments.keySet()) {
            if (e.effects().has(effect)) return true;
        }
        return false;
    }
}
