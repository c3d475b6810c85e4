package fr.evbeno.core.server;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.yggdrasil.ProfileResult;

import fr.evbeno.core.EvbenoCore;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * Resout le skin d'un joueur (par son pseudo) pour les PNJ, via le service de
 * sessions (uuid -> profil signe). Mis en CACHE en memoire pour eviter une requete
 * reseau a chaque rendu d'un PNJ. La resolution se fait en asynchrone : tant que le
 * skin n'est pas connu, {@link #get} renvoie {@code null} (PNJ temporairement par defaut).
 */
public final class NpcSkins {
    private NpcSkins() {}

    /** Propriete de texture (skin) signee. */
    public record Skin(String value, String signature) {}

    private record Entry(long time, boolean pending, Skin skin) {}

    /** Cache par nom (en minuscules) ; expire pour suivre un changement de skin. */
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    private static final long TTL_MS = 60L * 60L * 1000L;

    /**
     * Renvoie le skin du joueur {@code name}, ou {@code null} s'il est inconnu (ou pas
     * encore resolu). Lance la resolution en arriere-plan si besoin.
     */
    public static Skin get(MinecraftServer server, String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        // "Steve " and "steve" share one cache entry, while the lookup uses the trimmed name as
        // typed.
        String key = name.trim().toLowerCase(Locale.ROOT);
        Entry entry = CACHE.get(key);
        long now = System.currentTimeMillis();
        boolean stale = entry == null || now - entry.time() > TTL_MS;
        // A pending entry blocks a second fetch even though it stays stale. A new entry is stored
        // with time 0, so it counts as stale until a result replaces it.
        if (stale && (entry == null || !entry.pending())) {
            // Empeche les requetes en double et conserve le skin precedent en attendant.
            CACHE.put(key, new Entry(entry == null ? 0L : entry.time(), true,
                    entry == null ? null : entry.skin()));
            fetch(server, name.trim(), key);
        }
        // This returns the entry read before the put above, so a first lookup gives null and a
        // refresh keeps serving the old skin until the fetch finishes.
        return entry == null ? null : entry.skin();
    }

    /** Vide le cache. */
    public static void clearCache() {
        CACHE.clear();
    }

    private static void fetch(MinecraftServer server, String name, String key) {
        CompletableFuture.supplyAsync(() -> {
            Optional<GameProfile> profile = server.getProfileCache() == null
                    ? Optional.empty() : server.getProfileCache().get(name);
            if (profile.isEmpty()) {
                return null;
            }
            UUID uuid = profile.get().getId();
            if (uuid == null) {
                return null;
            }
            // The true flag asks for the signed profile, which is why the signature is kept with
            // the value.
            ProfileResult result = server.getSessionService().fetchProfile(uuid, true);
            if (result == null) {
                return null;
            }
            Property texture = result.profile().getProperties().get("textures")
                    .stream().findFirst().orElse(null);
            return texture == null ? null : new Skin(texture.value(), texture.signature());
        }).thenAccept(skin -> {
            // The TTL counts from when the fetch completes, not from when it was requested.
            CACHE.put(key, new Entry(System.currentTimeMillis(), false, skin));
            if (skin == null) {
                EvbenoCore.LOGGER.info(
                        "[EvbenoCore] Skin introuvable pour {}, apparence par defaut.", name);
            }
        }).exceptionally(error -> {
            // A failed lookup is cached as "no skin" for the full TTL, so it is not retried on
            // every render.
            CACHE.put(key, new Entry(System.currentTimeMillis(), false, null));
            EvbenoCore.LOGGER.warn(
                    "[EvbenoCore] Resolution du skin de {} impossible : {}", name, error.toString());
            return null;
        });
    }
}
