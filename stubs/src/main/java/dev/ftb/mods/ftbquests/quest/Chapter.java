// Stand-in for FTB Quests' Chapter: a file-named page of quests and quest links, in a chapter group.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.icon.Icon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Chapter extends QuestObject {
    private final BaseQuestFile file;
    private final ChapterGroup group;
    private final String filename;
    private int index;
    private boolean alwaysInvisible;
    final List<Quest> quests = new ArrayList<>();
    final List<QuestLink> questLinks = new ArrayList<>();

    Chapter(long id, BaseQuestFile file, ChapterGroup group, String filename, int index) {
        super(id);
        this.file = file;
        this.group = group;
        this.filename = filename;
        this.index = index;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return file;
    }

    public ChapterGroup getGroup() {
        return group;
    }

    public String getFilename() {
        return filename;
    }

    /** The chapter's place in the book's order. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Quest> getQuests() {
        return Collections.unmodifiableList(quests);
    }

    public List<QuestLink> getQuestLinks() {
        return Collections.unmodifiableList(questLinks);
    }

    /** Adds a quest placed at (x, y). */
    public Quest addQuest(long id, String rawTitle, double x, double y) {
        Quest q = new Quest(id, this);
        q.setRawTitle(rawTitle);
        q.setPosition(x, y);
        file.register(q);
        quests.add(q);
        return q;
    }

    /** Visible while one of its quests is visible to the team. */
    public boolean isVisible(TeamData data) {
        if (alwaysInvisible) return false;
        for (Quest q : quests) {
            if (q.isVisible(data)) return true;
        }
        return false;
    }

    /** The icon of the first quest that has one. */
    @Override
    public Icon getAltIcon() {
        for (Quest q : quests) {
            Icon i = q.getIcon();
            if (!i.isEmpty()) return i;
        }
        return Icon.empty();
    }
}
