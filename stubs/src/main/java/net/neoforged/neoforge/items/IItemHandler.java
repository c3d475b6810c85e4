// Stand-in for NeoForge's IItemHandler: a block's (or entity's) inventory seen as numbered slots.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {

    int getSlots();

    /** The stack in the slot (not a copy; do not modify it). */
    ItemStack getStackInSlot(int slot);
}
