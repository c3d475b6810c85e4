// Stand-in for FTB Quests' QuestObject: a quest-file object that a team can complete (chapter, quest, task).
package dev.ftb.mods.ftbquests.quest;

public abstract class QuestObject extends QuestObjectBase {
    protected QuestObject(long id) {
        super(id);
    }
}
