// Stand-in for FTB Quests' ChapterGroup: a titled group of chapters; each file has one default group.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class ChapterGroup extends QuestObjectBase {
    private final BaseQuestFile file;
    final List<Chapter> chapters = new ArrayList<>();

    ChapterGroup(long id, BaseQuestFile file) {
        super(id);
        this.file = file;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return file;
    }

    public boolean isDefaultGroup() {
        return file.getDefaultChapterGroup() == this;
    }

    public List<Chapter> getChapters() {
        return Collections.unmodifiableList(chapters);
    }

    @Override
    public Component getAltTitle() {
        return isDefaultGroup() ? Component.empty() : super.getAltTitle();
    }
}
