package fr.evbeno.core.client.cine;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.cine.CineStore;
import fr.evbeno.core.cine.CineWire;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.CineC2S;
import fr.evbeno.core.platform.Platform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The film's files on disk and the transfer of the missing ones.
 *
 * <p>Each file is stored under its SHA-1, which is checked when it arrives.
 */
public final class CineMedia {

    private static final int MAX_FILE_BYTES = 32 * 1024 * 1024;
    /** The files being received: SHA-1 to bytes written so far. */
    private static final Map<String, byte[]> INCOMING = new HashMap<>();
    /** The files announced by the current preload, and not yet full. */
    private static final Set<String> WANTED = new HashSet<>();

    private CineMedia() {
    }

    private static Path dir() {
        return Platform.getGameDir().resolve("recraftcore-cine");
    }

    public static Path file(String sha1) {
        return dir().resolve(sha1 + ".bin");
    }

    public static boolean has(String sha1) {
        // The sha must be non-empty and its path must stay inside the folder. A value like "../x"
        // resolves outside it and is refused.
        return sha1 != null && !sha1.isEmpty() && inDir(file(sha1)) && Files.isRegularFile(file(sha1));
    }

    /** Whether the path lies inside the film's folder. */
    private static boolean inDir(Path path) {
        Path base = dir().toAbsolutePath().normalize();
        Path target = path.toAbsolutePath().normalize();
        // The folder itself never counts as a file.
        return target.startsWith(base) && !target.equals(base);
    }

    /**
     * Asks the server for the files the film does not have yet, or says it is ready
     * straightaway when nothing is missing.
     */
    public static void preload(List<CineWire.Media> media) {
        // A new preload drops the partial transfers of the previous one.
        INCOMING.clear();
        WANTED.clear();
        List<String> missing = new ArrayList<>();
        for (CineWire.Media entry : media) {
            if (!has(entry.sha1)) missing.add(entry.sha1);
        }
        if (missing.isEmpty()) {
            Net.toServer(new CineC2S("ready", ""));
            return;
        }
        WANTED.addAll(missing);
        // The missing shas are sent comma-separated.
        Net.toServer(new CineC2S("need", String.join(",", missing)));
    }

    /** Receives one chunk of a file: reassembles it, verifies the SHA-1, saves it. */
    public static void onChunk(String sha1, int offset, int size, byte[] data) {
        if (!WANTED.contains(sha1) || size <= 0 || size > MAX_FILE_BYTES) return;
        // A chunk must lie inside the declared size, which is capped at 32 MiB (33,554,432 bytes).
        if (offset < 0 || offset + data.length > size) return;
        // The first chunk fixes the buffer size. A later chunk that declares another size is
        // dropped.
        byte[] buffer = INCOMING.computeIfAbsent(sha1, k -> new byte[size]);
        if (buffer.length != size) return;
        System.arraycopy(data, 0, buffer, offset, data.length);
        // A file counts as complete as soon as a chunk ends at the declared size. Any gap stays
        // zeroed, and the checksum then rejects the file.
        if (offset + data.length < size) return;

        // The file leaves WANTED even when the checksum or the write fails. "ready" can then be
        // sent while has() stays false for it.
        INCOMING.remove(sha1);
        WANTED.remove(sha1);
        if (sha1.equals(CineStore.sha1(buffer))) {
            try {
                Files.createDirectories(dir());
                Files.write(file(sha1), buffer);
            } catch (IOException e) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Film : ecriture de {} impossible : {}", sha1,
                        e.toString());
            }
        } else {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Film : somme de controle fausse pour {}", sha1);
        }
        // "ready" is sent once, after the last wanted file finishes.
        if (WANTED.isEmpty()) Net.toServer(new CineC2S("ready", ""));
    }

    private static Path seenFile() {
        return dir().resolve("seen.txt");
    }

    public static boolean seen(String scenario) {
        try {
            // A line must equal the scenario exactly. A missing or unreadable list counts as not
            // seen.
            return Files.isRegularFile(seenFile())
                    && Files.readAllLines(seenFile(), StandardCharsets.UTF_8).contains(scenario);
        } catch (IOException e) {
            return false;
        }
    }

    public static void markSeen(String scenario) {
        // Nothing is appended when the scenario is already listed, so there are no duplicates.
        if (scenario == null || scenario.isEmpty() || seen(scenario)) return;
        try {
            Files.createDirectories(dir());
            Files.writeString(seenFile(), scenario + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Film : marqueur non ecrit : {}", e.toString());
        }
    }

    /** Drops a scenario from the seen list, so that its film plays again. */
    public static void forget(String scenario) {
        try {
            if (!Files.isRegularFile(seenFile())) return;
            List<String> lines = new ArrayList<>(Files.readAllLines(seenFile(), StandardCharsets.UTF_8));
            // Every equal line is removed. The file is rewritten only when something was removed.
            if (lines.removeIf(scenario::equals)) {
                Files.write(seenFile(), lines, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Film : marqueur non efface : {}", e.toString());
        }
    }
}
