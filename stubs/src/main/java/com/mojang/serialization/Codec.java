// Stand-in for DataFixerUpper's Codec: a named value type the mod builds record codecs from
// (Codec.INT.fieldOf("x")). The stand-in game holds these codecs and never runs them.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<Boolean> BOOL = Primitive.named("Bool");
    Codec<Byte> BYTE = Primitive.named("Byte");
    Codec<Short> SHORT = Primitive.named("Short");
    Codec<Integer> INT = Primitive.named("Int");
    Codec<Long> LONG = Primitive.named("Long");
    Codec<Float> FLOAT = Primitive.named("Float");
    Codec<Double> DOUBLE = Primitive.named("Double");
    Codec<String> STRING = Primitive.named("String");

    /** This codec as the value of one named field of a record. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    /** A primitive codec, known by its name. */
    final class Primitive<A> implements Codec<A> {
        private final String name;

        private Primitive(String name) {
            this.name = name;
        }

        static <A> Codec<A> named(String name) {
            return new Primitive<>(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
