// Stand-in for FTB Quests' Reward: what a player gets when claiming a completed quest.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import net.minecraft.server.level.ServerPlayer;

public abstract class Reward extends QuestObjectBase {
    private final Quest quest;
    private boolean excludeFromClaimAll;

    protected Reward(long id, Quest quest) {
        super(id);
        this.quest = quest;
    }

    public final Quest getQuest() {
        return quest;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return quest.getQuestFile();
    }

    /** True for rewards a "claim all" leaves for the player to take by hand. */
    public boolean getExcludeFromClaimAll() {
        return excludeFromClaimAll;
    }

    /** Gives the reward to the player. */
    public abstract void claim(ServerPlayer player, boolean notify);
}
