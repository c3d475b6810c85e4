// Stand-in for FTB Quests' ObservationTask: look at a block or entity for a while.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

public class ObservationTask extends Task {

    public ObservationTask(long id, Quest quest) {
        super(id, quest);
    }
}
