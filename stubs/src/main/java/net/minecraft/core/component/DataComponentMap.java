// Stand-in for the game's DataComponentMap: a read-only view of the components an item stack carries.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class DataComponentMap {

    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

    private final Map<DataComponentType<?>, Object> values;

    /** Stand-in: a map over a copy of these values (null values are left out). */
    public DataComponentMap(Map<DataComponentType<?>, Object> values) {
        Map<DataComponentType<?>, Object> copy = new LinkedHashMap<>();
        values.forEach((k, v) -> {
            if (v != null) copy.put(k, v);
        });
        this.values = Collections.unmodifiableMap(copy);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    public Set<DataComponentType<?>> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentMap m && m.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<DataComponentType<?>, Object> e : values.entrySet()) {
            if (!first) out.append(", ");
            first = false;
            out.append(e.getKey()).append("=>").append(e.getValue());
        }
        return out.append('}').toString();
    }
}
