// Stand-in for the game's Registry: a real two-way map between ids and entries, with holders.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;


import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();
    /** Stand-in: makes an entry for a {@code minecraft:} id that was never registered (the vanilla content). */

    private Function<ResourceLocation, T> vanillaFallback;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Stand-in host helper: an unknown {@code minecraft:} id resolves to the entry this makes (then registered). */
    public Registry<T> withVanillaFallback(Function<ResourceLocation, T> factory) {
        this.vanillaFallback = factory;
        return this;
    }

    // ---- registration ----

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.put(id, value);
        return value;
    }

    public static <T> T register(Registry<? super T> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.put(key.location(), value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.put(id, value);
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.put(key.location(), value);
    }

    /**
     * There is no freeze check in this stub, so entries can be added at any time; the game's
     * registries refuse new entries once frozen.
     */
    private synchronized Holder.Reference<T> put(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        }
        byId.put(id, value);
        byValue.put(value, id);
        byIndex.add(value);
        Holder.Reference<T> holder = holders.get(id);
        if (holder == null) {
            holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
            holders.put(id, holder);
        } else {
            holder.bindValue(value);
        }
        return holder;
    }

    /** Looks an id up, making the vanilla entry for an unknown {@code minecraft:} id when this registry can. */

    private synchronized T find(ResourceLocation id) {
        if (id == null) return null;
        T value = byId.get(id);
        if (value == null && vanillaFallback != null && "minecraft".equals(id.getNamespace())) {
            value = vanillaFallback.apply(id);
            if (value != null && !byId.containsKey(id)) put(id, value);
            value = byId.get(id);
        }
        return value;
    }

    // ---- look-ups ----


    public T get(ResourceLocation id) {
        return find(id);
    }


    public T get(ResourceKey<T> key) {
        return key == null ? null : find(key.location());
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(find(id));
    }

    public Optional<T> getOptional(ResourceKey<T> key) {
        return Optional.ofNullable(get(key));
    }


    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    public int getId(T value) {
        return value == null ? -1 : byIndex.indexOf(value);
    }


    public T byId(int index) {
        return index >= 0 && index < byIndex.size() ? byIndex.get(index) : null;
    }

    public boolean containsKey(ResourceLocation id) {
        // Through find, this can make and register a vanilla entry as a side effect; in the game,
        // checking for a key never adds an entry.
        return find(id) != null;
    }

    public boolean containsKey(ResourceKey<T> key) {
        return containsKey(key.location());
    }

    public boolean containsValue(T value) {
        return byValue.containsKey(value);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, T> e : byId.entrySet()) out.put(ResourceKey.create(key, e.getKey()), e.getValue());
        return Collections.unmodifiableSet(out.entrySet());
    }

    public int size() {
        return byId.size();
    }

    public Stream<T> stream() {
        return new ArrayList<>(byIndex).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(byIndex)).iterator();
    }

    // ---- holders ----

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return find(id) == null ? Optional.empty() : Optional.ofNullable(holders.get(id));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getHolder(key.location());
    }

    public Optional<Holder.Reference<T>> getHolder(int index) {
        T value = byId(index);
        return value == null ? Optional.empty() : Optional.ofNullable(holders.get(byValue.get(value)));
    }

    public Stream<Holder.Reference<T>> holders() {
        return new ArrayList<>(holders.values()).stream().filter(Holder::isBound);
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
