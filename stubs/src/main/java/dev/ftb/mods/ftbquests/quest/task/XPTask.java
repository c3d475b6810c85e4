// Stand-in for FTB Quests' XPTask: reach an amount of experience (levels, or points).
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

public class XPTask extends Task {

    public XPTask(long id, Quest quest) {
        super(id, quest);
    }
}
