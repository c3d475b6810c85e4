package fr.evbeno.core.data;

import fr.evbeno.core.EvbenoCore;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Lecteur de {@code world/data/*.dat} — les NBT geres par les mods tiers.
 *
 * <p>Les fichiers sont lus en NBT compresse GZIP ; une enveloppe {@code "data"} est desencapsulee.</p>
 *
 * <p>Chaque fichier est garde en cache quelques secondes. Si une relecture echoue, la derniere
 * valeur lue est renvoyee.</p>
 */
public final class NbtDatReader {

    private static final long TTL_MS = 5000L;
    /**
     * Keyed by file name alone, so entries outlive a world change until they expire or clearCache
     * runs.
     */
    private static final Map<String, Cached> CACHE = new ConcurrentHashMap<>();

    private NbtDatReader() {}

    private record Cached(long time, @Nullable CompoundTag data) {}

    /** Repertoire {@code world/data} du monde en cours. */
    public static Path dataDir(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("data");
    }

    /** Lit {@code world/data/<fileName>} et renvoie le compound des donnees. {@code null} si absent/illisible. */
    @Nullable
    public static CompoundTag read(MinecraftServer server, String fileName) {
        long now = System.currentTimeMillis();
        Cached cached = CACHE.get(fileName);
        // Within 5 seconds the cached value is returned, even when that value is null.
        if (cached != null && now - cached.time < TTL_MS) return cached.data;
        CompoundTag data = readFromDisk(server, fileName);
        // A failed reread returns the last good data without refreshing its time, so the disk is
        // retried on each call until a read succeeds.
        if (data == null && cached != null && cached.data != null) return cached.data;
        // Null is cached too, so a missing file is checked at most once every 5 seconds.
        CACHE.put(fileName, new Cached(now, data));
        return data;
    }

    @Nullable
    private static CompoundTag readFromDisk(MinecraftServer server, String fileName) {
        File file = dataDir(server).resolve(fileName).toFile();
        if (!file.isFile()) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
            if (root == null) return null;
            // Files with a "data" wrapper return its content. All others return the root.
            return root.contains("data") ? root.getCompound("data") : root;
        } catch (Exception e) {
            // Logged at debug level, so read failures stay silent at the default log level.
            EvbenoCore.LOGGER.debug("[EvbenoCore] Lecture NBT impossible ({}): {}", fileName, e.toString());
            return null;
        }
    }

    public static void clearCache() {
        CACHE.clear();
    }
}
