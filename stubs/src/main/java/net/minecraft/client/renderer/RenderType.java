// Stand-in for the game's RenderType: a named way of drawing (texture, vertex format, mode); the
// factories give one instance per name and texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final String name;
    private final ResourceLocation texture;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    protected RenderType(String name, ResourceLocation texture, VertexFormat format, VertexFormat.Mode mode) {
        this.name = name;
        this.texture = texture;
        this.format = format;
        this.mode = mode;
    }

    /**
     * Entity types made through this default use QUADS mode, as in the game.
     */
    private static RenderType of(String name, ResourceLocation texture, VertexFormat format) {
        return of(name, texture, format, VertexFormat.Mode.QUADS);
    }

    private static RenderType of(String name, ResourceLocation texture, VertexFormat format, VertexFormat.Mode mode) {
        String key = texture == null ? name : name + "|" + texture;
        return CACHE.computeIfAbsent(key, k -> new RenderType(name, texture, format, mode));
    }

    public String name() { return name; }

    /** The texture drawn with, or null for untextured types. */
    public ResourceLocation texture() { return texture; }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }

    public static RenderType entityCutout(ResourceLocation t) { return of("entity_cutout", t, DefaultVertexFormat.NEW_ENTITY); }

    public static RenderType entityCutoutNoCull(ResourceLocation t) {
        return of("entity_cutout_no_cull", t, DefaultVertexFormat.NEW_ENTITY);
    }

    /**
     * The outline flag is ignored here, so this returns the same instance as the one-argument
     * factory, whereas in the game the flag decides whether the type joins the glowing outline.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation t, boolean outline) {
        return entityCutoutNoCull(t);
    }

    public static RenderType entityCutoutNoCullZOffset(ResourceLocation t) {
        return of("entity_cutout_no_cull_z_offset", t, DefaultVertexFormat.NEW_ENTITY);
    }

    /**
     * The outline flag is dropped here as well.
     */
    public static RenderType entityCutoutNoCullZOffset(ResourceLocation t, boolean outline) {
        return entityCutoutNoCullZOffset(t);
    }

    public static RenderType entityTranslucent(ResourceLocation t) {
        return of("entity_translucent", t, DefaultVertexFormat.NEW_ENTITY);
    }

    /**
     * The outline flag is dropped here as well.
     */
    public static RenderType entityTranslucent(ResourceLocation t, boolean outline) {
        return entityTranslucent(t);
    }

    public static RenderType entityTranslucentCull(ResourceLocation t) {
        return of("entity_translucent_cull", t, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType eyes(ResourceLocation t) { return of("eyes", t, DefaultVertexFormat.NEW_ENTITY); }

    public static RenderType text(ResourceLocation t) { return of("text", t, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP); }

    public static RenderType textBackground() { return of("text_background", null, DefaultVertexFormat.POSITION_COLOR_LIGHTMAP); }

    public static RenderType leash() { return of("leash", null, DefaultVertexFormat.POSITION_COLOR_LIGHTMAP); }

    public static RenderType lines() { return of("lines", null, DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES); }

    public static RenderType gui() { return of("gui", null, DefaultVertexFormat.POSITION_COLOR); }
}
