// Stand-in for FTB Quests' LocationTask: stand inside an area of a dimension.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

public class LocationTask extends Task {

    public LocationTask(long id, Quest quest) {
        super(id, quest);
    }
}
