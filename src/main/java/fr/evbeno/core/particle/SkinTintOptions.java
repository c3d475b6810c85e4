package fr.evbeno.core.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Options d'une particule de skin : sa forme (le type), sa teinte {@code 0xRRGGBB}, sa taille et
 * sa duree de vie en ticks. Les codecs sont lies a un type, si bien que chaque forme encode les
 * siennes.
 */
public final class SkinTintOptions implements ParticleOptions {

    private final ParticleType<SkinTintOptions> type;
    private final int colour;
    private final float size;
    private final int life;

    private SkinTintOptions(ParticleType<SkinTintOptions> type, int colour, float size, int life) {
        this.type = type;
        this.colour = colour;
        this.size = size;
        this.life = life;
    }

    public static SkinTintOptions of(ParticleType<SkinTintOptions> type, int colour, float size, int life) {
        return new SkinTintOptions(type, colour, size, life);
    }

    /** Codec de donnees : {@code {colour, size, life}}, le type etant fixe. */
    public static MapCodec<SkinTintOptions> codec(ParticleType<SkinTintOptions> type) {
        return RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("colour").forGetter(SkinTintOptions::colour),
                Codec.FLOAT.fieldOf("size").forGetter(SkinTintOptions::size),
                Codec.INT.fieldOf("life").forGetter(SkinTintOptions::life)
        ).apply(i, (colour, size, life) -> new SkinTintOptions(type, colour, size, life)));
    }

    /** Codec reseau : teinte, taille puis duree de vie. */
    public static StreamCodec<RegistryFriendlyByteBuf, SkinTintOptions> streamCodec(ParticleType<SkinTintOptions> type) {
        return StreamCodec.composite(
                ByteBufCodecs.INT, SkinTintOptions::colour,
                ByteBufCodecs.FLOAT, SkinTintOptions::size,
                ByteBufCodecs.VAR_INT, SkinTintOptions::life,
                (colour, size, life) -> new SkinTintOptions(type, colour, size, life));
    }

    @Override
    public ParticleType<SkinTintOptions> getType() {
        return type;
    }

    /** Teinte {@code 0xRRGGBB}. */
    public int colour() {
        return colour;
    }

    public float size() {
        return size;
    }

    /** Duree de vie en ticks. */
    public int life() {
        return life;
    }
}
