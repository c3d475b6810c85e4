package fr.evbeno.core.util;

import fr.evbeno.core.EvbenoCore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes of the mod's data files: a blocking write (temp file then atomic move, so a crash
 * never leaves half a file), a staged write done off the main thread, and setting aside a
 * file that could not be read.
 */
public final class DataFiles {

    /** Every write, blocking or staged, holds this lock, so two writes never interleave. */
    private static final Object LOCK = new Object();

    /** Latest staged content per file, not yet written. */
    private static final Map<Path, String> PENDING = new ConcurrentHashMap<>();

    /**
     * One background writer. Daemon thread: a staged write still pending at exit is lost, which
     * is why the stop saves use {@link #writeNow}.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EvbenoCore-DataFiles");
        t.setDaemon(true);
        return t;
    });

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private DataFiles() {}

    /**
     * Moves an unreadable file aside ({@code <name>.broken-<date>}) so a later save does not
     * overwrite it. Falls back to a copy when the move fails. Never throws: failures are logged.
     */
    public static void preserveBroken(Path file) {
        if (file == null) return;
        try {
            if (!Files.exists(file)) return;
            Path aside = file.resolveSibling(file.getFileName() + ".broken-" + LocalDateTime.now().format(STAMP));
            try {
                Files.move(file, aside, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveFailed) {
                Files.copy(file, aside, StandardCopyOption.REPLACE_EXISTING);
            }
            EvbenoCore.LOGGER.warn("[EvbenoCore] Fichier illisible mis de cote : {}", aside.getFileName());
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Impossible de mettre de cote {} : {}", file, e.toString());
        }
    }

    /**
     * Writes the file now and waits: parent folders are created, the text goes to a temp file
     * next to it, which then replaces the target in one move. A write staged earlier for the same
     * file is dropped, since this one is newer.
     */
    public static void writeNow(Path file, String json) throws IOException {
        Path key = key(file);
        synchronized (LOCK) {
            PENDING.remove(key);
            write(key, json);
        }
    }

    /**
     * Stages the write on the background writer and returns at once. A later write for the same
     * file before it runs replaces this one, so only the newest content is written.
     */
    public static void writeLater(Path file, String json) {
        Path key = key(file);
        // Only the first staged write queues a task; later ones just replace the content it takes.
        if (PENDING.put(key, json) == null) {
            WRITER.execute(() -> flush(key));
        }
    }

    private static void flush(Path key) {
        synchronized (LOCK) {
            // Taken under the lock, so a writeNow that ran meanwhile has already removed it.
            String json = PENDING.remove(key);
            if (json == null) return;
            try {
                write(key, json);
            } catch (Exception e) {
                EvbenoCore.LOGGER.error("[EvbenoCore] Ecriture de {} impossible : {}", key.getFileName(), e.toString());
            }
        }
    }

    private static void write(Path file, String json) throws IOException {
        Path parent = file.getParent();
        if (parent != null) Files.createDirectories(parent);
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, json, StandardCharsets.UTF_8);
        try {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Path key(Path file) {
        return file.toAbsolutePath().normalize();
    }
}
