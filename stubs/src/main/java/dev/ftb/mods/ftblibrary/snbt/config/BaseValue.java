// Stand-in for FTB Library's config value: a named value with a default, read and written by the mod.
package dev.ftb.mods.ftblibrary.snbt.config;

public abstract class BaseValue<T> {
    public final String key;
    public final T defaultValue;
    private T value;

    protected BaseValue(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value == null ? defaultValue : value;
    }

    public void reset() {
        this.value = defaultValue;
    }

    /** The value as written in the config file. */
    abstract String write();

    /** Reads the value back from its written form. */
    abstract void read(String text);
}
