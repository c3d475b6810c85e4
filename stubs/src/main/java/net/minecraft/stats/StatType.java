// Stand-in for the game's StatType: a family of stats (custom, mined, used...) keyed by a value.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class StatType<T> {

    private final String name;
    private final Map<T, Stat<T>> map = new HashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    public boolean contains(T value) {
        return map.containsKey(value);
    }

    /** The stat of this family for {@code value}, made on first use. */
    public Stat<T> get(T value) {
        return map.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    public String getName() {
        return name;
    }

    public Component getDisplayName() {
        return Component.translatable("stat_type.minecraft." + name);
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
