// Stand-in for FTB Quests' StructureTask: find a structure.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

public class StructureTask extends Task {

    public StructureTask(long id, Quest quest) {
        super(id, quest);
    }
}
