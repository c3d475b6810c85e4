package fr.evbeno.core.particle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Type de particule, instancie une fois par clef de
 * {@code particle_specs.json} dans {@link SkinParticleTypes}. Ses codecs
 * portent des {@link SkinTintOptions}.
 */
public class SkinParticleType extends ParticleType<SkinTintOptions> {

    private final MapCodec<SkinTintOptions> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, SkinTintOptions> streamCodec;

    public SkinParticleType() {
        // false: these particles do not bypass the client particle limit.
        super(false);
        // The codecs are bound to this instance, so each registered shape encodes its own options.
        this.codec = SkinTintOptions.codec(this);
        this.streamCodec = SkinTintOptions.streamCodec(this);
    }

    @Override
    public MapCodec<SkinTintOptions> codec() {
        return codec;
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, SkinTintOptions> streamCodec() {
        return streamCodec;
    }
}
