// Stand-in for the game's DefaultPlayerSkin: the built-in skins picked from a player's UUID.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    /**
     * Two skins here, so a UUID picks Steve or Alex; the game has more built-in skins.
     */
    private static final PlayerSkin[] DEFAULT_SKINS = {
            skin("textures/entity/player/wide/steve.png", PlayerSkin.Model.WIDE),
            skin("textures/entity/player/slim/alex.png", PlayerSkin.Model.SLIM),
    };

    private DefaultPlayerSkin() {}

    private static PlayerSkin skin(String path, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", path), null, null, null, model, true);
    }

    public static ResourceLocation getDefaultTexture() {
        return getDefaultSkin().texture();
    }

    public static PlayerSkin getDefaultSkin() {
        return DEFAULT_SKINS[0];
    }

    public static PlayerSkin get(UUID uuid) {
        return DEFAULT_SKINS[Math.floorMod(uuid.hashCode(), DEFAULT_SKINS.length)];
    }

    public static PlayerSkin get(GameProfile profile) {
        return get(profile.getId());
    }
}
