package fr.evbeno.core.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.util.DataFiles;

import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The server-wide warp list, persisted to <code>&lt;world&gt;/recraftcore/warps.json</code>
 * as a sorted name to location map.
 */
public final class WarpStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * The file is read in its own order, but the entries go into the TreeMap, so they end up
     * sorted anyway.
     */
    private static final Type TYPE = new TypeToken<LinkedHashMap<String, GradeStore.Location>>() {}.getType();

    /** Sorted so the list comes out alphabetically. */
    private static final Map<String, GradeStore.Location> WARPS =
            Collections.synchronizedMap(new TreeMap<>());

    private static volatile Path file;

    private WarpStore() {}

    /** Loads the saved warps; a missing or broken file just starts empty. */
    public static synchronized void load(MinecraftServer server) {
        WARPS.clear();
        file = server.getWorldPath(LevelResource.ROOT).resolve("recraftcore").resolve("warps.json");
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Map<String, GradeStore.Location> read = GSON.fromJson(r, TYPE);
                if (read != null) {
                    read.forEach((name, where) -> {
                        // Entries with a null name or location are skipped instead of failing the
                        // load.
                        if (name != null && where != null) {
                            WARPS.put(name, where);
                        }
                    });
                }
            } catch (Exception e) {
                EvbenoCore.LOGGER.error("[EvbenoCore] Lecture de warps.json impossible : {}", e.toString());
                // Rewriting over the broken file would wipe every saved warp.
                DataFiles.preserveBroken(file);
            }
        }
        EvbenoCore.LOGGER.info("[EvbenoCore] Warps charges ({}).", WARPS.size());
    }

    private static void save() {
        Path path = file;
        if (path == null) {
            return; // warps never loaded
        }
        try {
            // Snapshot under the lock, then write.
            String json;
            // A synchronizedMap must be locked by hand while it is iterated, and the copy
            // constructor iterates it.
            synchronized (WARPS) {
                json = GSON.toJson(new LinkedHashMap<>(WARPS), TYPE);
            }
            DataFiles.writeNow(path, json);
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Ecriture de warps.json impossible : {}", e.toString());
        }
    }

    /** The warp with that name (exact case), or null. */
    public static GradeStore.Location get(String name) {
        return WARPS.get(name);
    }

    /** Saves or overwrites a warp. Returns true when it is new, false when it replaced one. */
    public static boolean set(String name, GradeStore.Location where) {
        boolean added = WARPS.put(name, where) == null;
        // Every set writes the whole file at once on the calling thread, even when a warp is
        // replaced with an equal one. Warps have no dirty flag or stop-time save.
        save();
        return added;
    }

    /** Removes a warp. Returns false when it did not exist. */
    public static boolean remove(String name) {
        boolean removed = WARPS.remove(name) != null;
        // An unknown name changes nothing, so no write happens.
        if (removed) {
            save();
        }
        return removed;
    }

    /** A snapshot of every warp, sorted by name. */
    public static Map<String, GradeStore.Location> all() {
        // The copy is detached from the map, but the Location objects in it are shared.
        synchronized (WARPS) {
            return new LinkedHashMap<>(WARPS);
        }
    }
}
