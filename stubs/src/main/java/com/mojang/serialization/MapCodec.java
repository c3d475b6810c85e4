// Stand-in for DataFixerUpper's MapCodec: the codec of a record's fields (or of one named field).
// The stand-in game only holds these codecs (particle types) and never runs them.
package com.mojang.serialization;

import java.util.List;
import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A> {

    /** A codec that always stands for {@code value}. */
    public static <A> MapCodec<A> unit(A value) {
        return new Unit<>(value);
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new Field<>(name, codec);
    }

    /** The record field this codec fills, read from a record with {@code getter}. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    private static final class Unit<A> extends MapCodec<A> {
        private final A value;

        Unit(A value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "UnitCodec[" + value + "]";
        }
    }

    private static final class Field<A> extends MapCodec<A> {
        private final String name;
        private final Codec<A> codec;

        Field(String name, Codec<A> codec) {
            this.name = name;
            this.codec = codec;
        }

        @Override
        public String toString() {
            return name + ":" + codec;
        }
    }

    /** The codec of a whole record: its fields and how to build it from their values. */
    public static final class Record<O> extends MapCodec<O> {
        private final List<MapCodec<?>> fields;
        private final Function<Object[], O> factory;

        public Record(List<MapCodec<?>> fields, Function<Object[], O> factory) {
            this.fields = fields;
            this.factory = factory;
        }

        @Override
        public String toString() {
            return "RecordCodec" + fields;
        }
    }
}
