// Stand-in for the game's GameProfileCache: the profiles the server has seen, by name and by UUID.
package net.minecraft.server.players;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;

public class GameProfileCache {

    private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();
    private final Map<UUID, GameProfile> byUuid = new ConcurrentHashMap<>();

    /** Remembers a profile (done at each login, and by the host for known offline players). */
    public void add(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        byUuid.put(profile.getId(), profile);
    }

    /** The profile known under this name, ignoring case; no online lookup in the stand-in. */
    public Optional<GameProfile> get(String name) {
        return name == null ? Optional.empty() : Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public Optional<GameProfile> get(UUID id) {
        return id == null ? Optional.empty() : Optional.ofNullable(byUuid.get(id));
    }
}
