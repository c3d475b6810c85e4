package fr.evbeno.core.client.render;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import fr.evbeno.core.EvbenoCore;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.PlayerSkin;

/**
 * Skins des PNJ. Minecraft livre deja son cache et son telechargement derriere
 * {@code SkinManager} ; on ne fait que lui donner un profil portant la propriete
 * {@code textures}.
 *
 * <p>Le cache est indexe par la charge utile : deux PNJ reprenant le meme skin
 * partagent donc le meme retour.
 */
public final class NpcSkinCache {
    /** Charge utile {@code textures} -> texture chargee. */
    private static final Map<String, PlayerSkin> SKINS = new ConcurrentHashMap<>();
    /** Charges utiles en cours de resolution (a ne demander qu'une fois). */
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();

    private NpcSkinCache() {
    }

    /** Le skin s'il est deja charge, sinon {@code null} (Steve le temps du telechargement). */
    @Nullable
    public static PlayerSkin get(String name, String value, String signature) {
        // Without a textures payload there is nothing to load, and the caller falls back to the
        // default skin.
        if (value == null || value.isEmpty()) return null;

        PlayerSkin loaded = SKINS.get(value);
        if (loaded != null) return loaded;
        // add returns false while this payload is already loading, so each payload is requested
        // only once at a time.
        if (!PENDING.add(value)) return null;

        try {
            // The UUID is derived from the payload, so the same payload always yields the same
            // profile id.
            GameProfile profile = new GameProfile(
                    UUID.nameUUIDFromBytes(value.getBytes()),
                    name != null && !name.isBlank() ? name : "npc");
            profile.getProperties().put("textures", new Property("textures", value, signature));

            // The callbacks may run on another thread, which is why both collections are
            // concurrent.
            Minecraft.getInstance().getSkinManager().getOrLoad(profile)
                    .thenAccept(skin -> {
                        // A null skin is not cached. Once pending is cleared, the next call asks
                        // again.
                        if (skin != null) SKINS.put(value, skin);
                        PENDING.remove(value);
                    })
                    .exceptionally(error -> {
                        // Clearing pending on failure lets a later call retry the payload.
                        PENDING.remove(value);
                        EvbenoCore.LOGGER.warn("[EvbenoCore] Skin de PNJ illisible : {}", error.toString());
                        return null;
                    });
        } catch (Exception e) {
            PENDING.remove(value);
            EvbenoCore.LOGGER.warn("[EvbenoCore] Skin de PNJ refuse : {}", e.toString());
        }
        // The first request always returns null, even if the load completes at once. The cached
        // skin appears on a later frame.
        return null;
    }
}
