// Stand-in for FTB Quests' DimensionTask: enter a dimension.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

public class DimensionTask extends Task {

    public DimensionTask(long id, Quest quest) {
        super(id, quest);
    }
}
