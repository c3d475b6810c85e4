// Stand-in for FTB Quests' LocationTask: stand inside an area of a dimension.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class LocationTask extends Task {
    private ResourceLocation dimension = ResourceLocation.fromNamespaceAndPath("minecraft", "overworld");
    private final int[] area = new int[6];

    public LocationTask(long id, Quest quest) {
        super(id, quest);
    }

    /** Area corner (x, y, z) and size (w, h, d). */
    public LocationTask setArea(ResourceLocation dimension, int x, int y, int z, int w, int h, int d) {
        this.dimension = dimension;
        area[0] = x;
        area[1] = y;
        area[2] = z;
        area[3] = w;
        area[4] = h;
        area[5] = d;
        clearCachedData();
        return this;
    }

    public ResourceLocation getDimension() {
        return dimension;
    }

    public int[] getArea() {
        return area.clone();
    }

    @Override
    public Component getAltTitle() {
        return Component.literal("Location: " + readable(dimension) + " " + area[0] + ", " + area[1] + ", " + area[2]);
    }
}
