// Stand-in for the game's Fluid: a fluid kind (empty, water, lava) and the fluid tags it belongs to.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Fluid {

    private final Set<ResourceLocation> tags;
    private final FluidState defaultState;

    public Fluid(Set<ResourceLocation> tags) {
        this.tags = Set.copyOf(tags);
        this.defaultState = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag.location());
    }
}
