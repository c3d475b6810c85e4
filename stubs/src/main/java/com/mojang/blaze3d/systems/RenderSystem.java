// Stand-in for the game's RenderSystem: takes the render state the mod sets, draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {

    private RenderSystem() {}

    /**
     * These setters have empty bodies here; the game's RenderSystem applies them to OpenGL state.
     */
    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor destination) {}

    public static void enableDepthTest() {}

    public static void depthMask(boolean flag) {}

    public static void setShaderColor(float red, float green, float blue, float alpha) {}

    public static void setShader(Supplier<ShaderInstance> supplier) {}

    public static void setShaderTexture(int unit, ResourceLocation texture) {}

    public static void setShaderTexture(int unit, int textureId) {}
}
