// Stand-in for FTB Quests' Quest: position, texts, tasks, rewards and dependencies of one quest.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

public final class Quest extends QuestObject {
    private final Chapter chapter;
    private double x;
    private double y;
    private String rawSubtitle = "";
    private List<String> rawDescription = new ArrayList<>();
    private boolean optional;
    private boolean invisible;
    private boolean hideUntilDepsComplete;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Reward> rewards = new ArrayList<>();
    private final List<QuestObject> dependencies = new ArrayList<>();
    private Component cachedSubtitle;
    private List<Component> cachedDescription;

    Quest(long id, Chapter chapter) {
        super(id);
        this.chapter = chapter;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return chapter.getQuestFile();
    }

    public Chapter getChapter() {
        return chapter;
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

    public void setRawSubtitle(String rawSubtitle) {
        this.rawSubtitle = rawSubtitle == null ? "" : rawSubtitle;
        cachedSubtitle = null;
    }

    public Component getSubtitle() {
        if (cachedSubtitle == null) {
            cachedSubtitle = TextUtils.parseRawText(getQuestFile().translate(this, "subtitle", rawSubtitle));
        }
        return cachedSubtitle;
    }

    public void setRawDescription(List<String> lines) {
        this.rawDescription = new ArrayList<>(lines);
        cachedDescription = null;
    }

    /** The description, one Component per line. */
    public List<Component> getDescription() {
        if (cachedDescription == null) {
            String text = getQuestFile().translate(this, "description", String.join("\n", rawDescription));
            List<Component> out = new ArrayList<>();
            if (!text.isEmpty()) {
                for (String line : text.split("\n", -1)) out.add(TextUtils.parseRawText(line));
            }
            cachedDescription = Collections.unmodifiableList(out);
        }
        return cachedDescription;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public List<Task> getTasks() {
        return Collections.unmodifiableList(tasks);
    }

    public List<Task> getTasksAsList() {
        return Collections.unmodifiableList(tasks);
    }

    /** Adds a task made for this quest (e.g. {@code new ItemTask(id, quest)}). */
    public <T extends Task> T addTask(T task) {
        if (task.getQuest() != this) throw new IllegalArgumentException("Task belongs to another quest");
        getQuestFile().register(task);
        tasks.add(task);
        return task;
    }

    public List<Reward> getRewards() {
        return Collections.unmodifiableList(rewards);
    }

    public <R extends Reward> R addReward(R reward) {
        if (reward.getQuest() != this) throw new IllegalArgumentException("Reward belongs to another quest");
        getQuestFile().register(reward);
        rewards.add(reward);
        return reward;
    }

    public void addDependency(QuestObject dependency) {
        if (dependency != this && !dependencies.contains(dependency)) dependencies.add(dependency);
    }

    public Stream<QuestObject> streamDependencies() {
        return dependencies.stream();
    }

    /** True when the team has completed every dependency. */
    public boolean areDependenciesComplete(TeamData data) {
        for (QuestObject d : dependencies) {
            if (!data.isCompleted(d)) return false;
        }
        return true;
    }

    /** An invisible quest shows once completed; a hide-until-deps quest once its dependencies are done. */
    public boolean isVisible(TeamData data) {
        if (invisible && !data.isCompleted(this)) return false;
        return !hideUntilDepsComplete || areDependenciesComplete(data);
    }

    /** Without a written title a quest is named after its first task. */
    @Override
    public Component getAltTitle() {
        return tasks.isEmpty() ? super.getAltTitle() : tasks.get(0).getTitle();
    }

    @Override
    public Icon getAltIcon() {
        for (Task t : tasks) {
            Icon i = t.getIcon();
            if (!i.isEmpty()) return i;
        }
        return Icon.empty();
    }

    @Override
    public void clearCachedData() {
        super.clearCachedData();
        cachedSubtitle = null;
        cachedDescription = null;
    }
}
