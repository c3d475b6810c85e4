// Stand-in for FTB Quests' CheckmarkTask: ticked by hand in the quest book.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;

public class CheckmarkTask extends Task {

    public CheckmarkTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public Component getAltTitle() {
        return Component.literal("Checkmark");
    }
}
