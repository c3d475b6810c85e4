// Stand-in for FTB Quests' AdvancementTask: earn an advancement.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class AdvancementTask extends Task {
    private ResourceLocation advancement = ResourceLocation.fromNamespaceAndPath("minecraft", "story/root");

    public AdvancementTask(long id, Quest quest) {
        super(id, quest);
    }

    public AdvancementTask setAdvancement(ResourceLocation advancement) {
        this.advancement = advancement;
        clearCachedData();
        return this;
    }

    public ResourceLocation getAdvancement() {
        return advancement;
    }

    @Override
    public Component getAltTitle() {
        return Component.literal("Advancement: " + readable(advancement));
    }
}
