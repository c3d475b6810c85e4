// Stand-in for the game's Fluids: empty, water and lava.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class Fluids {

    public static final Fluid EMPTY = new Fluid(Set.of());
    public static final Fluid WATER = new Fluid(Set.of(ResourceLocation.withDefaultNamespace("water")));
    public static final Fluid LAVA = new Fluid(Set.of(ResourceLocation.withDefaultNamespace("lava")));

    private Fluids() {}
}
