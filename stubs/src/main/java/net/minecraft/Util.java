// Stand-in for the game's Util: clock, background executor and the platform's "open this link".
package net.minecraft;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

import standin.Out;

public final class Util {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    private Util() {}

    /** Monotonic milliseconds. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    public static <T> T make(Supplier<T> supplier) {
        return supplier.get();
    }

    public static <T> T make(T object, Consumer<? super T> init) {
        init.accept(object);
        return object;
    }

    public static OS getPlatform() {
        return OS.UNKNOWN;
    }

    /** The platform; opening a link or file is shown as an "[open]" line instead of starting a browser. */
    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        public void openUri(URI uri) {
            Out.line("[open] " + uri);
        }

        public void openUri(String uri) {
            Out.line("[open] " + uri);
        }
    }
}
