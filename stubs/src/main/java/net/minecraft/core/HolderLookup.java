// Stand-in for the game's HolderLookup: the registries handed to save/load code.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {

    /** Lookup of every registry (what SavedData and codecs receive). */
    interface Provider {
        /** The built-in registry under that key, if there is one. */
        @SuppressWarnings("unchecked")
        default <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            return Optional.ofNullable((Registry<T>) net.minecraft.core.registries.BuiltInRegistries.REGISTRY.get(key.location()));
        }
    }
}
