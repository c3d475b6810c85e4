// Stand-in for the game's DataComponentType: the key of one kind of item data (name, lore, custom data...).
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;

public class DataComponentType<T> {

    protected DataComponentType() {}

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Override
    public String toString() {
        Object id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? "[unregistered component]" : id.toString();
    }

    /** Builds a component type (codecs are not kept: item data here is plain Java values). */
    public static class Builder<T> {
        public Builder<T> persistent(Object codec) {
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>();
        }
    }
}
