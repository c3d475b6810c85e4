// Stand-in for FTB Quests' AdvancementTask: earn an advancement.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

public class AdvancementTask extends Task {

    public AdvancementTask(long id, Quest quest) {
        super(id, quest);
    }
}
