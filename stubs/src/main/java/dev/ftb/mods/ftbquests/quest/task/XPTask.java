// Stand-in for FTB Quests' XPTask: reach an amount of experience (levels, or points).
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;

public class XPTask extends Task {
    private long value = 1L;
    private boolean points;

    public XPTask(long id, Quest quest) {
        super(id, quest);
    }

    public XPTask setValue(long value, boolean points) {
        this.value = Math.max(1L, value);
        this.points = points;
        clearCachedData();
        return this;
    }

    public boolean isPoints() {
        return points;
    }

    @Override
    public long getMaxProgress() {
        return value;
    }

    @Override
    public Component getAltTitle() {
        return Component.literal(value + (points ? " XP" : " XP Levels"));
    }
}
