// Stand-in for the game's SkinManager: reads a profile's "textures" property (base64 JSON with the
// skin URL and model) into a PlayerSkin; nothing is downloaded, the texture id stands for the URL.
package net.minecraft.client.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    private final Map<String, PlayerSkin> byPayload = new ConcurrentHashMap<>();

    public CompletableFuture<PlayerSkin> getOrLoad(GameProfile profile) {
        try {
            // Completes at once with nothing downloaded, where the game's future finishes only
            // once the skin texture is fetched; a payload that fails to decode gives a failed
            // future.
            return CompletableFuture.completedFuture(read(profile));
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** The skin already known for the profile, or its default skin. */
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        try {
            // Decodes the profile at once, so this gives the profile's own skin even while the
            // game would still be loading it and return the default.
            return read(profile);
        } catch (RuntimeException e) {
            return DefaultPlayerSkin.get(profile);
        }
    }

    private PlayerSkin read(GameProfile profile) {
        String payload = null;
        boolean signed = false;
        for (Property property : profile.getProperties().get("textures")) {
            payload = property.value();
            signed = property.hasSignature();
        }
        if (payload == null) return DefaultPlayerSkin.get(profile);
        boolean secure = signed;
        return byPayload.computeIfAbsent(payload, p -> decode(profile, p, secure));
    }

    private static PlayerSkin decode(GameProfile profile, String payload, boolean secure) {
        String json = new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8);
        JsonObject textures = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures");
        if (textures == null || !textures.has("SKIN")) return DefaultPlayerSkin.get(profile);
        JsonObject skin = textures.getAsJsonObject("SKIN");
        String url = skin.get("url").getAsString();
        PlayerSkin.Model model = PlayerSkin.Model.WIDE;
        if (skin.has("metadata") && skin.getAsJsonObject("metadata").has("model")) {
            model = PlayerSkin.Model.byName(skin.getAsJsonObject("metadata").get("model").getAsString());
        }
        ResourceLocation cape = textures.has("CAPE") ? location("cape", textures.getAsJsonObject("CAPE").get("url").getAsString()) : null;
        return new PlayerSkin(location("skin", url), url, cape, null, model, secure);
    }

    /** minecraft:skins/&lt;sha1 of url&gt;, as the game names downloaded textures. */
    private static ResourceLocation location(String kind, String url) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            return ResourceLocation.fromNamespaceAndPath("minecraft", kind + "s/" + HexFormat.of().formatHex(hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
