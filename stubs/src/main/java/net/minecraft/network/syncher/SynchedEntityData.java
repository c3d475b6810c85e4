// Stand-in for the game's SynchedEntityData: an entity's synced fields, a real table of values by id.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SynchedEntityData {
    /** Next free id per class that defined ids; a subclass starts after its superclass's ids. */
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Object owner;
    private final Map<Integer, DataItem<?>> items;
    private boolean dirty;

    private SynchedEntityData(Object owner, Map<Integer, DataItem<?>> items) {
        this.owner = owner;
        this.items = items;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) {
            id = ID_COUNTS.get(clazz);
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_COUNTS.containsKey(c)) {
                    id = ID_COUNTS.get(c);
                    break;
                }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_COUNTS.put(clazz, id + 1);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<?> item = items.get(accessor.id());
        if (item == null) throw new IllegalArgumentException("Data value id not found: " + accessor.id());
        return (DataItem<T>) item;
    }

    public boolean hasItem(EntityDataAccessor<?> accessor) {
        return items.containsKey(accessor.id());
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        if (force || !java.util.Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
            if (owner instanceof SyncedDataHolder holder) holder.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /** The values changed since the last call, and marks them clean. */
    public List<DataValue<?>> packDirty() {
        if (!dirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items.values()) {
            if (item.dirty) {
                item.dirty = false;
                out.add(item.value());
            }
        }
        dirty = false;
        return out;
    }

    /** The values that differ from their defaults (what an entity's first data packet carries). */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items.values()) {
            if (!java.util.Objects.equals(item.value, item.initialValue)) out.add(item.value());
        }
        return out.isEmpty() ? null : out;
    }

    /** Applies values received from the server (the client copy of an entity). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(List<DataValue<?>> values) {
        // Unlike the game, which throws when a received value's serializer differs from the one
        // defined for that id, this stub assigns the value with no such check.
        for (DataValue<?> v : values) {
            DataItem item = items.get(v.id());
            if (item == null) continue;
            item.value = v.value();
            if (owner instanceof SyncedDataHolder holder) holder.onSyncedDataUpdated(item.accessor);
        }
    }

    public static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        /**
         * This stub puts the live value in the DataValue, where the game first passes it through
         * the serializer's copy, so a packed CompoundTag here still shares state with the entity.
         */
        DataValue<T> value() {
            return new DataValue<>(accessor.id(), accessor.serializer(), value);
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    /** Collects each field's default while the entity is built. */
    public static class Builder {
        private final Object owner;
        private final Map<Integer, DataItem<?>> items = new LinkedHashMap<>();

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            items.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        /**
         * The game's builder throws if any id below the highest one defined was left undefined;
         * this stub builds with such gaps.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(owner, items);
        }
    }
}
