// Stand-in for FTB Quests' Task: one objective of a quest, with a maximum progress.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public abstract class Task extends QuestObject {
    private final Quest quest;

    protected Task(long id, Quest quest) {
        super(id);
        this.quest = quest;
    }

    public final Quest getQuest() {
        return quest;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return quest.getQuestFile();
    }

    /** A task submitted by hand from the client; only tasks ticked by the player act on it. */
    public void submitTask(TeamData data, ServerPlayer player) {
    }

    /** Progress units needed to complete the task. */
    public long getMaxProgress() {
        return 1L;
    }

    /** "minecraft:the_nether" -> "The Nether": the readable name a default title uses. */
    protected static String readable(String id) {
        if (id == null || id.isEmpty()) return "?";
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        path = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return sb.toString();
    }

    protected static String readable(ResourceLocation id) {
        return id == null ? "?" : readable(id.toString());
    }
}
