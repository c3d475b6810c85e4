// Stand-in for the game's OptionInstance: one named setting holding a value.
package net.minecraft.client;

import java.util.function.Consumer;

public final class OptionInstance<T> {
    private final String caption;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String caption, T initialValue) {
        this(caption, initialValue, v -> {});
    }

    public OptionInstance(String caption, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public T get() {
        return value;
    }

    /**
     * Stores any non-null value unchecked; the game validates it against the option's allowed
     * values.
     */
    public void set(T value) {
        if (value == null) throw new IllegalArgumentException("Null value for option " + caption);
        if (!value.equals(this.value)) {
            this.value = value;
            onValueUpdate.accept(value);
        }
    }

    @Override
    public String toString() {
        return caption;
    }
}
