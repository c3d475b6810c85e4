// Stand-in for FTB Quests' ItemTask: obtain a number of an item.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Submitting does nothing in this stub (it keeps Task's empty submitTask), unlike FTB Quests,
 * where an ItemTask counts or takes the player's items.
 */
public class ItemTask extends Task {
    private ItemStack itemStack = ItemStack.EMPTY;
    private long count = 1L;

    public ItemTask(long id, Quest quest) {
        super(id, quest);
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public ItemTask setStackAndCount(ItemStack stack, long count) {
        this.itemStack = stack.copyWithCount(1);
        this.count = Math.max(1L, count);
        clearCachedData();
        return this;
    }

    @Override
    public long getMaxProgress() {
        return count;
    }

    /** "<item name>", or "<count>x <item name>" for more than one. */
    @Override
    public Component getAltTitle() {
        if (itemStack.isEmpty()) return super.getAltTitle();
        return count > 1 ? Component.literal(count + "x ").append(itemStack.getHoverName())
                : itemStack.getHoverName().copy();
    }

    @Override
    public Icon getAltIcon() {
        return ItemIcon.getItemIcon(itemStack);
    }
}
