// Stand-in for FTB Quests' XPLevelsReward: gives experience levels.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class XPLevelsReward extends Reward {
    private int xpLevels = 5;

    public XPLevelsReward(long id, Quest quest) {
        super(id, quest);
    }

    public XPLevelsReward setXpLevels(int xpLevels) {
        this.xpLevels = xpLevels;
        clearCachedData();
        return this;
    }

    public int getXpLevels() {
        return xpLevels;
    }

    @Override
    public void claim(ServerPlayer player, boolean notify) {
        player.giveExperienceLevels(xpLevels);
    }

    @Override
    public Component getAltTitle() {
        return Component.literal("+" + xpLevels + " XP Levels");
    }
}
