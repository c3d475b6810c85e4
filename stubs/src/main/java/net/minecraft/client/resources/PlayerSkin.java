// Stand-in for the game's PlayerSkin: a skin texture and its arm model (wide or slim).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, String textureUrl, ResourceLocation capeTexture,
        ResourceLocation elytraTexture, Model model, boolean secure) {

    public enum Model {
        SLIM("slim"), WIDE("default");

        private final String id;

        Model(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        public static Model byName(String name) {
            return name == null ? WIDE : name.equals("slim") ? SLIM : WIDE;
        }
    }
}
