// Stand-in for the game's Advancement: its parent and the criteria that complete it (all required).
package net.minecraft.advancements;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, List<String> criteria) {

    public Advancement {
        criteria = List.copyOf(criteria);
    }
}
