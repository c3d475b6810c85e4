// Stand-in for FTB Quests' ObjectCompletedEvent: fired on the server when a team completes a task, quest or chapter.
package dev.ftb.mods.ftbquests.events;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.List;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;

public class ObjectCompletedEvent<T extends QuestObject> {
    public static final Event<Function<TaskEvent, EventResult>> TASK = chain();
    public static final Event<Function<QuestEvent, EventResult>> QUEST = chain();
    public static final Event<Function<ChapterEvent, EventResult>> CHAPTER = chain();

    /** Listeners run in order until one interrupts. */
    private static <E> Event<Function<E, EventResult>> chain() {
        return EventFactory.of(listeners -> event -> {
            for (Function<E, EventResult> l : listeners) {
                EventResult r = l.apply(event);
                if (r != null && r.interruptsFurtherEvaluation()) return r;
            }
            return EventResult.pass();
        });
    }

    private final TeamData data;
    private final T object;
    private final List<ServerPlayer> onlineMembers;

    public ObjectCompletedEvent(TeamData data, T object, List<ServerPlayer> onlineMembers) {
        this.data = data;
        this.object = object;
        this.onlineMembers = List.copyOf(onlineMembers);
    }

    public TeamData getData() {
        return data;
    }

    public T getObject() {
        return object;
    }

    public List<ServerPlayer> getOnlineMembers() {
        return onlineMembers;
    }

    public static class TaskEvent extends ObjectCompletedEvent<Task> {
        public TaskEvent(TeamData data, Task task, List<ServerPlayer> onlineMembers) {
            super(data, task, onlineMembers);
        }

        public Task getTask() {
            return getObject();
        }
    }

    public static class QuestEvent extends ObjectCompletedEvent<Quest> {
        public QuestEvent(TeamData data, Quest quest, List<ServerPlayer> onlineMembers) {
            super(data, quest, onlineMembers);
        }

        public Quest getQuest() {
            return getObject();
        }
    }

    public static class ChapterEvent extends ObjectCompletedEvent<Chapter> {
        public ChapterEvent(TeamData data, Chapter chapter, List<ServerPlayer> onlineMembers) {
            super(data, chapter, onlineMembers);
        }

        public Chapter getChapter() {
            return getObject();
        }
    }
}
