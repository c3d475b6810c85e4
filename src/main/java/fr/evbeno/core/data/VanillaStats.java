package fr.evbeno.core.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import fr.evbeno.core.EvbenoCore;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Lecture des compteurs de statistiques vanilla, source DIRECTE : les fichiers
 * {@code world/stats/<uuid>.json} que le serveur ecrit lui-meme.
 *
 * La lecture se fait hors main-thread, et le resultat est memoise une minute :
 * le menu s'ouvre sans re-lire tout le dossier a chaque clic.
 */
public final class VanillaStats {

    /** Un relevé vaut pour cette durée ; au-delà on en relance un autre. */
    private static final long TTL_MS = 60_000L;

    /** Categorie par defaut quand l'id n'en precise pas ("minecraft:jump" => custom). */
    private static final String DEFAULT_CATEGORY = "minecraft:custom";

    /** Mémo par id de stat : la dernière lecture (déjà résolue en noms). */
    private static final Map<String, Snapshot> CACHE = new ConcurrentHashMap<>();

    /**
     * reading marks a background read in progress, so that other calls do not start another one.
     */
    private record Snapshot(long readAt, boolean reading, List<ExternalData.Entry> entries) {}

    private VanillaStats() {}

    /**
     * Classement synchrone, jamais d'attente : rend le dernier releve connu (vide
     * au premier appel) et, s'il est perime, relance une lecture en arriere-plan
     * dont le resultat remplace le memo sur le thread serveur.
     */
    public static List<ExternalData.Entry> leaderboard(MinecraftServer server, String statId) {
        Snapshot snapshot = CACHE.get(statId);
        long now = System.currentTimeMillis();
        // The placeholder readAt of 0 is always stale, so the first successful read follows right
        // after.
        boolean stale = snapshot == null || now - snapshot.readAt() > TTL_MS;

        // Starts only when stale and no read is pending. The placeholder keeps the old entries, so
        // callers keep seeing them until the new read lands.
        if (stale && (snapshot == null || !snapshot.reading())) {
            CACHE.put(statId, new Snapshot(snapshot == null ? 0L : snapshot.readAt(),
                    true, snapshot == null ? List.of() : snapshot.entries()));

            // Only file parsing runs on the async pool. The result is posted back with
            // server.execute, so name lookup and cache replacement run on the server thread.
            Path dir = server.getWorldPath(LevelResource.ROOT).resolve("stats");
            CompletableFuture.supplyAsync(() -> read(dir, statId))
                    .thenAccept(entries -> server.execute(() -> CACHE.put(statId,
                            new Snapshot(System.currentTimeMillis(), false, named(server, entries)))))
                    .exceptionally(error -> {
                        EvbenoCore.LOGGER.warn("[EvbenoCore] Lecture des stats impossible : {}", error.toString());
                        // A failure stores an empty list with the current time, so the next
                        // attempt waits a full TTL instead of retrying on every call.
                        CACHE.put(statId, new Snapshot(System.currentTimeMillis(), false, List.of()));
                        return null;
                    });
        }

        // Returns the snapshot from before this call. A read started now shows up on a later call.
        return snapshot == null ? List.of() : snapshot.entries();
    }

    /** Vide le mémo. */
    public static void clearCache() {
        // A read already in progress still stores its result after the clear.
        CACHE.clear();
    }

    /** Lit le dossier des stats et y tire le compteur demande pour chaque joueur. */
    private static List<ExternalData.Entry> read(Path dir, String statId) {
        List<ExternalData.Entry> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;

        String category = DEFAULT_CATEGORY;
        String stat = statId;
        // "minecraft:mined/minecraft:stone" splits into category "minecraft:mined" and stat
        // "minecraft:stone". Without a slash, or with a leading slash, the category stays
        // minecraft:custom.
        int slash = statId.indexOf('/');
        if (slash > 0) {
            category = statId.substring(0, slash);
            stat = statId.substring(slash + 1);
        }

        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : files.toList()) {
                String name = file.getFileName().toString();
                if (!name.endsWith(".json")) continue;
                UUID id;
                try {
                    // The file name minus ".json" must parse as a UUID.
                    id = UUID.fromString(name.substring(0, name.length() - ".json".length()));
                } catch (IllegalArgumentException notAPlayer) {
                    continue; // pas un uuid : ignore
                }
                long value = value(file, category, stat);
                // Zero and unreadable counters are dropped. The name stays empty until named()
                // fills it on the server thread.
                if (value > 0) out.add(new ExternalData.Entry(id, "", value));
            }
        } catch (Exception e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Dossier stats illisible : {}", e.toString());
        }

        // Highest value first.
        out.sort(Comparator.comparingLong(ExternalData.Entry::value).reversed());
        return out;
    }

    /** Compteur du fichier : {@code stats > categorie > id}, ou 0. */
    private static long value(Path file, String category, String stat) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) return 0L;
            JsonObject stats = root.getAsJsonObject().getAsJsonObject("stats");
            if (stats == null) return 0L;
            JsonObject group = stats.getAsJsonObject(category);
            if (group == null || !group.has(stat)) return 0L;
            // A non-numeric value, or a node that is not an object, throws and is counted as 0.
            return group.get(stat).getAsLong();
        } catch (Exception skipped) {
            return 0L;
        }
    }

    /** Resout les noms des joueurs depuis l'UUID via le profil-cache du serveur. */
    private static List<ExternalData.Entry> named(MinecraftServer server, List<ExternalData.Entry> entries) {
        List<ExternalData.Entry> out = new ArrayList<>(entries.size());
        for (ExternalData.Entry entry : entries) {
            out.add(new ExternalData.Entry(entry.id(), name(server, entry.id()), entry.value()));
        }
        return out;
    }

    private static String name(MinecraftServer server, UUID id) {
        if (id == null) return "???";
        // Falls back to the first 8 characters of the UUID when no name is known.
        if (server.getProfileCache() == null) return id.toString().substring(0, 8);
        return server.getProfileCache().get(id)
                .map(GameProfile::getName)
                .orElse(id.toString().substring(0, 8));
    }
}
