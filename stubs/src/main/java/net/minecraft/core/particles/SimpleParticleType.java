// Stand-in for the game's SimpleParticleType: a particle type that is its own options (no settings).
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {

    private final MapCodec<SimpleParticleType> codec = MapCodec.unit(this);
    /**
     * Encoding ignores its value; the game's unit codec throws when encoding any value other than
     * this.
     */
    private final StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec =
            StreamCodec.of((buf, value) -> { }, buf -> this);

    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }

    @Override
    public MapCodec<SimpleParticleType> codec() {
        return codec;
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() {
        return streamCodec;
    }
}
