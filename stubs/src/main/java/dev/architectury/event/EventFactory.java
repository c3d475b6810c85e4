// Stand-in for Architectury's EventFactory: builds events from an invoker made over the listener list.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {}

    /** An event whose invoker is {@code invokerFactory} applied to the live listener list. */
    public static <T> Event<T> of(Function<List<T>, T> invokerFactory) {
        return new SimpleEvent<>(invokerFactory);
    }

    private static final class SimpleEvent<T> implements Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        SimpleEvent(Function<List<T>, T> invokerFactory) {
            this.invoker = invokerFactory.apply(listeners);
        }

        @Override
        public T invoker() {
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(listener);
        }
    }
}
