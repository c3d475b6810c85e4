// Stand-in for the game's ParticleTypes: the vanilla particles the mod names, registered under their ids.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only eight particle types, unlike the game's class, which registers many more.
 */
public final class ParticleTypes {

    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final SimpleParticleType ENCHANT = register("enchant", false);
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", false);
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", false);
    public static final SimpleParticleType FIREWORK = register("firework", false);
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", false);
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType CLOUD = register("cloud", false);

    private ParticleTypes() {}

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name),
                new SimpleParticleType(overrideLimiter));
    }
}
