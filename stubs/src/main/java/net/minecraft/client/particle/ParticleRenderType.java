// Stand-in for the game's ParticleRenderType: how a particle sheet would be drawn (nothing is drawn).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    ParticleRenderType TERRAIN_SHEET = sheet();
    ParticleRenderType PARTICLE_SHEET_OPAQUE = sheet();
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = sheet();
    ParticleRenderType PARTICLE_SHEET_LIT = sheet();
    ParticleRenderType CUSTOM = (tesselator, textureManager) -> null;
    ParticleRenderType NO_RENDER = (tesselator, textureManager) -> null;

    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);

    /**
     * Only starts a quad buffer; the game's sheets also bind their texture atlas and set blend and
     * depth state first.
     */
    private static ParticleRenderType sheet() {
        return (tesselator, textureManager) -> tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
    }
}
