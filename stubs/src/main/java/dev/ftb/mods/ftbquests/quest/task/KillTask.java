// Stand-in for FTB Quests' KillTask: kill a number of one entity type.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * No kill is ever counted in this stub, unlike FTB Quests, where kills of that entity add
 * progress.
 */
public class KillTask extends Task {
    private ResourceLocation entity = ResourceLocation.fromNamespaceAndPath("minecraft", "zombie");
    private long value = 1L;

    public KillTask(long id, Quest quest) {
        super(id, quest);
    }

    public KillTask setEntityAndCount(ResourceLocation entity, long value) {
        this.entity = entity;
        this.value = Math.max(1L, value);
        clearCachedData();
        return this;
    }

    public ResourceLocation getEntity() {
        return entity;
    }

    @Override
    public long getMaxProgress() {
        return value;
    }

    @Override
    public Component getAltTitle() {
        return Component.literal("Kill: " + (value > 1 ? value + "x " : "") + readable(entity));
    }
}
