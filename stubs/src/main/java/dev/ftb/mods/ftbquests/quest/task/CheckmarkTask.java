// Stand-in for FTB Quests' CheckmarkTask: ticked by hand in the quest book.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CheckmarkTask extends Task {

    public CheckmarkTask(long id, Quest quest) {
        super(id, quest);
    }

    /** Ticking completes it, once its quest can be started. */
    @Override
    public void submitTask(TeamData data, ServerPlayer player) {
        data.setProgress(this, 1L);
    }

    @Override
    public Component getAltTitle() {
        return Component.literal("Checkmark");
    }
}
