// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record MapCodec from field codecs and a
// constructor (RecordCodecBuilder.mapCodec(i -> i.group(...).apply(i, Ctor::new))).
package com.mojang.serialization.codecs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.mojang.serialization.MapCodec;

public final class RecordCodecBuilder<O, F> {
    private final List<MapCodec<?>> fields;
    private final Function<Object[], F> factory;

    private RecordCodecBuilder(List<MapCodec<?>> fields, Function<Object[], F> factory) {
        this.fields = fields;
        this.factory = factory;
    }

    /** One field: its codec, read from the record by {@code getter}. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        // Unlike DFU, the getter is dropped here, so nothing can read a field back from a record,
        // and a lone field's factory only throws.
        return new RecordCodecBuilder<>(List.of(codec), values -> {
            throw new UnsupportedOperationException("a field is not a record");
        });
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        // DFU's result encodes and decodes; this one only holds the joined field codecs and the
        // constructor.
        return new MapCodec.Record<>(built.fields, built.factory);
    }

    /** Combines field builders ({@code group}) into a product that a constructor is applied to. */
    public static final class Instance<O> {
        Instance() {
        }

        /**
         * Only groups of 1 to 4 fields exist here, while DFU goes up to 16.
         */
        public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new Products.P1<>(join(f1));
        }

        public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new Products.P2<>(join(f1, f2));
        }

        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                                              RecordCodecBuilder<O, T3> f3) {
            return new Products.P3<>(join(f1, f2, f3));
        }

        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                                                      RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new Products.P4<>(join(f1, f2, f3, f4));
        }

        private static List<MapCodec<?>> join(RecordCodecBuilder<?, ?>... parts) {
            List<MapCodec<?>> all = new ArrayList<>();
            for (RecordCodecBuilder<?, ?> p : parts) all.addAll(p.fields);
            return all;
        }
    }

    /** Field groups of 1 to 4 fields, waiting for the record's constructor. */
    public static final class Products {
        private Products() {
        }

        public record P1<O, T1>(List<MapCodec<?>> fields) {
            @SuppressWarnings("unchecked")
            public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function<T1, R> f) {
                // The instance argument is ignored, unlike in DFU.
                return new RecordCodecBuilder<>(fields, v -> f.apply((T1) v[0]));
            }
        }

        public record P2<O, T1, T2>(List<MapCodec<?>> fields) {
            @SuppressWarnings("unchecked")
            public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, java.util.function.BiFunction<T1, T2, R> f) {
                return new RecordCodecBuilder<>(fields, v -> f.apply((T1) v[0], (T2) v[1]));
            }
        }

        public record P3<O, T1, T2, T3>(List<MapCodec<?>> fields) {
            @SuppressWarnings("unchecked")
            public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, com.mojang.datafixers.util.Function3<T1, T2, T3, R> f) {
                return new RecordCodecBuilder<>(fields, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]));
            }
        }

        public record P4<O, T1, T2, T3, T4>(List<MapCodec<?>> fields) {
            @SuppressWarnings("unchecked")
            public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance,
                                                      com.mojang.datafixers.util.Function4<T1, T2, T3, T4, R> f) {
                return new RecordCodecBuilder<>(fields, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
            }
        }
    }
}
