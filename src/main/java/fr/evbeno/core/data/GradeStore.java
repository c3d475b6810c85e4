package fr.evbeno.core.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.util.DataFiles;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Per-player data for the grade command suite: private homes, the last
 * <code>/back</code> point, per-kit cooldowns and the <code>/rtp</code> cooldown,
 * persisted to <code>&lt;world&gt;/recraftcore/grades.json</code>.
 */
public final class GradeStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** One saved position: dimension id, coordinates and view angles. */
    public static final class Location {
        public String dim;
        public double x;
        public double y;
        public double z;
        public float yaw;
        public float pitch;

        /** Captures where the player stands right now. */
        public static Location of(ServerPlayer player) {
            Location l = new Location();
            l.dim = player.level().dimension().location().toString();
            l.x = player.getX();
            l.y = player.getY();
            l.z = player.getZ();
            l.yaw = player.getYRot();
            l.pitch = player.getXRot();
            return l;
        }

        /** The level this point belongs to, or null if that dimension isn't loaded. */
        public ServerLevel level(MinecraftServer server) {
            // A null dimension id gives a null level without any lookup.
            ResourceLocation id = dim == null ? null : ResourceLocation.tryParse(dim);
            return id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        }

        /** Teleports the player here. Returns false if the dimension is gone. */
        public boolean teleport(ServerPlayer player) {
            // When the level is null the player is not moved.
            ServerLevel level = level(player.server);
            if (level == null) {
                return false;
            }
            player.teleportTo(level, x, y, z, yaw, pitch);
            return true;
        }
    }

    /** Everything saved for one player. */
    public static final class Entry {
        /** Home name to position. */
        public Map<String, Location> homes = new LinkedHashMap<>();
        /** Where <code>/back</code> returns to. Null when there is no back point. */
        public Location back;
        /** Kit name to its cooldown timestamp. */
        public Map<String, Long> kits = new HashMap<>();
        /** Time of the last <code>/rtp</code>. */
        public long lastRtp;
    }

    /** UUID to data. */
    private static final Map<UUID, Entry> PLAYERS = new ConcurrentHashMap<>();

    /**
     * Volatile because the path and flag are read by markDirty and setBack outside the class lock.
     */
    private static volatile Path file;
    private static volatile boolean dirty;

    private GradeStore() {}

    /**
     * JSON shape: the uuid as a string key mapped to the entry. load parses these keys back with
     * UUID.fromString.
     */
    private static final class Holder {
        Map<String, Entry> players = new HashMap<>();
    }

    /** Loads the data; a missing or broken file just starts empty. */
    public static synchronized void load(MinecraftServer server) {
        // Cleared first so a second load starts with no players from the previous world.
        PLAYERS.clear();
        file = server.getWorldPath(LevelResource.ROOT).resolve("recraftcore").resolve("grades.json");
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Holder h = GSON.fromJson(r, Holder.class);
                if (h != null && h.players != null) {
                    for (Map.Entry<String, Entry> e : h.players.entrySet()) {
                        try {
                            // A null value in the file becomes an empty Entry, so the player is
                            // kept rather than dropped.
                            Entry v = e.getValue() != null ? e.getValue() : new Entry();
                            // Maps may be null when the file holds explicit nulls.
                            if (v.homes == null) {
                                v.homes = new LinkedHashMap<>();
                            }
                            if (v.kits == null) {
                                v.kits = new HashMap<>();
                            }
                            // UUID.fromString throws IllegalArgumentException on a malformed key.
                            // Only this entry is lost.
                            PLAYERS.put(UUID.fromString(e.getKey()), v);
                        } catch (IllegalArgumentException ignored) {
                            // Not a uuid; skip the entry, keep the rest.
                        }
                    }
                }
            } catch (Exception e) {
                EvbenoCore.LOGGER.error("[EvbenoCore] Lecture de grades.json impossible : {}", e.toString());
                // Set the unreadable file aside so a later save does not overwrite it.
                DataFiles.preserveBroken(file);
            }
        }
        // Loaded data matches the file, so the first autosave writes nothing until something marks
        // it changed.
        dirty = false;
        EvbenoCore.LOGGER.info("[EvbenoCore] Grades charges ({} joueur(s)).", PLAYERS.size());
    }

    /** Writes the current snapshot and waits for it: the server-stop save. */
    public static synchronized void save() {
        write(true);
    }

    /**
     * Stages a snapshot only if something changed since the last write. Called from the
     * periodic autosave so a server left running still persists grade data.
     */
    public static synchronized void saveIfDirty() {
        if (dirty) {
            write(false);
        }
    }

    private static void write(boolean wait) {
        // Read once so one write always uses a single path even if load swaps it.
        Path path = file;
        if (path == null) {
            return; // grade data never loaded
        }
        try {
            Holder h = new Holder();
            for (Map.Entry<UUID, Entry> e : PLAYERS.entrySet()) {
                // Entries are serialised as they are, not copied. Keys go out as strings so load
                // can read them back.
                h.players.put(e.getKey().toString(), e.getValue());
            }
            String json = GSON.toJson(h);
            // Cleared only after the snapshot is serialised. Any later markDirty makes the next
            // saveIfDirty write again.
            dirty = false;
            // The stop save waits so the final grade state reaches disk before exit; the
            // autosave must not block the main thread, so it only stages the write.
            if (wait) {
                DataFiles.writeNow(path, json);
            } else {
                DataFiles.writeLater(path, json);
            }
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Ecriture de grades.json impossible : {}", e.toString());
        }
    }

    /** Marks the data changed so the next {@link #saveIfDirty} rewrites the file. */
    public static void markDirty() {
        dirty = true;
    }

    /** The data for the given player, created empty on first access. */
    public static Entry get(UUID id) {
        // Creating an empty entry does not mark the data changed, so it reaches disk only when
        // something else does.
        return PLAYERS.computeIfAbsent(id, k -> new Entry());
    }

    /** Sets the player's <code>/back</code> target and marks the data changed. */
    public static void setBack(ServerPlayer player, Location where) {
        get(player.getUUID()).back = where;
        // Callers that change an Entry's fields directly must call markDirty themselves, or the
        // autosave skips the change.
        dirty = true;
    }
}
