// Stand-in for FTB Quests' ItemReward: gives a copy of an item stack.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ItemReward extends Reward {
    private ItemStack item = ItemStack.EMPTY;

    public ItemReward(long id, Quest quest) {
        super(id, quest);
    }

    public ItemReward setItem(ItemStack item) {
        this.item = item.copy();
        clearCachedData();
        return this;
    }

    public ItemStack getItem() {
        return item;
    }

    /** Into the inventory; what does not fit is dropped at the player's feet. */
    @Override
    public void claim(ServerPlayer player, boolean notify) {
        // This stub ignores notify; FTB Quests' ItemReward shows the player a toast of the item
        // when it is set.
        if (item.isEmpty()) return;
        ItemStack stack = item.copy();
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    @Override
    public Component getAltTitle() {
        if (item.isEmpty()) return super.getAltTitle();
        return item.getCount() > 1 ? Component.literal(item.getCount() + "x ").append(item.getHoverName())
                : item.getHoverName().copy();
    }

    @Override
    public Icon getAltIcon() {
        return ItemIcon.getItemIcon(item);
    }
}
