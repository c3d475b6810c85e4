// Stand-in for the game's FluidState: the fluid in a block space (empty for most blocks).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {

    private final Fluid type;

    public FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }
}
