// Stand-in for the game's EntityTypeTest: a typed filter that casts entities of one class.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {

    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return new EntityTypeTest<>() {
            @Override
            public T tryCast(B entity) {
                return type.isInstance(entity) ? type.cast(entity) : null;
            }
        };
    }

    /** The entity as T, or null when it is not one. */
    T tryCast(B entity);
}
