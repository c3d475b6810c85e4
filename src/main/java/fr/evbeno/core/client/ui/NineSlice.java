package fr.evbeno.core.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * A 9-slice panel primitive: one texture, four unstretched corners, and
 * four stretched bands and one centre, whatever the panel's size.
 */
public record NineSlice(ResourceLocation texture, int width, int height,
                        int left, int top, int right, int bottom) {

    /** A sprite under {@code textures/gui/sprites/} with the given size and borders. */
    public static NineSlice of(String name, int width, int height,
                               int left, int top, int right, int bottom) {
        return new NineSlice(ResourceLocation.fromNamespaceAndPath("recraftcore",
                        "textures/gui/sprites/" + name + ".png"),
                width, height, left, top, right, bottom);
    }

    /** Uniform border. */
    public static NineSlice of(String name, int width, int height, int b) {
        return of(name, width, height, b, b, b, b);
    }

    /** Pure-stretch texture: no borders, the whole texture is scaled. */
    public static NineSlice stretched(String name, int width, int height) {
        return of(name, width, height, 0);
    }

    /** Draws the panel on the given area. Borders shrink to fit when the
     *  area is smaller than them. */
    public void draw(GuiGraphics g, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        // Borders shrink to fit. With w = 10 and 8 px borders, l = r = 5 and the centre width is
        // 0. The corner then shows only the first l texels of its border, cropped rather than
        // scaled.
        int l = Math.min(left, w / 2), r = Math.min(right, w - l);
        int t = Math.min(top, h / 2), b = Math.min(bottom, h - t);
        int cw = w - l - r, ch = h - t - b;       // stretched cells on screen
        // width and height must be the texture's real size in texels, since part() divides by them
        // to get UVs.
        int tcw = width - left - right;           // stretched cells in texels
        int tch = height - top - bottom;

        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        // Vertices go through the current pose, so translations and scales on the GuiGraphics
        // stack apply.
        Matrix4f mat = g.pose().last().pose();
        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // corners (full border bands keep their 1:1 texel scale)
        part(buf, mat, x, y, l, t, 0, 0, l, t);
        part(buf, mat, x + w - r, y, r, t, width - r, 0, r, t);
        part(buf, mat, x, y + h - b, l, b, 0, height - b, l, b);
        part(buf, mat, x + w - r, y + h - b, r, b, width - r, height - b, r, b);
        // edges stretch along their free axis
        part(buf, mat, x + l, y, cw, t, left, 0, tcw, t);
        part(buf, mat, x + l, y + h - b, cw, b, left, height - b, tcw, b);
        part(buf, mat, x, y + t, l, ch, 0, top, l, tch);
        part(buf, mat, x + w - r, y + t, r, ch, width - r, top, r, tch);
        // centre
        part(buf, mat, x + l, y + t, cw, ch, left, top, tcw, tch);
        // Each draw call uploads and renders its own batch immediately.
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    private void part(BufferBuilder buf, Matrix4f mat, int x, int y, int w, int h,
                      int u, int v, int uw, int vh) {
        // Zero-size cells are skipped: a missing border, or one squeezed out by a small area. This
        // is why stretched() draws only the centre, mapped over the whole texture.
        if (w <= 0 || h <= 0 || uw <= 0 || vh <= 0) return;
        float u0 = (float) u / width, u1 = (float) (u + uw) / width;
        float v0 = (float) v / height, v1 = (float) (v + vh) / height;
        // One quad per cell, emitted top-left, bottom-left, bottom-right, top-right.
        buf.addVertex(mat, x, y, 0).setUv(u0, v0);
        buf.addVertex(mat, x, y + h, 0).setUv(u0, v1);
        buf.addVertex(mat, x + w, y + h, 0).setUv(u1, v1);
        buf.addVertex(mat, x + w, y, 0).setUv(u1, v0);
    }
}
