// Stand-in for the game's RegistryAccess: gives the built-in registries; EMPTY is a frozen instance the host can pass.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {

    Frozen EMPTY = new Frozen() {};

    @SuppressWarnings("unchecked")
    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) net.minecraft.core.registries.BuiltInRegistries.REGISTRY.get(key.location()));
    }

    /** A registry access that no longer changes (what the server holds). */
    interface Frozen extends RegistryAccess {
    }
}
