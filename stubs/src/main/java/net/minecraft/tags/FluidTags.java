// Stand-in for the game's FluidTags: the fluid tags the mod names (water, lava).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {

    private static final ResourceKey<Registry<Fluid>> FLUID =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("fluid"));

    public static final TagKey<Fluid> WATER = TagKey.create(FLUID, ResourceLocation.withDefaultNamespace("water"));
    public static final TagKey<Fluid> LAVA = TagKey.create(FLUID, ResourceLocation.withDefaultNamespace("lava"));

    private FluidTags() {}
}
