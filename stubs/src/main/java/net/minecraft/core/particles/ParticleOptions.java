// Stand-in for the game's ParticleOptions: what a spawned particle is (its type and settings).
package net.minecraft.core.particles;

public interface ParticleOptions {

    ParticleType<?> getType();
}
