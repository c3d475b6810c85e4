// Stand-in for FTB Quests' QuestLink: a second place in a chapter where an existing quest is shown.
package dev.ftb.mods.ftbquests.quest;

import java.util.Optional;

public final class QuestLink extends QuestObjectBase {
    private final Chapter chapter;
    private final long linkId;
    private double x;
    private double y;

    QuestLink(long id, Chapter chapter, long linkId, double x, double y) {
        super(id);
        this.chapter = chapter;
        this.linkId = linkId;
        this.x = x;
        this.y = y;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return chapter.getQuestFile();
    }

    public Chapter getChapter() {
        return chapter;
    }

    /** The linked quest, if it still exists. */
    public Optional<Quest> getQuest() {
        return Optional.ofNullable(chapter.getQuestFile().getQuest(linkId));
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
