// Stand-in for FTB Quests' TeamData: one team's task progress, completed objects and claimed rewards.
// Completing a task, quest or chapter on the server fires ObjectCompletedEvent.
package dev.ftb.mods.ftbquests.quest;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;

public class TeamData {
    private final UUID teamId;
    private final BaseQuestFile file;
    final Set<UUID> members = new LinkedHashSet<>();
    private final Map<Long, Long> progress = new HashMap<>();
    /** Completed object id -> completion time (ms). */
    private final Map<Long, Long> completed = new HashMap<>();
    private final Map<UUID, Set<Long>> claimedRewards = new HashMap<>();

    public TeamData(UUID teamId, BaseQuestFile file) {
        this.teamId = teamId;
        this.file = file;
    }

    public UUID getTeamId() {
        return teamId;
    }

    public synchronized Set<UUID> getMembers() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(members));
    }

    public synchronized boolean isCompleted(QuestObject object) {
        return object != null && completed.containsKey(object.id);
    }

    public synchronized long getProgress(Task task) {
        return progress.getOrDefault(task.id, 0L);
    }

    /** Tasks of a quest progress only once its dependencies are complete. */
    public boolean canStartTasks(Quest quest) {
        return quest.areDependenciesComplete(this);
    }

    /** Sets a task's progress (capped to its maximum); ignored while the quest cannot be started. */
    public void setProgress(Task task, long value) {
        if (!canStartTasks(task.getQuest())) return;
        applyProgress(task, value);
    }

    /** Completes every task of the quest, whatever its dependencies (as an admin command does). */
    public void complete(Quest quest) {
        if (quest.getTasks().isEmpty()) {
            List<Runnable> events = new ArrayList<>();
            synchronized (this) {
                markQuestAndChapter(quest, events);
            }
            events.forEach(Runnable::run);
            return;
        }
        for (Task t : quest.getTasks()) applyProgress(t, t.getMaxProgress());
    }

    /** Clears the progress and completion of the quest, its tasks and its chapter, and the claims of its rewards. */
    public synchronized void reset(Quest quest) {
        for (Task t : quest.getTasks()) {
            progress.remove(t.id);
            completed.remove(t.id);
        }
        completed.remove(quest.id);
        completed.remove(quest.getChapter().id);
        for (Reward r : quest.getRewards()) {
            for (Set<Long> claimed : claimedRewards.values()) claimed.remove(r.id);
        }
    }

    private void applyProgress(Task task, long value) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            long max = task.getMaxProgress();
            long v = Math.max(0L, Math.min(value, max));
            progress.put(task.id, v);
            if (v >= max && !completed.containsKey(task.id)) {
                completed.put(task.id, System.currentTimeMillis());
                events.add(() -> fire(ObjectCompletedEvent.TASK, new ObjectCompletedEvent.TaskEvent(this, task, onlineMembers())));
                Quest quest = task.getQuest();
                boolean all = true;
                for (Task t : quest.getTasks()) all &= completed.containsKey(t.id);
                if (all) markQuestAndChapter(quest, events);
            }
        }
        events.forEach(Runnable::run);
    }

    private void markQuestAndChapter(Quest quest, List<Runnable> events) {
        if (completed.containsKey(quest.id)) return;
        completed.put(quest.id, System.currentTimeMillis());
        events.add(() -> fire(ObjectCompletedEvent.QUEST, new ObjectCompletedEvent.QuestEvent(this, quest, onlineMembers())));
        Chapter chapter = quest.getChapter();
        boolean all = true;
        for (Quest q : chapter.getQuests()) {
            if (!q.isOptional()) all &= completed.containsKey(q.id);
        }
        if (all && !completed.containsKey(chapter.id)) {
            completed.put(chapter.id, System.currentTimeMillis());
            events.add(() -> fire(ObjectCompletedEvent.CHAPTER, new ObjectCompletedEvent.ChapterEvent(this, chapter, onlineMembers())));
        }
    }

    /** Completion events are a server matter: a client-side file fires none. */
    private <E> void fire(Event<Function<E, EventResult>> event, E data) {
        if (file.isServerSide()) event.invoker().apply(data);
    }

    /** Members who are logged in on the file's server. */
    public List<ServerPlayer> onlineMembers() {
        List<ServerPlayer> out = new ArrayList<>();
        if (file instanceof ServerQuestFile sf && sf.server != null) {
            for (UUID id : getMembers()) {
                ServerPlayer p = sf.server.getPlayerList().getPlayer(id);
                if (p != null) out.add(p);
            }
        }
        return out;
    }

    public synchronized boolean isRewardClaimed(UUID player, Reward reward) {
        return claimedRewards.getOrDefault(player, Set.of()).contains(reward.id);
    }

    /** Gives the reward to the player once its quest is completed and it is not claimed yet. */
    public void claimReward(ServerPlayer player, Reward reward, boolean notify) {
        synchronized (this) {
            if (!isCompleted(reward.getQuest())) return;
            if (!claimedRewards.computeIfAbsent(player.getUUID(), k -> new HashSet<>()).add(reward.id)) return;
        }
        reward.claim(player, notify);
    }

    @Override
    public String toString() {
        return "TeamData[" + teamId + "]";
    }
}
