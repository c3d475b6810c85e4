// Stand-in for the game's ItemEnchantments item component: the enchantments on a stack with their levels.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.Set;

public record ItemEnchantments(Map<Enchantment, Integer> levels) {

    public Set<Enchantment> keySet() {
        return levels.keySet();
    }
}
