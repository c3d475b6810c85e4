// Stand-in for the game's ServerAdvancementManager: the loaded advancements by id (the host adds them).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {

    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    /** Stand-in: makes an advancement known, as loading a data pack would. */
    public void add(AdvancementHolder holder) {
        advancements.put(holder.id(), holder);
    }
}
