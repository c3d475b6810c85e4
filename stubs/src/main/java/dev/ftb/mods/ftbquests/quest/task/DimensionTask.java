// Stand-in for FTB Quests' DimensionTask: enter a dimension.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class DimensionTask extends Task {
    private ResourceLocation dimension = ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether");

    public DimensionTask(long id, Quest quest) {
        super(id, quest);
    }

    public DimensionTask setDimension(ResourceLocation dimension) {
        this.dimension = dimension;
        clearCachedData();
        return this;
    }

    public ResourceLocation getDimension() {
        return dimension;
    }

    @Override
    public Component getAltTitle() {
        return Component.literal("Visit Dimension: " + readable(dimension));
    }
}
