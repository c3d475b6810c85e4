// Stand-in for FTB Quests' ObservationTask: look at a block or entity for a while.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;

public class ObservationTask extends Task {
    private String toObserve = "";
    private long timer;

    public ObservationTask(long id, Quest quest) {
        super(id, quest);
    }

    public ObservationTask setToObserve(String toObserve, long timer) {
        this.toObserve = toObserve;
        this.timer = timer;
        clearCachedData();
        return this;
    }

    public String getToObserve() {
        return toObserve;
    }

    public long getTimer() {
        return timer;
    }

    @Override
    public Component getAltTitle() {
        return Component.literal("Observation: " + readable(toObserve));
    }
}
