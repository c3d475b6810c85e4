// Stand-in for the game's Enchantment: only its effect components, which say what it does.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentMap;

public record Enchantment(DataComponentMap effects) {
}
