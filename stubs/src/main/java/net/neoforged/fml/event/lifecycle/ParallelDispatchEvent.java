// Stand-in for the loader's ParallelDispatchEvent: a setup event whose enqueued work the host runs right after posting it.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {

    private record Work(Runnable task, CompletableFuture<?> done) {}

    private final List<Work> queue = new ArrayList<>();

    protected ParallelDispatchEvent() {}

    /** Queues work to run on the main thread once every listener has seen the event. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        synchronized (queue) {
            queue.add(new Work(() -> {
                work.run();
                done.complete(null);
            }, done));
        }
        return done;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        CompletableFuture<T> done = new CompletableFuture<>();
        synchronized (queue) {
            queue.add(new Work(() -> done.complete(work.get()), done));
        }
        return done;
    }

    /**
     * Host: runs the queued work in order, as the loader does after dispatching the event. A task that
     * throws fails the load, as the loader's error screen does: the first failure is rethrown after
     * the rest of the queue has run.
     */
    public void runEnqueuedWork() {
        List<Work> work;
        synchronized (queue) {
            work = new ArrayList<>(queue);
            queue.clear();
        }
        RuntimeException failure = null;
        for (Work w : work) {
            try {
                w.task().run();
            } catch (RuntimeException | Error e) {
                w.done().completeExceptionally(e);
                if (failure == null) {
                    failure = new IllegalStateException("Enqueued work of " + getClass().getSimpleName() + " failed", e);
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
