// Stand-in for authlib's MinecraftSessionService: no network; it knows the profiles it was given
// (e.g. by the host or the server's player list) and answers from them.
package com.mojang.authlib.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.yggdrasil.ProfileResult;

public class MinecraftSessionService {
    private final Map<UUID, GameProfile> profiles = new ConcurrentHashMap<>();

    /** Stand-in: makes a profile (with its properties, e.g. signed textures) known to the service. */
    public void addProfile(GameProfile profile) {
        profiles.put(profile.getId(), profile);
    }

    /** The known profile of that id, or null (as the real service does for an unknown player). */
    public ProfileResult fetchProfile(UUID id, boolean requireSecure) {
        GameProfile profile = profiles.get(id);
        return profile == null ? null : new ProfileResult(profile);
    }
}
