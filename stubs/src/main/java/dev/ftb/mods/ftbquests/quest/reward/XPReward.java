// Stand-in for FTB Quests' XPReward: gives experience points.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class XPReward extends Reward {
    private int xp = 100;

    public XPReward(long id, Quest quest) {
        super(id, quest);
    }

    public XPReward setXp(int xp) {
        this.xp = xp;
        clearCachedData();
        return this;
    }

    @Override
    public void claim(ServerPlayer player, boolean notify) {
        // This stub ignores notify; FTB Quests' XPReward then shows a toast.
        player.giveExperiencePoints(xp);
    }

    @Override
    public Component getAltTitle() {
        return Component.literal("+" + xp + " XP");
    }
}
