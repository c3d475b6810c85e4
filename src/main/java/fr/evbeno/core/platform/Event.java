package fr.evbeno.core.platform;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

/**
 * A callback holder: listeners are kept in an array, and {@link #invoker()} returns one
 * callback that runs them, built by the factory given to {@link #createArrayBacked}.
 * Listeners run in registration order.
 */
public final class Event<T> {

    private final Function<T[], T> invokerFactory;
    private T[] listeners;
    private volatile T invoker;

    private Event(Class<T> type, Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.listeners = newArray(type, 0);
        // With no listeners the invoker still exists, built over the empty array.
        this.invoker = invokerFactory.apply(listeners);
    }

    public static <T> Event<T> createArrayBacked(Class<T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }

    /** Adds a listener after those already registered, then rebuilds the invoker. */
    public synchronized void register(T listener) {
        if (listener == null) throw new NullPointerException("listener");
        // A new array each time, so an invoker already handed out keeps the listeners it had.
        T[] next = Arrays.copyOf(listeners, listeners.length + 1);
        next[listeners.length] = listener;
        listeners = next;
        invoker = invokerFactory.apply(next);
    }

    /** The callback that runs every registered listener. */
    public T invoker() {
        return invoker;
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] newArray(Class<T> type, int size) {
        return (T[]) Array.newInstance(type, size);
    }
}
